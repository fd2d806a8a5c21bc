/*
 * Draws the calciner's block entity through GeckoLib, with CalcinerGeoModel supplying the model,
 * texture and animation. Its extractRenderState lets GeoBlockRenderer fill the render state first
 * and then replaces the light value with the light one block above the calciner.
 */
package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.CalcinerBlockEntity;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * GeckoLib {@link net.minecraft.client.renderer.blockentity.BlockEntityRenderer} for
 * the calciner. Same pattern as {@link IronworksMk1ControllerBlockRenderer}: subclass
 * {@link GeoBlockRenderer}, override {@code extractRenderState} to pick up light coords.
 */
public final class CalcinerBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<CalcinerBlockEntity, R> {

    public CalcinerBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        // A new CalcinerGeoModel is built for each renderer and handed to GeoBlockRenderer, which
        // uses it to find the calciner's assets.
        super(ctx, new CalcinerGeoModel());
    }

    @Override
    public void extractRenderState(
            CalcinerBlockEntity be,
            R renderState,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay) {
        super.extractRenderState(be, renderState, partialTick, cameraPos, damageOverlay);
        Level level = be.getLevel();
        // Without a level the lightCoords from the super call stay; otherwise a calciner at (10,
        // 64, 10) samples (10, 65, 10).
        if (level != null) {
            renderState.lightCoords = LevelRenderer.getLightCoords(level, be.getBlockPos().above());
        }
    }
}
