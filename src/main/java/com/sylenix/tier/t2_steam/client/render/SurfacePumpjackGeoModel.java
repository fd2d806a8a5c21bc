package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.SurfacePumpjackBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

import net.minecraft.resources.Identifier;

/**
 * {@code GeoModel} for {@code surface_pumpjack}.
 */
public final class SurfacePumpjackGeoModel extends DefaultedBlockGeoModel<SurfacePumpjackBlockEntity> {

    /**
     * Asset paths come from "surface_pumpjack" in the sylenix namespace. It sets no alt
     * texture and adds no render data.
     */
    public SurfacePumpjackGeoModel() {
        super(Identifier.fromNamespaceAndPath("sylenix", "surface_pumpjack"));
    }

}
