/*
 * Defines a quest objective for filling a cistern, holding a count that defaults to 1 and a
 * description key. CODEC is registered under "cistern_filled" when the class initializes, and each
 * match call counts as one regardless of player.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.entity.player.Player;

public record CisternFilledObjective(int count, String descriptionKey)
		implements Objective {

	/**
	 * An omitted "count" decodes as 1, while a missing "description_key" makes decoding fail.
	 */
	public static final MapCodec<CisternFilledObjective> CODEC = RecordCodecBuilder
			.mapCodec(i -> i.group(Codec.INT.optionalFieldOf("count", 1).forGetter(
					CisternFilledObjective::count),
					Codec.STRING.fieldOf("description_key")
							.forGetter(CisternFilledObjective::descriptionKey))
					.apply(i, CisternFilledObjective::new));

	static {
		ObjectiveType.register("cistern_filled", CODEC);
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
	public int matchCisternFilled(Player player) {
		return 1;
	}
}
