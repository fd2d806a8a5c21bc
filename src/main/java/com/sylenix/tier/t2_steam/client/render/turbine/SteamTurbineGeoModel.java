package com.sylenix.tier.t2_steam.client.render.turbine;

import com.sylenix.tier.t2_steam.block.turbine.SteamTurbineControllerBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

import net.minecraft.resources.Identifier;

/**
 * {@code GeoModel} for {@code steam_turbine}. This model adds no data tickets to the
 * render state.
 */
public final class SteamTurbineGeoModel extends DefaultedBlockGeoModel<SteamTurbineControllerBlockEntity> {

    /**
     * The model and the alt texture both use "steam_turbine", so renaming the assets means
     * changing both strings.
     */
    public SteamTurbineGeoModel() {
        super(Identifier.fromNamespaceAndPath("sylenix", "steam_turbine"));
        withAltTexture(Identifier.fromNamespaceAndPath("sylenix", "steam_turbine"));
    }
}
