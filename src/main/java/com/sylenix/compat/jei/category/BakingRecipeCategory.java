/*
 * Lays out a baking recipe in JEI as one row of inputs on the left, one output slot on the right
 * and a grey status line below. setRecipe chooses inputs by stage: a dough-stage recipe shows
 * flour and yeast side by side, and any other shows only the dough. draw then labels the stage and
 * its process time in ticks. The slot constants feed the slot positions, the size getters and the
 * text position alike, so moving one shifts the others.
 */
package com.sylenix.compat.jei.category;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.recipe.BakingRecipe;

import java.util.List;
import java.util.stream.Collectors;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public class BakingRecipeCategory implements IRecipeCategory<BakingRecipe> {
	public static final IRecipeType<BakingRecipe> TYPE = IRecipeType.create(
			"sylenix",
			"baking",
			BakingRecipe.class);

	private static final int SLOT = 18;
	private static final int COL_LEFT_A = 4;
	private static final int COL_LEFT_B = COL_LEFT_A + SLOT;
	private static final int COL_RIGHT = 110;
	private static final int ROW_Y = 4;

	private final IDrawable icon;

	public BakingRecipeCategory(IGuiHelper gui) {
		this.icon = gui.createDrawableItemStack(new ItemStack(Tier2Steam.BAKERY_ITEM.get()));
	}

	@Override
	public IRecipeType<BakingRecipe> getRecipeType() {
		return TYPE;
	}

	@Override
	public Component getTitle() {
		return Component.translatable("jei.sylenix.category.baking");
	}

	@Override
	public int getWidth() {
		// 110 + 18 + 10 = 138 pixels, which leaves a 10 px margin after the output slot.
		return COL_RIGHT + SLOT + 10;
	}

	@Override
	public int getHeight() {
		// 4 + 18 + 28 = 50 pixels, enough for the slot row plus the status text that starts at y
		// 28.
		return ROW_Y + SLOT + 28;
	}

	@Override
	public IDrawable getIcon() {
		return icon;
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, BakingRecipe recipe, IFocusGroup focuses) {
		if (recipe.isDoughStage()) {
			// An absent optional ingredient just drops its slot, so a dough recipe without yeast
			// shows only the flour at x 4.
			recipe.flour().ifPresent(ingredient -> addItemSlot(builder, ingredient, COL_LEFT_A, ROW_Y));
			recipe.yeast().ifPresent(ingredient -> addItemSlot(builder, ingredient, COL_LEFT_B, ROW_Y));
		} else {
			recipe.dough().ifPresent(ingredient -> addItemSlot(builder, ingredient, COL_LEFT_A, ROW_Y));
		}

		// An empty output gets no slot. Otherwise a copy is passed, so JEI never holds the
		// recipe's own stack.
		if (!recipe.output().isEmpty()) {
			builder.addSlot(RecipeIngredientRole.OUTPUT, COL_RIGHT, ROW_Y)
					.add(recipe.output().copy());
		}
	}

	private static void addItemSlot(IRecipeLayoutBuilder builder, SizedIngredient sizedIngredient, int x, int y) {
		// Each item the ingredient matches becomes one stack carrying the required count, and JEI
		// cycles through these in a single slot. An ingredient that matches no items adds no slot
		// at all.
		List<ItemStack> stacks = sizedIngredient.ingredient().items()
				.map(holder -> new ItemStack(holder.value(), sizedIngredient.count()))
				.collect(Collectors.toList());

		if (!stacks.isEmpty()) {
			builder.addSlot(RecipeIngredientRole.INPUT, x, y).addItemStacks(stacks);
		}
	}

	@Override
	public void draw(BakingRecipe recipe, IRecipeSlotsView slotsView, GuiGraphicsExtractor gfx, double mouseX, double mouseY) {
		Font font = Minecraft.getInstance().font;
		// Text sits at y 4 + 18 + 6 = 28, six pixels below the slot row.
		int y = ROW_Y + SLOT + 6;
		String stage = recipe.isDoughStage() ? "dough" : "bake";
		gfx.text(
				font,
				Component.literal("stage: " + stage + "   " + recipe.processTimeTicks() + "t"),
				COL_LEFT_A,
				y,
				0xFF555555,
				false);
	}
}
