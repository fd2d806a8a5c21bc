/*
 * Objective counting sketchbook captures, registered under "sketchbook_capture" when the class
 * initializes. Every reported capture adds 1 toward count, which defaults to 1.
 */
package com.sylenix.quest.objective;

import com.sylenix.quest.ObjectiveType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.entity.player.Player;

public record SketchbookCaptureObjective(int count, String descriptionKey) implements Objective {
    public static final MapCodec<SketchbookCaptureObjective> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.optionalFieldOf("count", 1).forGetter(SketchbookCaptureObjective::count),
            Codec.STRING.fieldOf("description_key").forGetter(SketchbookCaptureObjective::descriptionKey)
    ).apply(i, SketchbookCaptureObjective::new));

    static { ObjectiveType.register("sketchbook_capture", CODEC); }

    @Override public int targetCount() { return count; }
    @Override public MapCodec<? extends Objective> codec() { return CODEC; }

    /**
     * player is unused and each capture returns 1, so with count 4 the fourth capture reaches the
     * target.
     */
    @Override
    public int matchSketchbookCapture(Player player) {
        // No per-quest entity filter; any capture advances the counter.
        return 1;
    }
}
