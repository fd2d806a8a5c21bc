package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.CementMixerBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

import net.minecraft.resources.Identifier;

/**
 * Routes the cement mixer to its {@code cement_mixer} GeckoLib assets, using the
 * {@link DefaultedBlockGeoModel} conventions.
 */
public final class CementMixerGeoModel extends DefaultedBlockGeoModel<CementMixerBlockEntity> {

    public CementMixerGeoModel() {
        // Model, texture and animation lookups all come from this cement_mixer identifier.
        super(Identifier.fromNamespaceAndPath("sylenix", "cement_mixer"));
    }
}
