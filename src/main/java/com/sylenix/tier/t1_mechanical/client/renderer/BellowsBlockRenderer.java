package com.sylenix.tier.t1_mechanical.client.renderer;

import com.sylenix.tier.t1_mechanical.block.BellowsBlockEntity;
import com.sylenix.tier.t1_mechanical.client.model.BellowsGeoModel;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Client-side renderer for the bellows. Geometry, texturing and animation
 * come from {@link BellowsGeoModel}.
 *
 * <h2>Per-block light override</h2>
 *
 * Light is sampled at {@code pos.above()} instead of the block's own cell,
 * so the model is lit by the space above it.
 */
public final class BellowsBlockRenderer<R extends BlockEntityRenderState & GeoRenderState> extends GeoBlockRenderer<BellowsBlockEntity, R> {

    public BellowsBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new BellowsGeoModel());
    }

    @Override
    public void extractRenderState(
        BellowsBlockEntity be,
        R renderState,
        float partialTick,
        Vec3 cameraPos,
        ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay
    ) {
        // The base extraction runs first so that the light written below replaces the value it
        // set. Swapping the order would let the default per-cell light win.
        super.extractRenderState(be, renderState, partialTick, cameraPos, damageOverlay);
        Level level = be.getLevel();
        // With no level, the light from the base extraction is left as is rather than being
        // sampled.
        if (level != null) {
            BlockPos above = be.getBlockPos().above();
            renderState.lightCoords = LevelRenderer.getLightCoords(level, above);
        }
    }
}
