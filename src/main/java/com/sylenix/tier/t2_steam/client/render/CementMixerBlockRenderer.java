/*
 * Draws the cement mixer's block entity through GeckoLib with a CementMixerGeoModel.
 * extractRenderState runs the GeoBlockRenderer extraction and then overwrites lightCoords with the
 * packed light of the block directly above the mixer, when the block entity sits in a level.
 */
package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.CementMixerBlockEntity;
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
 * the Cement Mixer. Same pattern as the other T2 renderers.
 */
public final class CementMixerBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<CementMixerBlockEntity, R> {

    public CementMixerBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new CementMixerGeoModel());
    }

    @Override
    public void extractRenderState(
            CementMixerBlockEntity be,
            R renderState,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay) {
        // Order matters here: the base extraction fills the render state, so the light override
        // has to follow it or be lost.
        super.extractRenderState(be, renderState, partialTick, cameraPos, damageOverlay);
        Level level = be.getLevel();
        if (level != null) {
            // One block up: a mixer at y=70 takes the light of y=71.
            renderState.lightCoords = LevelRenderer.getLightCoords(level, be.getBlockPos().above());
        }
    }
}
