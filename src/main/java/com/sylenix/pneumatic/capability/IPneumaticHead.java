package com.sylenix.pneumatic.capability;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Read/write the head's capsule pool from outside the BE.
 * Does not extend {@link IPneumaticNode}.
 */
public interface IPneumaticHead {
    /**
     * In VacuumPumpHeadBlockEntity, consume at zero and return at capacity both do nothing.
     */
    int capsulePool();
    void consumeFromPool();
    void returnToPool();
    /** Same signature as {@code IPneumaticNode.isPoweredHead}. */
    boolean isPoweredHead(BlockState state, BlockEntity be);
}
