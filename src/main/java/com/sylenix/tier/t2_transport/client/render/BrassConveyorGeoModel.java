package com.sylenix.tier.t2_transport.client.render;

import com.sylenix.tier.t2_transport.block.BrassConveyorBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

import net.minecraft.resources.Identifier;

/**
 * GeckoLib model resolver for {@link BrassConveyorBlockEntity}. Inherits
 * model, texture and animation lookups from {@link DefaultedBlockGeoModel},
 * which derives them from the {@code brass_conveyor} id.
 */
public final class BrassConveyorGeoModel extends DefaultedBlockGeoModel<BrassConveyorBlockEntity> {
    public BrassConveyorGeoModel() {
        // This id is the only input the parent uses to resolve the model, texture and animation
        // paths, so renaming it moves all three lookups together.
        super(Identifier.fromNamespaceAndPath("sylenix", "brass_conveyor"));
    }
}
