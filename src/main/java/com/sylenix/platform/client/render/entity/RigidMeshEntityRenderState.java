package com.sylenix.platform.client.render.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Extracted per-frame reads for {@link RigidMeshEntityRenderer} subclasses.
 */
public class RigidMeshEntityRenderState extends EntityRenderState {
    /**
     * Filled per frame by subclasses; the base renderer never reads it.
     */
    public double tickProgress;
}
