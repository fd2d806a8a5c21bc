/*
 * Objective counting completed scheduled runs, registered under "scheduled_run_completed" when the
 * class initializes, where count is the target.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public record ScheduledRunCompletedObjective(int count, String descriptionKey) implements Objective {
    /**
     * count is optional and falls back to 1, so an entry holding only description_key completes on
     * the first run.
     */
    public static final MapCodec<ScheduledRunCompletedObjective> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.optionalFieldOf("count", 1).forGetter(ScheduledRunCompletedObjective::count),
            Codec.STRING.fieldOf("description_key").forGetter(ScheduledRunCompletedObjective::descriptionKey)
    ).apply(i, ScheduledRunCompletedObjective::new));

    static { ObjectiveType.register("scheduled_run_completed", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    /**
     * destinationStationId and player are ignored and each call adds exactly 1, so with count 3
     * the third reported run reaches the target.
     */
    @Override
    public int matchScheduledRunCompleted(Identifier destinationStationId, Player player) {
        // No per-quest station filter; any run completion ticks the objective.
        return 1;
    }
}
