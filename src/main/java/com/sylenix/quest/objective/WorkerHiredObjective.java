/*
 * Objective counting hired workers, registered under "worker_hired" when the class initializes.
 * count defaults to 1 and is the target.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.entity.player.Player;

public record WorkerHiredObjective(int count, String descriptionKey) implements Objective {
    public static final MapCodec<WorkerHiredObjective> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.optionalFieldOf("count", 1).forGetter(WorkerHiredObjective::count),
            Codec.STRING.fieldOf("description_key").forGetter(WorkerHiredObjective::descriptionKey)
    ).apply(i, WorkerHiredObjective::new));

    static { ObjectiveType.register("worker_hired", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    /**
     * Every hire adds exactly 1 whatever the player, so with a count of 2 the second hire reaches
     * the target.
     */
    @Override
    public int matchWorkerHired(Player player) { return 1; }
}
