/*
 * Defines a quest objective for handing a specific item to a specific entity type, both named by
 * registry id, a set number of times. CODEC requires all four fields and is registered under
 * "deliver_to_entity" when the class initializes. A delivery matches only if both ids agree.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public record DeliverToEntityObjective(Identifier item,
	Identifier entity,
	int count,
	String descriptionKey) implements Objective {

	public static final MapCodec<DeliverToEntityObjective> CODEC = RecordCodecBuilder
			.mapCodec(i -> i.group(Identifier.CODEC.fieldOf("item").forGetter(DeliverToEntityObjective::item),
					Identifier.CODEC.fieldOf("entity").forGetter(DeliverToEntityObjective::entity),
					Codec.INT.fieldOf("count").forGetter(DeliverToEntityObjective::count),
					Codec.STRING.fieldOf("description_key").forGetter(DeliverToEntityObjective::descriptionKey))
					.apply(i, DeliverToEntityObjective::new));

	static {
		ObjectiveType.register("deliver_to_entity", CODEC);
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
	public int matchDeliverToEntity(Identifier itemId, Identifier entityId, Player player) {
		// Both ids must match, and itemId and entityId must be non-null since equals is called on
		// them. The result is 1 per delivery whatever the quantity, unlike the stack-size count in
		// DeliverItemObjective.
		if (!itemId.equals(item)) {
			return 0;
		}
		if (!entityId.equals(entity)) {
			return 0;
		}
		return 1;
	}
}
