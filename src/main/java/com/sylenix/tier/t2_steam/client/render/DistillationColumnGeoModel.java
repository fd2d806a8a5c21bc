package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.DistillationColumnControllerBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

import net.minecraft.resources.Identifier;

/**
 * Routes the distillation column to its {@code distillation_column} GeckoLib assets,
 * using the {@link DefaultedBlockGeoModel} conventions.
 */
public final class DistillationColumnGeoModel extends DefaultedBlockGeoModel<DistillationColumnControllerBlockEntity> {

    public DistillationColumnGeoModel() {
        // The distillation_column identifier names the model, texture and animation assets
        // together.
        super(Identifier.fromNamespaceAndPath("sylenix", "distillation_column"));
    }
}
