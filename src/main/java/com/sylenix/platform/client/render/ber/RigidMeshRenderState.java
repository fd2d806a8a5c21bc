package com.sylenix.platform.client.render.ber;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/**
 * Extracted per-frame reads for {@link RigidMeshBER} subclasses. Axis- or facing-agnostic pieces simply
 * never fill {@link #facing} and {@link #axis}.
 */
public class RigidMeshRenderState extends BlockEntityRenderState {
    public double tickProgress;
    public float rpm;
    /**
     * Null for pieces without a facing; readers must check before rotating.
     */
    public @Nullable Direction facing;
    public Direction.@Nullable Axis axis;
}
