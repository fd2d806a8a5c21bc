package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.CalcinerBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

import net.minecraft.resources.Identifier;

/**
 * Routes the calciner to its {@code calciner} GeckoLib assets, using the
 * {@link DefaultedBlockGeoModel} conventions.
 */
public final class CalcinerGeoModel extends DefaultedBlockGeoModel<CalcinerBlockEntity> {

    public CalcinerGeoModel() {
        // DefaultedBlockGeoModel builds the model, texture and animation paths from this single
        // sylenix identifier.
        super(Identifier.fromNamespaceAndPath("sylenix", "calciner"));
    }
}
