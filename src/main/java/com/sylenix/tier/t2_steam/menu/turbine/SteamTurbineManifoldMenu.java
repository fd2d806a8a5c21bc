/*
 * Ties the steam-turbine manifold's Role enum and its registered menu type to the shared manifold
 * menu base.
 */
package com.sylenix.tier.t2_steam.menu.turbine;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.turbine.SteamTurbineManifoldBlock;
import com.sylenix.tier.t2_steam.block.turbine.SteamTurbineManifoldBlockEntity;
import com.sylenix.tier.t2_steam.menu.AbstractManifoldMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

/** Player-facing menu for the Tier 2 steam-turbine manifold. See {@link AbstractManifoldMenu}. */
public class SteamTurbineManifoldMenu extends AbstractManifoldMenu<SteamTurbineManifoldBlock.Role> {

    /**
     * Built from a live block entity, passing the data block from its containerData() alongside
     * it.
     */
    public SteamTurbineManifoldMenu(int id, Inventory inv, SteamTurbineManifoldBlockEntity be) {
        super((MenuType) Tier2Steam.STEAM_TURBINE_MANIFOLD_MENU.get(), id, inv, be, be.containerData());
    }

    /**
     * Built from a network buffer instead of a block entity, with the same registered menu type.
     */
    public SteamTurbineManifoldMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super((MenuType) Tier2Steam.STEAM_TURBINE_MANIFOLD_MENU.get(), id, inv, buf);
    }

    /**
     * Gives the base the enum class matching its Role type parameter.
     */
    @Override
    protected Class<SteamTurbineManifoldBlock.Role> roleClass() {
        return SteamTurbineManifoldBlock.Role.class;
    }
}
