/*
 * Defines a quest objective for configuring a crate filter, holding a count that defaults to 1 and
 * a description key. CODEC is registered under "crate_filter_configured" when the class
 * initializes, and every match call counts as one.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.entity.player.Player;

public record CrateFilterConfiguredObjective(int count, String descriptionKey)
		implements Objective {

	/**
	 * An omitted "count" decodes as 1, while a missing "description_key" makes decoding fail.
	 */
	public static final MapCodec<CrateFilterConfiguredObjective> CODEC = RecordCodecBuilder
			.mapCodec(
					i -> i.group(Codec.INT.optionalFieldOf("count", 1).forGetter(
									CrateFilterConfiguredObjective::count), Codec.STRING.fieldOf(
									"description_key")
									.forGetter(CrateFilterConfiguredObjective::descriptionKey))
							.apply(i, CrateFilterConfiguredObjective::new));

	static {
		ObjectiveType.register("crate_filter_configured", CODEC);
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
	public int matchCrateFilterConfigured(Player player) {
		return 1;
	}
}
