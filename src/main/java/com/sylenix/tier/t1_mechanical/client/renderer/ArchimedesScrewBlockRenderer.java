package com.sylenix.tier.t1_mechanical.client.renderer;

import com.sylenix.tier.t1_mechanical.block.ArchimedesScrewBlockEntity;
import com.sylenix.tier.t1_mechanical.client.model.ArchimedesScrewGeoModel;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Client-side renderer for the Archimedes Screw. Geometry, texturing and
 * animation come from {@link ArchimedesScrewGeoModel}.
 *
 * <p>{@link #adjustRenderPose} is not overridden; the model is rendered in
 * its default orientation.
 */
public final class ArchimedesScrewBlockRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<ArchimedesScrewBlockEntity, R> {

    /**
     * Each renderer instance builds its own ArchimedesScrewGeoModel. The pose and light come
     * unchanged from GeoBlockRenderer, because this class overrides neither adjustRenderPose nor
     * extractRenderState.
     */
    public ArchimedesScrewBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new ArchimedesScrewGeoModel());
    }
}
