/*
 * Defines a quest objective for unloading cargo at a station, holding a count that defaults to 1
 * and a description key. CODEC is registered under "cargo_unloaded_at_station" when the class
 * initializes. The match accepts only a trip between two known, distinct station positions.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public record CargoUnloadedAtStationObjective(int count, String descriptionKey)
		implements Objective {

	public static final MapCodec<CargoUnloadedAtStationObjective> CODEC = RecordCodecBuilder
			.mapCodec(
					i -> i.group(Codec.INT.optionalFieldOf("count", 1).forGetter(CargoUnloadedAtStationObjective::count),
							Codec.STRING.fieldOf("description_key")
									.forGetter(CargoUnloadedAtStationObjective::descriptionKey))
							.apply(i, CargoUnloadedAtStationObjective::new));

	static {
		ObjectiveType.register("cargo_unloaded_at_station", CODEC);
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
	public int matchCargoUnloadedAtStation(BlockPos sourceStationPos, BlockPos destinationStationPos, Player player) {
		// An unknown endpoint gives 0. A delivery also counts only when source and destination
		// differ: cargo from (10,64,0) unloaded at (0,64,0) gives 1, while cargo from (0,64,0)
		// unloaded there gives 0.
		if (sourceStationPos == null || destinationStationPos == null) {
			return 0;
		}
		return sourceStationPos.equals(destinationStationPos) ? 0 : 1;
	}
}
