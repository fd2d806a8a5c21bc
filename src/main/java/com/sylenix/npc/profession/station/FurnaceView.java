package com.sylenix.npc.profession.station;

import net.minecraft.core.BlockPos;

/** Read-only view of a furnace's current state. */
public interface FurnaceView {
    BlockPos pos();

    /** True when the furnace needs items to smelt. */
    boolean needsInput();

    /** True when the furnace needs fuel. */
    boolean needsFuel();

    /** True when the output slot has finished product to remove. */
    boolean hasOutput();

    /**
     * Any one of the three needs is enough to warrant a visit, so implementers need only the three
     * checks.
     */
    default boolean needsAttention() {
        return needsInput() || needsFuel() || hasOutput();
    }
}
