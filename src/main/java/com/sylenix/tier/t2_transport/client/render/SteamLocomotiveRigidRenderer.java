package com.sylenix.tier.t2_transport.client.render;

import com.sylenix.platform.client.render.ber.SpinPhases;
import com.sylenix.platform.client.render.entity.RigidMeshEntityRenderer;
import com.sylenix.platform.client.render.obj.ObjModelKeys;
import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;

/**
 * Rigid-mesh renderer for {@link SteamLocomotiveEntity}, built on
 * {@link RigidMeshEntityRenderer} and its {@link #submitMesh} entry point.
 *
 * <p>The wheel layout is a two-axle steam locomotive. Wheel spin and
 * piston-rod sweep are applied as submit-time pose operations before each
 * dispatch.
 *
 * <p>Axle/piston/chimney offsets are the constants below, in voxels.
 */
public final class SteamLocomotiveRigidRenderer
        extends RigidMeshEntityRenderer<SteamLocomotiveEntity, SteamLocomotiveRenderState> {

    /** Degrees-per-tick wheel rotation at {@code rpm=1}. Conversion factor from the entity's {@code rpm} units to Minecraft's per-tick rotation model. */
    private static final float DEG_PER_TICK_AT_1_RPM = 0.3f;
    /** Piston-rod forward/back swing amplitude (voxels). */
    private static final float PISTON_STROKE_VOXELS = 2.5f;

    /** Wheel X-axis offset from the centre line in voxels (either side). */
    private static final float WHEEL_X_OFFSET_VOX = 7.0f;
    /** Front-axle Z position in voxels (forward of origin). */
    private static final float WHEEL_Z_FRONT_VOX = 12.0f;
    /** Rear-axle Z position in voxels (backward of origin). */
    private static final float WHEEL_Z_REAR_VOX = -5.0f;
    /** Wheel-axle Y height above entity origin in voxels. Renderer converts via {@code VOXEL_SIZE}. */
    private static final float WHEEL_Y_VOX = 4.0f;
    /** Chimney base Y height above entity origin in voxels. Same coord space as {@link #WHEEL_Y_VOX}. */
    private static final float CHIMNEY_MOUNT_Y_VOX = 14.0f;
    /** Chimney mount Z as a fraction of {@code boilerLengthVox}. */
    private static final float CHIMNEY_FRAC_ALONG_BOILER = 0.35f;
    /** Voxel → block conversion: sixteen voxels per block. */
    private static final float VOXEL_SIZE = 1.0f / 16.0f;

    private final SpinPhases<SteamLocomotiveEntity> spinPhases = new SpinPhases<>();

    public SteamLocomotiveRigidRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The loco gets a wide shadow footprint for visual grounding.
        this.shadowRadius = 1.0f;
    }

    @Override
    public SteamLocomotiveRenderState createRenderState() {
        return new SteamLocomotiveRenderState();
    }

    @Override
    public void extractRenderState(SteamLocomotiveEntity entity, SteamLocomotiveRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Tick count plus partial tick, e.g. tick 100 at partial 0.25 gives 100.25. The wheel turn
        // adds up from it at the current rpm, so a change of speed does not jump the wheels.
        double now = entity.tickCount + partialTick;
        state.wheelRpm = entity.wheelRpm();
        state.tickProgress = this.spinPhases.advance(entity, now, state.wheelRpm, 360.0D / DEG_PER_TICK_AT_1_RPM);

        // Resolve model keys once per frame from the entity enums via the
        // ObjModelKeys index, so the submit-time hot path is a pure
        // index read.
        int frameIdx = entity.frameSize().ordinal();
        int liveryIdx = entity.livery().ordinal();
        int chimneyIdx = entity.chimneyStyle().ordinal();
        // The ObjModelKeys arrays are indexed by enum ordinal. Their sizes and order must follow
        // the enum declaration order, and reordering the constants changes which mesh is picked.
        state.bodyKey = ObjModelKeys.LOCOMOTIVE_BODY[frameIdx][liveryIdx];
        state.wheelKey = ObjModelKeys.LOCOMOTIVE_WHEEL[liveryIdx];
        state.pistonKey = ObjModelKeys.LOCOMOTIVE_PISTON_ROD[liveryIdx];
        state.chimneyKey = ObjModelKeys.LOCOMOTIVE_CHIMNEY[chimneyIdx][liveryIdx];
        state.boilerLengthVox = entity.frameSize().boilerLengthVox();

        // Lerp yaw and pitch across the tick boundary so turns and grade
        // changes don't stutter at 20 Hz. Both are stored in degrees.
        state.bodyYawDeg = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        state.bodyPitchDeg = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        // Height pivot for pitch — rotations around this pivot sweep the
        // body up / down a grade instead of around the entity origin.
        state.bodyHeight = entity.frameSize().height();
    }

    @Override
    public void submit(SteamLocomotiveRenderState state, PoseStack pose, SubmitNodeCollector col, CameraRenderState camera) {
        // Apply yaw + pitch before any body / wheel / chimney submit so
        // every child inherits the orientation.
        pose.mulPose(Axis.YP.rotationDegrees(-state.bodyYawDeg));

        // Pitch — rotate around (0, bodyHeight * 0.5, 0) so the body
        // pitches around its horizontal mid-plane. Skipped for negligible
        // angles.
        float pitchDeg = state.bodyPitchDeg;
        // Below 0.05° the three pose operations are skipped, and level track renders with yaw
        // only.
        boolean pitched = Math.abs(pitchDeg) > 0.05f;
        float pivotY = state.bodyHeight * 0.5f;
        if (pitched) {
            // Translate up, rotate, then translate back, which rotates about the pivot. Swapping
            // the order would rotate about the origin instead. For example, bodyHeight 2.0 puts
            // the pivot 1 block up.
            pose.translate(0.0f, pivotY, 0.0f);
            pose.mulPose(Axis.XP.rotationDegrees(pitchDeg));
            pose.translate(0.0f, -pivotY, 0.0f);
        }

        // Body — at the entity origin.
        submitMesh(state.bodyKey, state, pose, col);

        // Chimney — fixed model-space offset above the boiler, forward of
        // centre along the boiler length.
        float chimneyZ = state.boilerLengthVox * CHIMNEY_FRAC_ALONG_BOILER;
        // Push/pop confines the chimney offset. Yaw and pitch applied earlier still carry into
        // every later submit.
        pose.pushPose();
        // Voxels are converted to blocks here. Boiler length 40 gives Z 14 voxels = 0.875 blocks,
        // and Y 14 voxels = 0.875 blocks.
        pose.translate(0.0f, CHIMNEY_MOUNT_Y_VOX * VOXEL_SIZE, chimneyZ * VOXEL_SIZE);
        submitMesh(state.chimneyKey, state, pose, col);
        pose.popPose();

        // Wheels — spin around the X-axis via a transient pose. Each wheel
        // submits at its axle's model-space offset; piston rods sit on the
        // same X line, animated forward-back around origin.
        float baseAngleDeg = (float) ((state.tickProgress * (double) DEG_PER_TICK_AT_1_RPM) % 360.0);
        // The angle was already reduced mod 360 in double before the float cast. For example, 100
        // ticks at 50 rpm give 100 × 50 × 0.3 = 1500°, which reduces to 60°. Negative rpm yields a
        // negative remainder.
        float baseAngleRad = (float) Math.toRadians(baseAngleDeg);

        // Two sides times two axles gives four wheels.
        float[] wheelXs = new float[] { -WHEEL_X_OFFSET_VOX, WHEEL_X_OFFSET_VOX };
        float[] wheelZs = new float[] { WHEEL_Z_FRONT_VOX, WHEEL_Z_REAR_VOX };
        for (float wx : wheelXs) {
            for (float wz : wheelZs) {
                pose.pushPose();
                // Offsets are still in voxels and are scaled per axis here. A 7-voxel side offset
                // becomes 0.4375 blocks.
                pose.translate(wx * VOXEL_SIZE, WHEEL_Y_VOX * VOXEL_SIZE, wz * VOXEL_SIZE);
                // All four wheels share one angle, so they spin in phase.
                pose.mulPose(Axis.XP.rotationDegrees(baseAngleDeg));
                submitMesh(state.wheelKey, state, pose, col);
                pose.popPose();
            }
            // Piston rod — same side as the wheel, animated Z-axis sweep.
            float rodOffsetZ = (float) (Math.sin(baseAngleRad) * PISTON_STROKE_VOXELS * VOXEL_SIZE);
            pose.pushPose();
            // rodOffsetZ is already in blocks, while wx is still in voxels. The sweep peaks at
            // ±2.5 voxels = ±0.15625 blocks around Z 0, and both sides use the same offset.
            pose.translate(wx * VOXEL_SIZE, WHEEL_Y_VOX * VOXEL_SIZE, rodOffsetZ);
            submitMesh(state.pistonKey, state, pose, col);
            pose.popPose();
        }
    }
}
