package com.sylenix.npc.profession.station;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;

/** Picks the next furnace needing a visit; skips furnaces that are locked. */
public final class FurnaceTenderPlanner {
    private FurnaceTenderPlanner() {}

    /**
     * Returns the first furnace, in list order, that is not locked and needs attention, so list
     * order is the priority. Returns empty when none qualify.
     */
    public static Optional<FurnaceView> pick(List<FurnaceView> furnaces, Set<BlockPos> locked) {
        for (FurnaceView f : furnaces) {
            if (locked.contains(f.pos())) continue;
            if (!f.needsAttention()) continue;
            return Optional.of(f);
        }
        return Optional.empty();
    }
}
