package com.sylenix.pneumatic.client.render;

import com.sylenix.platform.block.PipeDirection;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Per-side direction snapshot for {@link PneumaticTubeArrowBlockRenderer}.
 * A null entry means no arrow on that side.
 */
public class PneumaticTubeArrowRenderState extends BlockEntityRenderState {
    /**
     * One slot per Direction, indexed by ordinal and filled by extractRenderState.
     */
    public final PipeDirection[] dirs = new PipeDirection[6];
}
