/*
 * Draws the distillation column controller's block entity through GeckoLib, taking its model,
 * texture and animation from DistillationColumnGeoModel. The renderer keeps no state of its own.
 * Its extractRenderState runs the GeoBlockRenderer extraction and then replaces the render state's
 * light with the light one block above the controller, leaving the base value when the controller
 * has no level.
 */
package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.DistillationColumnControllerBlockEntity;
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
 * the {@linkplain DistillationColumnControllerBlockEntity distillation column}. Same
 * pattern as {@link CalcinerBlockRenderer}: subclass {@link GeoBlockRenderer}, override
 * {@code extractRenderState} to pick up light coords.
 */
public final class DistillationColumnBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<DistillationColumnControllerBlockEntity, R> {

    public DistillationColumnBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        // The geo model instance is created here, once per renderer, and passed to
        // GeoBlockRenderer.
        super(ctx, new DistillationColumnGeoModel());
    }

    @Override
    public void extractRenderState(
            DistillationColumnControllerBlockEntity be,
            R renderState,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay) {
        super.extractRenderState(be, renderState, partialTick, cameraPos, damageOverlay);
        Level level = be.getLevel();
        if (level != null) {
            // Light comes from the controller's position plus one on Y, so a controller at y=12 is
            // lit as y=13.
            renderState.lightCoords = LevelRenderer.getLightCoords(level, be.getBlockPos().above());
        }
    }
}
