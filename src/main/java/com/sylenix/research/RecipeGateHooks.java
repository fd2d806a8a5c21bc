/*
 * Cancels a craft on the server when the crafted item's id has a research gate and that gate
 * reports the crafting player as not satisfying it. The handler empties the result stack in place
 * and gives back one item for each occupied slot of the recipe recorded for that output. It then
 * sends a red chat message naming the first required node the player has not unlocked. That name
 * is a clickable link that opens the codex command for the node. Nothing happens until register()
 * has been called.
 */
package com.sylenix.research;

import com.sylenix.Sylenix;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.research.tree.ResearchNode;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

/**
 * Server-side recipe gating: cancels crafts of research-gated items the player
 * has not unlocked yet and refunds the ingredients.
 */
public final class RecipeGateHooks {

	private RecipeGateHooks() {}

	public static void register() {
		// Unpacks the event info into the level, player and result that onItemCrafted expects.
		PlatformEvents.onItemCrafted(info -> onItemCrafted(info.level(), info.player(), info.result()));
	}

	private static void onItemCrafted(Level level, ServerPlayer player, ItemStack crafted) {
		if (crafted.isEmpty()) {
			return;
		}
		Identifier outputId = ItemIds.of(crafted);
		if (outputId == null) {
			return;
		}
		RequiredResearch gate = RequiredResearch.gateFor(outputId);
		if (gate == null) {
			return;
		}
		if (gate.isSatisfiedBy(player)) {
			return;
		}
		// Zeroes the event's own result stack instead of replacing it, and the refund follows, so
		// the player loses the output but gets the inputs back.
		crafted.setCount(0);
		refundIngredients(level, player, outputId);

		Identifier firstUnmet = firstUnmetNode(player, gate);
		Component nodeName;
		// A null node means the progress check found every gate node unlocked; the message then
		// shows a literal placeholder instead of a link.
		if (firstUnmet == null) {
			nodeName = Component.literal("(unknown)");
		} else {
			nodeName = Component.translatable(ResearchNode.nameKey(firstUnmet))
					.withStyle(s -> s
							.withColor(ChatFormatting.GOLD)
							.withUnderlined(true)
							.withClickEvent(new ClickEvent.RunCommand("/sylenix_codex " + firstUnmet))
							.withHoverEvent(new HoverEvent.ShowText(
									Component.translatable("sylenix.recipe.gated.hover"))));
		}
		player.sendSystemMessage(Component.translatable("sylenix.recipe.gated", nodeName)
				.withStyle(ChatFormatting.RED));
	}

	private static void refundIngredients(Level level, ServerPlayer player, Identifier outputId) {
		// The refund comes from the recipe recorded for this output, not from the grid the player
		// actually used. When no recipe id is recorded, nothing is refunded.
		Identifier recipeId = RequiredResearch.gatedRecipeFor(outputId);
		if (recipeId == null) {
			return;
		}
		MinecraftServer server = level.getServer();
		if (server == null) {
			return;
		}
		RecipeManager mgr = server.getRecipeManager();
		ResourceKey<Recipe<?>> recipeKey = ResourceKey.create(Registries.RECIPE, recipeId);
		Optional<RecipeHolder<?>> maybeHolder = mgr.byKey(recipeKey);
		if (maybeHolder.isEmpty()) {
			Sylenix.LOGGER.debug(
					"Gate trip refund: no recipe registered for id {}", recipeId);
			return;
		}

		Recipe<?> recipe = maybeHolder.get().value();
		PlacementInfo placement = recipe.placementInfo();
		// Recipes that cannot be placed have no slot layout to refund from, so they are skipped.
		if (placement.isImpossibleToPlace()) {
			return;
		}

		List<Ingredient> ingredients = placement.ingredients();
		IntList slotIndex = placement.slotsToIngredientIndex();

		// Return one representative item per occupied slot
		for (int i = 0; i < slotIndex.size(); i++) {
			int idx = slotIndex.getInt(i);
			// Entries that are negative or past the end of the ingredient list are skipped. For
			// example, slot indices [0, -1, 1, 0] with two ingredients refund three items.
			if (idx == -1 || idx < 0 || idx >= ingredients.size()) {
				continue;
			}
			// Takes the first item the ingredient accepts. For an ingredient that accepts many
			// items, such as any plank, the refunded item can differ from the one placed.
			ItemStack representative = firstStack(ingredients.get(idx));
			if (representative.isEmpty()) {
				continue;
			}
			ItemStack copy = representative.copy();
			copy.setCount(1);
			// Whatever does not fit in the inventory is dropped at the player.
			if (!player.getInventory().add(copy)) {
				player.drop(copy, false);
			}
		}
	}

	private static ItemStack firstStack(Ingredient ingredient) {
		// An ingredient that yields no items maps to EMPTY, which the caller skips.
		return ingredient.items()
				.findFirst()
				.map(holder -> new ItemStack(holder))
				.orElse(ItemStack.EMPTY);
	}

	private static Identifier firstUnmetNode(ServerPlayer player, RequiredResearch gate) {
		var progress = SylenixAttachments.get(player);
		// Walks the gate's nodes in order and returns the first one the player's progress lacks,
		// or null when every node is unlocked.
		for (Identifier id : gate.nodes()) {
			if (!progress.isUnlocked(id)) {
				return id;
			}
		}
		return null;
	}

	private static final class ItemIds {
		static Identifier of(ItemStack stack) {
			return BuiltInRegistries.ITEM.getKey(stack.getItem());
		}
	}
}
