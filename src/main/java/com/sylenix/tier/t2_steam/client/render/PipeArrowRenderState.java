package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.platform.block.PipeDirection;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Render state for drawing pipe flow arrows: the per-face
 * {@link PipeDirection} for all 6 faces.
 */
public class PipeArrowRenderState extends BlockEntityRenderState {
    /** One entry per face. */
    public final PipeDirection[] dirs = new PipeDirection[6];
}
