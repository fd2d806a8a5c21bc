package com.sylenix.tier.t2_transport.client.render;

import com.sylenix.tier.t2_transport.block.BrassConveyorBlockEntity;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * GeckoLib block-entity renderer for {@link BrassConveyorBlockEntity}.
 * Constructor boilerplate + {@link GeoBlockRenderer} parameterisation only —
 * mesh, texture, and animation are all owned by
 * {@link BrassConveyorGeoModel}.
 */
public final class BrassConveyorRenderer<R extends BlockEntityRenderState & GeoRenderState>
        extends GeoBlockRenderer<BrassConveyorBlockEntity, R> {

    public BrassConveyorRenderer(BlockEntityRendererProvider.Context ctx) {
        // The context goes straight to GeoBlockRenderer, and each renderer instance builds its own
        // model. Nothing here overrides bones or poses.
        super(ctx, new BrassConveyorGeoModel());
    }
}
