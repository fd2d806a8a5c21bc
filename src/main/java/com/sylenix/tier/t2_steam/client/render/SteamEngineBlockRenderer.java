package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.platform.client.render.obj.ObjModelKeys;
import com.sylenix.tier.t2_steam.block.SteamEngineBlockEntity;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.Direction;
import net.minecraft.util.Util;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

/**
 * Engine-specific renderer.
 *
 * <p>After the GeckoLib body pass, this renderer adds the spinning flywheel by submitting
 * the OBJ part ({@link ObjModelKeys#STEAM_ENGINE_FLYWHEEL}) as an extra block model rotated
 * by the entity's current RPM.
 */
public final class SteamEngineBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<SteamEngineBlockEntity, R> {

    /** Tints for {@link SubmitNodeCollector#submitBlockModel} — none used for the flywheel. */
    private static final int[] EMPTY_TINTS = new int[0];

    /** Rotation in degrees per tick for 1 RPM of the flywheel. */
    private static final float DEG_PER_TICK_AT_1_RPM = 0.3f;

    /** Flywheel disc centre in voxels from the block's minimum corner. */
    private static final float DISC_CENTRE_Y_VOXELS = 8f;
    private static final float DISC_CENTRE_Z_VOXELS = 8f;

    public SteamEngineBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new SteamEngineGeoModel());
    }

    /**
     * Light is sampled one block above the entity's position. With no level, lightCoords keeps the
     * value the parent set.
     */
    @Override
    public void extractRenderState(SteamEngineBlockEntity be, R renderState, float partialTick,
                                   Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay) {
        super.extractRenderState(be, renderState, partialTick, cameraPos, damageOverlay);
        Level level = be.getLevel();
        if (level != null) {
            renderState.lightCoords = LevelRenderer.getLightCoords(level, be.getBlockPos().above());
        }
    }

    /**
     * The body is submitted first, then the flywheel, using the same incoming pose.
     */
    @Override
    public void submit(R state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, pose, collector, camera);
        renderFlywheel(state, pose, collector);
    }

    /**
     * Missing data tickets fall back to NORTH and 0 RPM. At 0 RPM the wheel is still drawn, just
     * not turning.
     */
    private void renderFlywheel(R state, PoseStack pose, SubmitNodeCollector collector) {
        Direction facing = state.getOrDefaultGeckolibData(SteamEngineGeoModel.FACING, Direction.NORTH);
        int rpm = state.getOrDefaultGeckolibData(SteamEngineGeoModel.RPM, 0);

        // Wall-clock time in ticks (50 ms each), kept as a double until the final angle.
        double tickProgress = Util.getMillis() / 50.0;

        ModelManager mm = Minecraft.getInstance().getModelManager();
        StandaloneModelKey<BlockStateModelPart> key = ObjModelKeys.STEAM_ENGINE_FLYWHEEL;
        BlockStateModelPart part = mm.getStandaloneModel(key);
        // If the flywheel model isn't available, only the wheel is skipped and the body pass
        // already submitted stays.
        if (part == null) return;

        // The push/pop pair keeps these transforms from leaking into whatever is submitted after
        // this renderer.
        pose.pushPose();
        // Recenter on the block, apply the facing yaw, move to the disc position,
        // tip the disc upright, then spin it by tickProgress * rpm.
        pose.translate(0.5f, 0.0f, 0.5f);
        applyGeckolibFacingYaw(pose, facing);
        pose.translate(0.0f, DISC_CENTRE_Y_VOXELS / 16f, DISC_CENTRE_Z_VOXELS / 16f - 0.5f);
        pose.mulPose(Axis.XP.rotationDegrees(90f));
        // At 60 RPM the disc turns 0.3 × 60 = 18° per tick, so 360° per 20 ticks, which is one
        // turn per second. The modulo runs on the double before the float cast, because the
        // millisecond tick count is too large for float precision. A negative RPM gives a negative
        // angle, so the disc spins the other way.
        float spinAngle = (float) ((tickProgress * rpm * DEG_PER_TICK_AT_1_RPM) % 360.0);
        pose.mulPose(Axis.YN.rotationDegrees(spinAngle));

        collector.submitBlockModel(pose, RenderTypes.cutoutMovingBlock(), List.of(part),
                EMPTY_TINTS, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }

    /**
     * Yaw per horizontal facing around the block centre. NORTH, UP and DOWN get no rotation.
     */
    private static void applyGeckolibFacingYaw(PoseStack pose, Direction facing) {
        switch (facing) {
            case SOUTH -> pose.mulPose(Axis.YP.rotationDegrees(180f));
            case WEST  -> pose.mulPose(Axis.YP.rotationDegrees(90f));
            case EAST  -> pose.mulPose(Axis.YN.rotationDegrees(90f));
            default    -> { /* NORTH default — no yaw */ }
        }
    }
}
