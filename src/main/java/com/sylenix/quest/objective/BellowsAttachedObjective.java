/*
 * Defines a quest objective with a required count and a description key, in which every
 * bellows-attached event counts as one match. CODEC reads and writes the two fields, and the
 * static block registers CODEC under "bellows_attached" when the class is first initialized.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.entity.player.Player;

public record BellowsAttachedObjective(int count, String descriptionKey) implements Objective {

	/**
	 * A missing "count" decodes as 1, but "description_key" is required, so input without it fails
	 * to decode.
	 */
	public static final MapCodec<BellowsAttachedObjective> CODEC = RecordCodecBuilder
			.mapCodec(i -> i.group(Codec.INT.optionalFieldOf("count", 1).forGetter(
					BellowsAttachedObjective::count),
					Codec.STRING.fieldOf("description_key")
							.forGetter(BellowsAttachedObjective::descriptionKey))
					.apply(i, BellowsAttachedObjective::new));

	static {
		ObjectiveType.register("bellows_attached", CODEC);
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
	public int matchBellowsAttached(Player player) {
		return 1;
	}
}
