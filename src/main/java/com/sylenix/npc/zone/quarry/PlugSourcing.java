package com.sylenix.npc.zone.quarry;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Filler sourcing rule for plugging a shaft: the filler is the first candidate, in the
 * caller's scan order, that is a minable solid and has no adjacent fluid.
 */
public final class PlugSourcing {

    private PlugSourcing() {}

    public record Candidate(BlockPos pos, boolean minableSolid, boolean fluidAdjacent) {}

    /** First safe filler candidate in scan order, or null when none qualifies. */
    @Nullable
    public static BlockPos firstSafeNeighbor(List<Candidate> candidates) {
        // List order decides, not distance: the first qualifying candidate wins. An empty list
        // gives null.
        for (Candidate c : candidates) {
            if (c.minableSolid() && !c.fluidAdjacent()) return c.pos();
        }
        return null;
    }
}
