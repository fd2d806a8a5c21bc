package com.sylenix.tier.t1_mechanical.client.model;

import com.sylenix.tier.t1_mechanical.block.ArchimedesScrewBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

import net.minecraft.resources.Identifier;

/**
 * GeckoLib model for the Archimedes Screw, using the
 * {@code archimedes_screw_helix} texture in place of the default one.
 */
public final class ArchimedesScrewGeoModel
        extends DefaultedBlockGeoModel<ArchimedesScrewBlockEntity> {

    /**
     * DefaultedBlockGeoModel derives the model, texture and animation paths from this id. The next
     * line swaps in only the texture, leaving the other two paths on "archimedes_screw".
     */
    public ArchimedesScrewGeoModel() {
        super(Identifier.fromNamespaceAndPath("sylenix", "archimedes_screw"));
        withAltTexture(Identifier.fromNamespaceAndPath("sylenix", "archimedes_screw_helix"));
    }
}
