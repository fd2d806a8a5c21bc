/*
 * A notepad entry that follows a quest Objective, keeping its own counter against the objective's
 * target count.
 */
package com.sylenix.notepad.entry;

import com.sylenix.quest.ObjectiveType;
import com.sylenix.quest.objective.Objective;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record TrackedEntry(Objective objective, int counter) implements NotepadEntry {

    /**
     * The objective is decoded through ObjectiveType.CODEC, and the counter defaults to 0 when
     * absent.
     */
    public static final MapCodec<TrackedEntry> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ObjectiveType.CODEC.fieldOf("objective").forGetter(TrackedEntry::objective),
            Codec.INT.optionalFieldOf("counter", 0).forGetter(TrackedEntry::counter)
    ).apply(i, TrackedEntry::new));

    @Override
    public String typeName() {
        return "tracked";
    }

    @Override
    public int progress() {
        return counter;
    }

    @Override
    public int target() {
        return objective.targetCount();
    }

    public TrackedEntry withDelta(int delta) {
        // The new counter is clamped to run from 0 up to the target count. With target 10 and
        // counter 8, a delta of +5 gives 10 and a delta of -12 gives 0.
        int updated = Math.min(objective.targetCount(), Math.max(0, counter + delta));
        return new TrackedEntry(objective, updated);
    }
}
