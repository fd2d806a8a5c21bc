/*
 * Draws the Ironworks Mk.1 controller's block entity through GeckoLib with IronworksMk1GeoModel.
 * extractRenderState builds the render state with GeoBlockRenderer first and then overwrites
 * lightCoords. Unlike the other machine renderers in this package, which look one block up, this
 * one samples two blocks up.
 */
package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.IronworksMk1ControllerBlockEntity;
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
 * the controller of the Ironworks Mk.1.
 *
 * <p>Extends GeckoLib's {@link GeoBlockRenderer} and overrides
 * {@code extractRenderState} to supply the combined sky/block light from two blocks
 * above the controller's position.
 */
public final class IronworksMk1ControllerBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<IronworksMk1ControllerBlockEntity, R> {

    public IronworksMk1ControllerBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new IronworksMk1GeoModel());
    }

    @Override
    public void extractRenderState(
            IronworksMk1ControllerBlockEntity be,
            R renderState,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay) {
        // This call must come before the light assignment below. The base extraction writes the
        // render state, and running second is what makes the override stick.
        super.extractRenderState(be, renderState, partialTick, cameraPos, damageOverlay);
        Level level = be.getLevel();
        if (level != null) {
            // above(2) moves two steps up on Y, so a controller at y=64 is lit as y=66. With a
            // null level the base lightCoords stay.
            renderState.lightCoords = LevelRenderer.getLightCoords(level, be.getBlockPos().above(2));
        }
    }
}
