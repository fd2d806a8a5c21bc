/*
 * Renders the steam turbine controller through GeckoLib using SteamTurbineGeoModel. Extraction
 * first lets the base renderer fill the render state, then replaces its light value with the light
 * at the position one block above the controller. The replacement only happens when the entity has
 * a level.
 */
package com.sylenix.tier.t2_steam.client.render.turbine;

import com.sylenix.tier.t2_steam.block.turbine.SteamTurbineControllerBlockEntity;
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
 * GeckoLib block renderer for the T2 steam turbine.
 *
 * <p>Lighting is taken from the block above the BE's position — same convention as the
 * steam-engine renderer.
 */
public final class SteamTurbineBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<SteamTurbineControllerBlockEntity, R> {

    public SteamTurbineBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        // Each renderer instance builds its own model object.
        super(ctx, new SteamTurbineGeoModel());
    }

    @Override
    public void extractRenderState(SteamTurbineControllerBlockEntity be, R renderState, float partialTick,
                                   Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay) {
        // Super runs first, and the override is written afterwards so it is not replaced by the
        // base extraction.
        super.extractRenderState(be, renderState, partialTick, cameraPos, damageOverlay);
        Level level = be.getLevel();
        // With no level, the light value from the base extraction stays as it was.
        if (level != null) {
            renderState.lightCoords = LevelRenderer.getLightCoords(level, be.getBlockPos().above());
        }
    }
}
