/*
 * Binds the turbine manifold menu to the shared manifold screen, typed by the manifold block's
 * Role type, and adds no drawing, widgets or state of its own.
 */
package com.sylenix.tier.t2_steam.client.screen.turbine;

import com.sylenix.tier.t2_steam.block.turbine.SteamTurbineManifoldBlock;
import com.sylenix.tier.t2_steam.client.screen.AbstractManifoldScreen;
import com.sylenix.tier.t2_steam.menu.turbine.SteamTurbineManifoldMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Turbine manifold screen; the layout comes from {@link AbstractManifoldScreen}. */
public class SteamTurbineManifoldScreen
        extends AbstractManifoldScreen<SteamTurbineManifoldBlock.Role, SteamTurbineManifoldMenu> {

    /**
     * Passes the menu, player inventory and title unchanged to the parent constructor.
     */
    public SteamTurbineManifoldScreen(SteamTurbineManifoldMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }
}
