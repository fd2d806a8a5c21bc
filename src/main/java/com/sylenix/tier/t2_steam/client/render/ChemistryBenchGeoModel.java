package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.ChemistryBenchBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

import net.minecraft.resources.Identifier;

/**
 * Routes the chemistry bench to its {@code chemistry_bench} GeckoLib assets, using the
 * {@link DefaultedBlockGeoModel} conventions.
 */
public final class ChemistryBenchGeoModel extends DefaultedBlockGeoModel<ChemistryBenchBlockEntity> {

    public ChemistryBenchGeoModel() {
        // DefaultedBlockGeoModel derives every asset path for the bench from this chemistry_bench
        // identifier.
        super(Identifier.fromNamespaceAndPath("sylenix", "chemistry_bench"));
    }
}
