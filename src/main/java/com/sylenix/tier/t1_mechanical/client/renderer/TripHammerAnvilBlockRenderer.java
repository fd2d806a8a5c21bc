package com.sylenix.tier.t1_mechanical.client.renderer;

import com.sylenix.tier.t1_mechanical.block.TripHammerAnvilBlockEntity;
import com.sylenix.tier.t1_mechanical.client.model.TripHammerAnvilGeoModel;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Client-side renderer for the trip-hammer anvil. Geometry, texturing and
 * animation come from {@link TripHammerAnvilGeoModel}.
 *
 * <h2>adjustRenderPose — FACING yaw</h2>
 *
 * The model is authored facing south; other facings yaw the pose about Y.
 *
 * <p>Light is sampled two cells above the block.
 */
public final class TripHammerAnvilBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<TripHammerAnvilBlockEntity, R> {

    public TripHammerAnvilBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new TripHammerAnvilGeoModel());
    }

    /**
     * Yaws the pose so the anvil faces its {@code FACING} direction:
     * {@code SOUTH → 0°, EAST → 90°, NORTH → 180°, WEST → 270°}.
     */
    @Override
    public void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {
        // Missing facing data counts as SOUTH, which needs no yaw.
        Direction facing = renderPassInfo.getOrDefaultGeckolibData(TripHammerAnvilGeoModel.FACING, Direction.SOUTH);
        float baseYaw = switch (facing) {
            case SOUTH -> 0f;
            case EAST  -> 90f;
            case NORTH -> 180f;
            case WEST  -> 270f;
            // UP, DOWN and any other non-horizontal value fall back to 0°, so they render like
            // SOUTH.
            default    -> 0f;
        };
        // A 0° yaw is skipped because it would only multiply by the identity. The yaw turns about
        // the pose origin with no pivot translate.
        if (baseYaw != 0f) {
            renderPassInfo.poseStack().mulPose(Axis.YP.rotationDegrees(baseYaw));
        }
    }

    @Override
    public void extractRenderState(
        TripHammerAnvilBlockEntity be,
        R renderState,
        float partialTick,
        Vec3 cameraPos,
        ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay
    ) {
        // The base extraction runs first so that the light sampled below replaces its value.
        super.extractRenderState(be, renderState, partialTick, cameraPos, damageOverlay);
        Level level = be.getLevel();
        if (level != null) {
            // Light is read two cells up. For example, an anvil at y = 64 is lit by the cell at y
            // = 66.
            BlockPos above = be.getBlockPos().above(2);
            renderState.lightCoords = LevelRenderer.getLightCoords(level, above);
        }
    }
}
