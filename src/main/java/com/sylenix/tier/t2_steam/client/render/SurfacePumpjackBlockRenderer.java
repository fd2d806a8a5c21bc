/*
 * Renders the surface pumpjack through GeckoLib using SurfacePumpjackGeoModel. After the base
 * render-state extraction, it overwrites the light value with the one sampled at the block
 * directly above the entity. The assignment follows the super call, so the sampled value is the
 * one left in the state when drawing happens.
 */
package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.SurfacePumpjackBlockEntity;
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
 * GeckoLib block renderer for the T2 surface pumpjack.
 * Takes light coords from the block above the BE's position.
 */
public final class SurfacePumpjackBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<SurfacePumpjackBlockEntity, R> {

    public SurfacePumpjackBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        // Each renderer instance builds its own model object.
        super(ctx, new SurfacePumpjackGeoModel());
    }

    @Override
    public void extractRenderState(SurfacePumpjackBlockEntity be, R renderState, float partialTick,
                                   Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay) {
        super.extractRenderState(be, renderState, partialTick, cameraPos, damageOverlay);
        // The level can be null, so it is checked before sampling light.
        Level level = be.getLevel();
        // Without a level, whatever light value the base extraction stored is kept.
        if (level != null) {
            renderState.lightCoords = LevelRenderer.getLightCoords(level, be.getBlockPos().above());
        }
    }
}
