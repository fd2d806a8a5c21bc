/*
 * Counts locomotive refills at stations. Every refill event yields 1 regardless of station
 * position or player, toward a count that defaults to 1 when the field is absent.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** Refills at any station are accepted. */
public record LocomotiveRefilledAtStationObjective(
    int count,
    String descriptionKey
) implements Objective {
    public static final MapCodec<LocomotiveRefilledAtStationObjective> CODEC =
        RecordCodecBuilder.mapCodec(i ->
            i.group(
                Codec.INT.optionalFieldOf("count", 1)
                    .forGetter(LocomotiveRefilledAtStationObjective::count),
                Codec.STRING.fieldOf("description_key")
                    .forGetter(LocomotiveRefilledAtStationObjective::descriptionKey)
            ).apply(i, LocomotiveRefilledAtStationObjective::new));

    static { ObjectiveType.register("locomotive_refilled_at_station", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override public int matchLocomotiveRefilledAtStation(BlockPos stationPos, Player player) {
        // Neither argument is read. With count 3, three refills at one station give the same three
        // deltas as one refill at each of three stations.
        return 1;
    }
}
