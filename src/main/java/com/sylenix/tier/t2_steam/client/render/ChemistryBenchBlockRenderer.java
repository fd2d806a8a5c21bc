/*
 * Draws the chemistry bench's block entity as a GeckoLib model from ChemistryBenchGeoModel. Each
 * frame, extractRenderState lets GeoBlockRenderer build the render state, then swaps its light for
 * the light sampled one block above the bench. With no level attached, the base light is kept.
 */
package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.ChemistryBenchBlockEntity;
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
 * the {@linkplain ChemistryBenchBlockEntity chemistry bench}. Same pattern as
 * {@link CalcinerBlockRenderer}: subclass {@link GeoBlockRenderer}, override
 * {@code extractRenderState} to pick up light coords.
 */
public final class ChemistryBenchBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<ChemistryBenchBlockEntity, R> {

    public ChemistryBenchBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new ChemistryBenchGeoModel());
    }

    @Override
    public void extractRenderState(
            ChemistryBenchBlockEntity be,
            R renderState,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay damageOverlay) {
        // Called before the light assignment so that GeoBlockRenderer's own extraction cannot
        // overwrite the value set below.
        super.extractRenderState(be, renderState, partialTick, cameraPos, damageOverlay);
        Level level = be.getLevel();
        if (level != null) {
            // getLightCoords packs sky and block light into one int. The position sampled is the
            // bench's own plus one on Y, so a bench at y=40 is lit from y=41.
            renderState.lightCoords = LevelRenderer.getLightCoords(level, be.getBlockPos().above());
        }
    }
}
