/*
 * Draws the brass reciprocating pump's block entity with GeckoLib, using a
 * BrassReciprocatingPumpGeoModel for its assets. The only change from the stock GeoBlockRenderer
 * is that each frame's render state takes its light from the block one above the pump, not from
 * whatever the super call set.
 */
package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.BrassReciprocatingPumpBlockEntity;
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
 * Renders {@link BrassReciprocatingPumpBlockEntity} as an animated GeckoLib
 * object: extends {@link GeoBlockRenderer}, provides a {@link BrassReciprocatingPumpGeoModel},
 * and overrides {@link #extractRenderState} to use the light level of the block
 * above the pump.
 */
public final class BrassReciprocatingPumpBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<BrassReciprocatingPumpBlockEntity, R> {

    public BrassReciprocatingPumpBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new BrassReciprocatingPumpGeoModel());
    }

    @Override
    public void extractRenderState(BrassReciprocatingPumpBlockEntity be,
                                   R renderState,
                                   float partialTick,
                                   Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay) {
        // The super call must come first: it fills the render state, and the assignment below then
        // replaces its lightCoords value.
        super.extractRenderState(be, renderState, partialTick, cameraPos, damageOverlay);
        Level level = be.getLevel();
        // A block entity with no level keeps the light the super call set; with one, a pump at
        // y=64 is lit as if it stood at y=65.
        if (level != null) {
            renderState.lightCoords = LevelRenderer.getLightCoords(level, be.getBlockPos().above());
        }
    }
}
