package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.IronworksMk1ControllerBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

import net.minecraft.resources.Identifier;

/**
 * Routes the Ironworks Mk.1 controller block to its {@code ironworks_mk1} GeckoLib
 * assets, using the {@link DefaultedBlockGeoModel} conventions.
 */
public final class IronworksMk1GeoModel extends DefaultedBlockGeoModel<IronworksMk1ControllerBlockEntity> {

    public IronworksMk1GeoModel() {
        // The model, texture and animation paths all come from this ironworks_mk1 identifier.
        super(Identifier.fromNamespaceAndPath("sylenix", "ironworks_mk1"));
    }
}
