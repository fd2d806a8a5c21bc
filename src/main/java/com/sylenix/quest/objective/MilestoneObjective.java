/*
 * Declares a milestone goal by id and threshold, decoded with all three fields required. The
 * threshold becomes the target count.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record MilestoneObjective(
    Identifier milestoneId,
    int threshold,
    String descriptionKey
) implements Objective {
    public static final MapCodec<MilestoneObjective> CODEC = RecordCodecBuilder.mapCodec(i ->
        i.group(
            Identifier.CODEC.fieldOf("milestone_id").forGetter(MilestoneObjective::milestoneId),
            Codec.INT.fieldOf("threshold").forGetter(MilestoneObjective::threshold),
            Codec.STRING.fieldOf("description_key").forGetter(MilestoneObjective::descriptionKey)
        ).apply(i, MilestoneObjective::new));

    static { ObjectiveType.register("milestone", CODEC); }

    /**
     * No match method is overridden, so every event hook in Objective returns 0 for this record.
     * retroactiveProgress also keeps its default of 0.
     */
    @Override public int targetCount() { return threshold; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }
}
