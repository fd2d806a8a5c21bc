package com.sylenix.tier.t1_mechanical.client.model;

import com.sylenix.tier.t1_mechanical.block.HandCrankBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

import net.minecraft.resources.Identifier;

/**
 * Hand Crank model ({@code sylenix:hand_crank}), using the
 * {@code hand_crank_arm} texture in place of the default one.
 */
public final class HandCrankGeoModel
        extends DefaultedBlockGeoModel<HandCrankBlockEntity> {

    public HandCrankGeoModel() {
        super(Identifier.fromNamespaceAndPath("sylenix", "hand_crank"));
        // Only the texture is redirected to "hand_crank_arm". The model and animation paths still
        // come from the "hand_crank" id above.
        withAltTexture(Identifier.fromNamespaceAndPath(
                "sylenix", "hand_crank_arm"));
    }
}
