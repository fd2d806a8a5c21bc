/*
 * Defines a quest objective for delivering a quantity of one item, named by registry id. CODEC
 * requires the item, the count and the description key, and is registered under "deliver_item"
 * once the class initializes. Each placement adds its whole stack size when the item matches.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record DeliverItemObjective(Identifier item, int count, String descriptionKey)
		implements Objective {

	public static final MapCodec<DeliverItemObjective> CODEC = RecordCodecBuilder
			.mapCodec(
					i -> i.group(Identifier.CODEC.fieldOf("item").forGetter(DeliverItemObjective::item),
							Codec.INT.fieldOf("count").forGetter(DeliverItemObjective::count),
							Codec.STRING.fieldOf("description_key")
									.forGetter(DeliverItemObjective::descriptionKey))
							.apply(i, DeliverItemObjective::new));

	static {
		ObjectiveType.register("deliver_item", CODEC);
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
	public int matchDeliverItem(ItemStack placedStack, Player player) {
		Identifier id = BuiltInRegistries.ITEM.getKey(placedStack.getItem());
		// Returns the placed stack's size when its item id matches: 16 matching items give 16. Any
		// other item gives 0, so partial deliveries accumulate by quantity.
		return id.equals(item) ? placedStack.getCount() : 0;
	}
}
