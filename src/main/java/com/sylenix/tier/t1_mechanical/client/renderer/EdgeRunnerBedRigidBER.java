package com.sylenix.tier.t1_mechanical.client.renderer;

import com.sylenix.platform.client.render.ber.RigidMeshBER;
import com.sylenix.platform.client.render.ber.RigidMeshRenderState;
import com.sylenix.platform.client.render.ber.SpinPhases;
import com.sylenix.platform.client.render.obj.ObjModelKeys;
import com.sylenix.tier.t1_mechanical.block.EdgeRunnerBedBlockEntity;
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
 * Client-side renderer for the edge-runner bed. Two meshes:
 *
 * <ul>
 * <li><b>{@code EDGE_RUNNER_SHAFT}</b> — the upright shaft, turned about the
 *   vertical axis.
 * <li><b>{@code EDGE_RUNNER_WHEEL}</b> — the runner wheel, orbiting the shaft
 *   at {@link #ORBIT_RADIUS} and rolling about its own axle.
 * </ul>
 *
 * <p>{@code tickProgress} adds up the elapsed ticks times the rpm, and the angle is
 * {@code tickProgress * DEG_PER_TICK_AT_1_RPM}, wrapped to {@code [0, 360)}.
 */
public final class EdgeRunnerBedRigidBER extends RigidMeshBER<EdgeRunnerBedBlockEntity, RigidMeshRenderState> {

    /** Rotation in degrees per tick at 1 RPM. */
    private static final float DEG_PER_TICK_AT_1_RPM = 0.3f;

    /** Distance of the wheel from the bed centre, in pixels. */
    private static final float ORBIT_RADIUS = 5.0F;

    /**
     * Radius of the runner wheel, in pixels. The ratio
     * {@code ORBIT_RADIUS / WHEEL_RADIUS} sets how fast the wheel rolls
     * relative to its orbit.
     */
    private static final float WHEEL_RADIUS = 7.0F;

    /** Height of the wheel axle above the block origin, in pixels. */
    private static final float WHEEL_CENTRE_Y = 24f;

    private final SpinPhases<EdgeRunnerBedBlockEntity> spinPhases = new SpinPhases<>();

    public EdgeRunnerBedRigidBER(BlockEntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public RigidMeshRenderState createRenderState() {
        return new RigidMeshRenderState();
    }

    @Override
    public void extractRenderState(
        EdgeRunnerBedBlockEntity be,
        RigidMeshRenderState state,
        float partialTick,
        Vec3 cameraPos,
        ModelFeatureRenderer.@Nullable CrumblingOverlay damage
    ) {
        // Only the shared base fields are filled here. tickProgress, rpm and light are all set by
        // this method.
        BlockEntityRenderState.extractBase(be, state, damage);
        Level level = be.getLevel();
        // Wall-clock time in ticks (50 ms each); the modulus-360 wrap in
        // `renderBodies` keeps the visible angle bounded.
        double now = (double) Util.getMillis() / 50.0D;
        // An rpm of 0 leaves the shaft and wheel where they stopped.
        state.rpm = be.cachedRpm();
        // The turn adds up frame by frame at the current rpm, so a change of rpm does not jump. It
        // is not wrapped, because the wheel's roll reads the whole turn.
        state.tickProgress = this.spinPhases.advance(be, now, state.rpm, Double.POSITIVE_INFINITY);
        // Sample light at the cell above the bed.
        if (level != null) {
            BlockPos above = be.getBlockPos().above();
            state.lightCoords = LevelRenderer.getLightCoords(level, above);
        }
    }

    @Override
    protected void renderBodies(RigidMeshRenderState state, PoseStack pose, SubmitNodeCollector collector) {
        // Modulus-360 applied after the RPM multiplier so the angles stay
        // in [0, 360) and keep float precision.
        double baseAngleDegrees = state.tickProgress * DEG_PER_TICK_AT_1_RPM;
        // Worked numbers: 20 ticks per second times 60 is 1200 ticks a minute, and 1200 × 0.3 =
        // 360°, so 1 RPM is one turn per minute. At 60 RPM that is 18° per tick, or one turn per
        // second. Java % keeps the sign of the dividend, so a negative product wraps into (-360,
        // 0].
        float mod360Angle       = (float) (baseAngleDegrees % 360.0D);

        // Rolling without slipping: the wheel spins by orbit * (orbit radius / wheel radius).
        float wheelSpinAngle = (float) ((baseAngleDegrees * (ORBIT_RADIUS / WHEEL_RADIUS)) % 360.0D);
        // The push and pop confine the shaft's yaw to the shaft. The wheel then starts again from
        // the untransformed pose and applies the same yaw itself.
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(mod360Angle));
        this.submitMesh(ObjModelKeys.EDGE_RUNNER_SHAFT, state, pose, collector);
        pose.popPose();
        // Wheel: orbit yaw, move out to the orbit radius and axle height,
        // then lay the wheel on its side and roll it.
        pose.mulPose(Axis.YP.rotationDegrees(mod360Angle));

        // Pixels to blocks: 5 / 16 = 0.3125 block out along the yawed X axis, and 24 / 16 = 1.5
        // blocks up to the axle.
        pose.translate(ORBIT_RADIUS / 16.0F, WHEEL_CENTRE_Y / 16.0F, 0);
        // Tips the wheel 90° about Z so its axle lies along the orbit radius before the roll is
        // applied.
        pose.mulPose(Axis.ZP.rotationDegrees(-90));
        // The roll uses the unwrapped orbit angle scaled by 5 / 7 ≈ 0.714. For example, 90° of
        // orbit gives about 64.3° of roll.
        pose.mulPose(Axis.YN.rotationDegrees(wheelSpinAngle));
        this.submitMesh(ObjModelKeys.EDGE_RUNNER_WHEEL, state, pose, collector);
    }
}
