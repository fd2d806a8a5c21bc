package com.sylenix.tier.t1_mechanical.client.renderer;

import com.sylenix.platform.client.render.obj.ObjModelKeys;
import com.sylenix.tier.t1_mechanical.block.WindmillBlockEntity;
import com.sylenix.tier.t1_mechanical.block.WindmillSize;
import com.sylenix.tier.t1_mechanical.client.model.WindmillGeoModel;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.Direction;
import net.minecraft.util.Util;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

/**
 * GeckoLib block-entity renderer for the T1 wind turbine. The static
 * housing is rendered by GeckoLib from {@link WindmillGeoModel}; the rotor
 * is a standalone {@link BlockStateModelPart} looked up per size and
 * damage state via {@link ObjModelKeys}. Every frame:</p>
 * <ol>
 *   <li>{@code adjustRenderPose(...)} sets the facing rotation on the
 *       pass's PoseStack so the housing renders oriented correctly.</li>
 *   <li>{@code submit(state, pose, collector, camera)} renders the
 *       housing via super, then submits the rotor model part at the
 *       hub position with the spin angle applied.</li>
 * </ol>
 */
public final class WindmillBER<R extends BlockEntityRenderState & GeoRenderState>
    extends GeoBlockRenderer<WindmillBlockEntity, R> {

    /**
     * Shared zero-length array, so no tint colours are applied and no array is allocated per
     * frame.
     */
    private static final int[] EMPTY_TINTS = new int[0];

    /** RPM-to-degrees-per-tick conversion factor. A 16 RPM turbine spins at
     *  ~4.8 degrees per tick (Minecraft runs at 20 TPS), which renders as
     *  about one revolution every 3.75 seconds. */
    private static final float DEG_PER_TICK_AT_1_RPM = 0.3F;

    /** Rotor pivot offset from the block origin, in voxels (1/16 of a block). */
    private static final float ROTOR_PIVOT_X_VOXELS = 10.0F;
    private static final float ROTOR_PIVOT_Y_VOXELS = 8.0F;

    /** Axial half-depth of the hub, in voxels; added to the pivot X offset. */
    private static final float ROTOR_AXIAL_HALF = 1.5F;

    public WindmillBER(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new WindmillGeoModel());
    }

    @Override
    public void extractRenderState(
            WindmillBlockEntity be,
            R state,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay damage) {
        super.extractRenderState(be, state, partialTick, cameraPos, damage);
        // Partial tick is added after super has filled the base state, so GeckoLib data reaches
        // WindmillGeoModel for this frame.
        state.addGeckolibData(WindmillGeoModel.PARTIAL_TICK, partialTick);
    }

    /**
     * Rotates the housing to its facing before GeckoLib renders it.
     */
    @Override
    public void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {
        Direction facing = renderPassInfo.getOrDefaultGeckolibData(WindmillGeoModel.FACING, Direction.EAST);
        // The housing turns by the facing yaw plus 180. EAST gives 180; WEST gives 360 % 360 = 0,
        // which skips the rotation. Missing FACING data counts as EAST.
        float yawDeg = (facingYaw(facing) + 180.0F) % 360.0F;
        if (yawDeg == 0.0F) return;
        renderPassInfo.poseStack().mulPose(
            new org.joml.Quaternionf().rotateY((float) Math.toRadians(yawDeg))
        );
    }

    @Override
    public void submit(R state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        // Housing first, then the rotor. The rotor is not in the GeckoLib model, so super never
        // draws it.
        super.submit(state, pose, collector, camera);
        // The rotor part swaps to the damaged model when the render state's
        // GeckoLib data flags the windmill as damaged.
        boolean damaged = Boolean.TRUE.equals(state.getGeckolibData(WindmillGeoModel.DAMAGED));
        renderRotor(state, pose, collector, damaged);
    }

    private void renderRotor(R state, PoseStack pose,
                              SubmitNodeCollector collector, boolean damaged) {
        // Missing data falls back to MEDIUM and EAST, so a rotor is still chosen.
        WindmillSize size = state.getOrDefaultGeckolibData(WindmillGeoModel.SIZE, WindmillSize.MEDIUM);
        Direction facing = state.getOrDefaultGeckolibData(WindmillGeoModel.FACING, Direction.EAST);
        ModelManager mm = net.minecraft.client.Minecraft.getInstance().getModelManager();
        StandaloneModelKey<BlockStateModelPart> key = keyFor(size, damaged);
        BlockStateModelPart part = mm.getStandaloneModel(key);
        // This check comes before pushPose, so returning early leaves the pose stack balanced.
        if (part == null) {
            // Model not available yet; skip this frame.
            return;
        }
        // Push and pop keep the rotor transforms off the caller's pose. Every path after this line
        // reaches popPose.
        pose.pushPose();
        // Block-center origin.
        pose.translate(0.5F, 0.0F, 0.5F);
        // Apply facing yaw.
        float yawDeg = facingYaw(facing);
        if (yawDeg != 0.0F) {
            pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(yawDeg));
        }
        // The translate comes after the yaw, so the offset follows the facing. (10 + 1.5) / 16 =
        // 0.71875 blocks along local +X, and 8 / 16 = 0.5 blocks up.
        pose.translate(
            (ROTOR_PIVOT_X_VOXELS + ROTOR_AXIAL_HALF) / 16.0F,
            ROTOR_PIVOT_Y_VOXELS / 16.0F,
            0.0F
        );

        // Spin around the rotor's local +X axis. Broken rotor is a static
        // silhouette — skip rotation.
        if (!damaged) {
            // An RPM of 0 gives a spin angle of 0, so the rotor stands still.
            Integer rpm = state.getOrDefaultGeckolibData(WindmillGeoModel.RPM, 0);
            // The angle comes from the client clock, not level time or partial tick. Rotors with
            // the same RPM always show the same angle.
            double tickProgress = Util.getMillis() / 50.0;  // milliseconds to ticks
            // The modulo is taken in double before the float cast. Otherwise the large millisecond
            // product would lose float precision and the spin would stutter.
            float spinAngle = (float) (tickProgress * rpm * DEG_PER_TICK_AT_1_RPM % 360.0);
            pose.mulPose(com.mojang.math.Axis.XP.rotationDegrees(spinAngle));
        }

        collector.submitBlockModel(
            pose,
            RenderTypes.cutoutMovingBlock(),
            java.util.List.of(part),
            EMPTY_TINTS,
            state.lightCoords,
            net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
            0 // outlineColor — no outline for the rotor
        );
        pose.popPose();
    }

    /** Direction → yaw degrees (0 / 90 / 180 / 270). */
    private static float facingYaw(Direction f) {
        // UP, DOWN and any other non-horizontal facing map to 0, the same as EAST.
        return switch (f) {
            case EAST -> 0.0F;
            case NORTH -> 90.0F;
            case WEST -> 180.0F;
            case SOUTH -> 270.0F;
            default -> 0.0F;
        };
    }

    /**
     * These switches have no default, so a new WindmillSize constant will not compile until it has
     * both rotor keys.
     */
    private static StandaloneModelKey<BlockStateModelPart> keyFor(WindmillSize size, boolean damaged) {
        if (damaged) {
            return switch (size) {
                case SMALL -> ObjModelKeys.SMALL_WINDMILL_DAMAGED_ROTOR;
                case MEDIUM -> ObjModelKeys.MEDIUM_WINDMILL_DAMAGED_ROTOR;
                case LARGE -> ObjModelKeys.LARGE_WINDMILL_DAMAGED_ROTOR;
            };
        }
        return switch (size) {
            case SMALL -> ObjModelKeys.SMALL_WINDMILL_ROTOR;
            case MEDIUM -> ObjModelKeys.MEDIUM_WINDMILL_ROTOR;
            case LARGE -> ObjModelKeys.LARGE_WINDMILL_ROTOR;
        };
    }
}
