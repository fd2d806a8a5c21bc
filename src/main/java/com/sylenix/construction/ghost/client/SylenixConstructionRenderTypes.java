package com.sylenix.construction.ghost.client;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/**
 * Render types for construction ghosts. Uses vanilla
 * {@link RenderTypes#translucentMovingBlock()} as the base — translucent and
 * bound to the block atlas. The vertex color is supplied per-quad by
 * {@link GhostBlockRenderer} via {@code QuadInstance#setColor}, and
 * translucent blending uses the vertex alpha to mix.
 */
public final class SylenixConstructionRenderTypes {
    private SylenixConstructionRenderTypes() {}

    /**
     * This single shared instance is both the buffer key and the endBatch key in
     * GhostBlockRenderer, so the two must be the same object.
     */
    public static final RenderType GHOST =
            RenderTypes.translucentMovingBlock();
}
