/*
 * Defines a quest objective for crafting a given item, named by registry id, a set number of
 * times. matchCraft counts whole crafted stacks. retroactiveProgress reads the player's
 * crafted-item statistic for the same item, so progress can reflect earlier crafting. CODEC is
 * registered under "craft" on class initialization.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record CraftObjective(Identifier item, int count, String descriptionKey)
	implements Objective {

	public static final MapCodec<CraftObjective> CODEC = RecordCodecBuilder
		.mapCodec(
			i -> i.group(Identifier.CODEC.fieldOf("item").forGetter(CraftObjective::item),
				Codec.INT.fieldOf("count").forGetter(CraftObjective::count),
				Codec.STRING.fieldOf("description_key").forGetter(CraftObjective::descriptionKey))
				.apply(i, CraftObjective::new));

	static {
		ObjectiveType.register("craft", CODEC);
	}

	@Override
	public int targetCount() {
		return count;
	}

	@Override
	public MapCodec<? extends Objective> codec() {
		return CODEC;
	}

	@Override
	public int matchCraft(ItemStack result, Player player) {
		Identifier id = BuiltInRegistries.ITEM.getKey(result.getItem());
		// Counts the whole result stack rather than one per event. Crafting 4 torches against item
		// minecraft:torch returns 4, and any other item returns 0.
		return id.equals(item) ? result.getCount() : 0;
	}

	@Override
	public int retroactiveProgress(ServerPlayer player) {
		// Resolves the item so its ITEM_CRAFTED statistic for this player can be returned. A null
		// lookup gives 0.
		Item target = BuiltInRegistries.ITEM.getValue(item);
		if (target == null) {
			return 0;
		}
		return player.getStats().getValue(Stats.ITEM_CRAFTED.get(target));
	}
}
