package com.sylenix.tier.t1_mechanical.client.renderer;

import com.sylenix.platform.client.render.ber.RigidMeshBER;
import com.sylenix.platform.client.render.ber.RigidMeshRenderState;
import com.sylenix.platform.client.render.ber.SpinPhases;
import com.sylenix.platform.client.render.obj.ObjModelKeys;
import com.sylenix.tier.t1_mechanical.block.WaterWheelBlock;
import com.sylenix.tier.t1_mechanical.block.WaterWheelBlockEntity;
import com.sylenix.tier.t1_mechanical.block.WaterWheelSize;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.Direction;
import net.minecraft.util.Util;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

/**
 * Client-side renderer for the water wheels. One of three meshes is chosen
 * by {@link WaterWheelBlockEntity#getSize()}.
 *
 * <h2>Spin direction — axis-relative</h2>
 *
 * The wheel spins about X around its axle at the block's mid-height. For
 * {@code AXIS=Z} the pose is first yawed by 90° in {@link #applyFacing} and
 * the angle is negated, so the wheel turns the same way in world space on
 * either axis.
 */
public final class WaterWheelRigidBER extends RigidMeshBER<WaterWheelBlockEntity, WaterWheelRigidBER.WaterWheelRenderState> {

    /** Rotation in degrees per tick at 1 RPM. */
    private static final float DEG_PER_TICK_AT_1_RPM = 0.3f;

    /** Height of the wheel axle in the block, in pixels. */
    private static final float WHEEL_CENTRE_Y_VOXELS = 8.0f;

    private final SpinPhases<WaterWheelBlockEntity> spinPhases = new SpinPhases<>();

    public WaterWheelRigidBER(BlockEntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public WaterWheelRenderState createRenderState() {
        return new WaterWheelRenderState();
    }

    @Override
    public void extractRenderState(
        WaterWheelBlockEntity be,
        WaterWheelRenderState state,
        float partialTick,
        Vec3 cameraPos,
        ModelFeatureRenderer.@Nullable CrumblingOverlay damage
    ) {
        BlockEntityRenderState.extractBase(be, state, damage);
        be.getLevel();
        double now = (double) Util.getMillis() / 50.0D;
        // A signed rpm lets the wheel turn either way. A negative value gives a negative angle in
        // (-360, 0], which rotationDegrees accepts.
        state.rpm  = be.currentSignedRpm();
        // The turn adds up frame by frame at the current rpm, so a change of rpm does not jump.
        state.tickProgress = this.spinPhases.advance(be, now, state.rpm, 360.0D / DEG_PER_TICK_AT_1_RPM);
        // The size is copied into the render state so keyFor can pick the mesh during rendering
        // without the block entity.
        state.size = be.getSize();
        // AXIS drives the orientation and the spin sign.
        state.axis = be.getBlockState().getValue(WaterWheelBlock.AXIS);
    }

    @Override
    protected void applyFacing(WaterWheelRenderState state, PoseStack pose) {
        // Wheels on the Z axis are turned 90° about Y.
        if (state.axis == Direction.Axis.Z) {
            // Yawing by 90° swings the model's X axle onto Z, so one mesh serves both axes.
            pose.mulPose(Axis.YP.rotationDegrees(90f));
        }
    }

    @Override
    protected void renderBodies(WaterWheelRenderState state, PoseStack pose, SubmitNodeCollector collector) {
        // tickProgress carries the rpm: angle = tickProgress * DEG_PER_TICK_AT_1_RPM, modulo 360.
        float angle = (float) ((state.tickProgress * DEG_PER_TICK_AT_1_RPM) % 360.0D);
        // The Y yaw from applyFacing flips the apparent direction; undo it.
        if (state.axis == Direction.Axis.Z) {
            // Negating the angle here keeps both axes turning the same way in world space. It must
            // stay paired with the Z-axis yaw in applyFacing, or Z-axis wheels spin backwards.
            angle = -angle;
        }
        // Pixels to blocks: 8 / 16 = 0.5, so the wheel rolls about an axle at mid-height. The
        // translate back keeps the mesh where it was authored.
        pose.translate(0.0f, WHEEL_CENTRE_Y_VOXELS /16.0f, 0.0f);
        pose.mulPose(Axis.XP.rotationDegrees(angle));
        pose.translate(0.0f, - WHEEL_CENTRE_Y_VOXELS /16.0f, 0.0f);
        this.submitMesh(keyFor(state.size), state, pose, collector);
    }

    /** Size → mesh lookup. */
    private static StandaloneModelKey<BlockStateModelPart> keyFor(WaterWheelSize size) {
        // The switch has no default, so adding a WaterWheelSize constant without a mesh here fails
        // to compile rather than rendering the wrong wheel.
        return switch (size) {
            case SMALL  -> ObjModelKeys.SMALL_WATER_WHEEL;
            case MEDIUM -> ObjModelKeys.MEDIUM_WATER_WHEEL;
            case LARGE  -> ObjModelKeys.LARGE_WATER_WHEEL;
        };
    }

    /**
     * Render state for {@link WaterWheelRigidBER}. Adds the wheel
     * {@code size} so the BER can pick the right mesh per frame.
     */
    public static final class WaterWheelRenderState extends RigidMeshRenderState {
        /**
         * Holds MEDIUM until the first extraction copies in the block entity's size.
         */
        public WaterWheelSize size = WaterWheelSize.MEDIUM;
    }
}
