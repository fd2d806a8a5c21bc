/*
 * Counts low-water observations on a locomotive. Every such event yields 1 for any player, toward
 * a count that defaults to 1 when omitted, so by default a single observation supplies the whole
 * target.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.entity.player.Player;

/** Any observed low-water event counts. Loose constraint, player shouldn't need
 *  to force a low-water scenario to complete. */
public record LocomotiveWaterLowObservedObjective(
    int count,
    String descriptionKey
) implements Objective {
    public static final MapCodec<LocomotiveWaterLowObservedObjective> CODEC =
        RecordCodecBuilder.mapCodec(i ->
            i.group(
                Codec.INT.optionalFieldOf("count", 1)
                    .forGetter(LocomotiveWaterLowObservedObjective::count),
                Codec.STRING.fieldOf("description_key")
                    .forGetter(LocomotiveWaterLowObservedObjective::descriptionKey)
            ).apply(i, LocomotiveWaterLowObservedObjective::new));

    static { ObjectiveType.register("locomotive_water_low_observed", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    @Override public int matchLocomotiveWaterLowObserved(Player player) {
        // Returns 1 unconditionally; the decoded count, not this method, sets how many
        // observations are needed.
        return 1;
    }
}
