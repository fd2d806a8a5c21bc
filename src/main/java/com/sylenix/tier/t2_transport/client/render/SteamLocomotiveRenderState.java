package com.sylenix.tier.t2_transport.client.render;

import com.sylenix.platform.client.render.entity.RigidMeshEntityRenderState;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/**
 * Render-side carrier for {@link SteamLocomotiveRigidRenderer}. Same
 * "extract once per frame, read in submit" contract as {@link
 * RigidMeshEntityRenderState}.
 *
 * <p>The renderer copies {@link #wheelRpm} from the entity in
 * {@code SteamLocomotiveRigidRenderer.extractRenderState}. The
 * {@link #tickProgress} carries the wheel turn so far, ticks (partial tick
 * included) times rpm, so wheel / piston motion stays smooth between ticks.
 */
public final class SteamLocomotiveRenderState extends RigidMeshEntityRenderState {
    /** Steam-locomotive wheel RPM — drives piston / wheel animation speed. */
    public float wheelRpm;

    // Resolved model keys — set once per frame in extractRenderState so the
    // submit-time hot path is pure mesh submission.
    public StandaloneModelKey<BlockStateModelPart> bodyKey;
    /**
     * The wheel and piston keys are indexed by livery only, so every frame size shares one wheel
     * and one rod mesh.
     */
    public StandaloneModelKey<BlockStateModelPart> wheelKey;
    public StandaloneModelKey<BlockStateModelPart> pistonKey;
    /**
     * The chimney key depends on both chimney style and livery.
     */
    public StandaloneModelKey<BlockStateModelPart> chimneyKey;
    /** Boiler length (voxels) for the chimney mount position. */
    public float boilerLengthVox;
    /**
     * Body yaw extracted once per frame, lerped across
     * {@code entity.yRotO → getYRot()} via {@code partialTick}. Stored in
     * degrees, same sign convention as the entity's yaw.
     */
    public float bodyYawDeg;
    /**
     * Body pitch extracted once per frame, lerped across
     * {@code entity.xRotO → getXRot()} via {@code partialTick}; same shape as
     * {@link #bodyYawDeg}.
     */
    public float bodyPitchDeg;
    /**
     * Model-space body height (blocks) for the pitch-rotation pivot —
     * rotations happen around (0, bodyHeight * 0.5, 0) rather than the origin.
     */
    public float bodyHeight;
}
