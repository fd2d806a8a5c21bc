package com.sylenix.tier.t1_mechanical.client.model;

import com.sylenix.tier.t1_mechanical.block.BellowsBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

import net.minecraft.resources.Identifier;

/**
 * Bellows model ({@code sylenix:bellows}), using the
 * {@code bellows_top} texture in place of the default one.
 */
public final class BellowsGeoModel
        extends DefaultedBlockGeoModel<BellowsBlockEntity> {

    public BellowsGeoModel() {
        super(Identifier.fromNamespaceAndPath("sylenix", "bellows"));
        // Only the texture is redirected to "bellows_top". The model and animation paths are still
        // derived from the "bellows" id above.
        withAltTexture(Identifier.fromNamespaceAndPath(
                "sylenix", "bellows_top"));
    }
}
