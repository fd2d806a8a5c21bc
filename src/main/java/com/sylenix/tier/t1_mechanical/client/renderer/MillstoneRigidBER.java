package com.sylenix.tier.t1_mechanical.client.renderer;

import com.sylenix.platform.client.render.ber.RigidMeshBER;
import com.sylenix.platform.client.render.ber.RigidMeshRenderState;
import com.sylenix.platform.client.render.ber.SpinPhases;
import com.sylenix.platform.client.render.obj.ObjModelKeys;
import com.sylenix.tier.t1_mechanical.block.MillstoneBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Util;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Client-side renderer for the millstone. The runner stone spins
 * continuously about the vertical axis.
 *
 * <h3>Spin formula</h3>
 *
 * <pre>
 *   tickProgress += elapsedTicks * RPM
 *   angle = tickProgress * DEG_PER_TICK_AT_1_RPM  (mod 360)
 *   where DEG_PER_TICK_AT_1_RPM = 0.3f
 * </pre>
 */
public final class MillstoneRigidBER extends RigidMeshBER<MillstoneBlockEntity, RigidMeshRenderState> {

    /** Rotation in degrees per tick at RPM = 1. */
    private static final float DEG_PER_TICK_AT_1_RPM = 0.3f;

    private final SpinPhases<MillstoneBlockEntity> spinPhases = new SpinPhases<>();

    public MillstoneRigidBER(BlockEntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public RigidMeshRenderState createRenderState() {
        return new RigidMeshRenderState();
    }

    @Override
    public void extractRenderState(
        MillstoneBlockEntity be,
        RigidMeshRenderState state,
        float partialTick,
        Vec3 cameraPos,
        ModelFeatureRenderer.@Nullable CrumblingOverlay damage
    ) {
        BlockEntityRenderState.extractBase(be, state, damage);
        Level level = be.getLevel();
        // Wall-clock milliseconds divided by 50 give 20 ticks per second. The spin depends on
        // neither partialTick nor the level's game time.
        double now = (double) Util.getMillis() / 50.0D;
        // A negative rpm reverses the spin. Because % keeps the sign, the angle then wraps into
        // (-360, 0].
        state.rpm = be.currentRpm();
        state.tickProgress = this.spinPhases.advance(be, now, state.rpm, 360.0D / DEG_PER_TICK_AT_1_RPM);
        // Sample light at the cell above the millstone.
        if (level != null) {
            BlockPos above = be.getBlockPos().above();
            state.lightCoords = LevelRenderer.getLightCoords(level, above);
        }
    }

    @Override
    protected void renderBodies(RigidMeshRenderState state, PoseStack pose, SubmitNodeCollector collector) {
        // Continuous spin: the angle accumulates forever and is wrapped into
        // [0, 360) to keep float precision.
        float angle = (float) ((state.tickProgress * DEG_PER_TICK_AT_1_RPM) % 360.0D);
        // Worked numbers: at 10 RPM, 10 × 0.3 = 3° per tick, which is 60° per second, or one turn
        // every 6 s. The rotation is about the pose origin's Y axis with no pivot shift.
        pose.mulPose(Axis.YP.rotationDegrees(angle));
        this.submitMesh(ObjModelKeys.MILLSTONE_RUNNER, state, pose, collector);
    }
}
