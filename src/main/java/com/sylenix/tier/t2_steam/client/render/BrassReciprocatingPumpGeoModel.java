package com.sylenix.tier.t2_steam.client.render;

import com.sylenix.tier.t2_steam.block.BrassReciprocatingPumpBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

import net.minecraft.resources.Identifier;

/**
 * Routes {@link BrassReciprocatingPumpBlockEntity} to the
 * {@code brass_reciprocating_pump} assets ({@code DefaultedBlockGeoModel}
 * convention), with the texture set explicitly via {@code withAltTexture}.
 */
public final class BrassReciprocatingPumpGeoModel
        extends DefaultedBlockGeoModel<BrassReciprocatingPumpBlockEntity> {

    public BrassReciprocatingPumpGeoModel() {
        super(Identifier.fromNamespaceAndPath("sylenix", "brass_reciprocating_pump"));
        // Sets the texture explicitly to the same brass_reciprocating_pump identifier passed to
        // the constructor.
        withAltTexture(Identifier.fromNamespaceAndPath("sylenix", "brass_reciprocating_pump"));
    }
}
