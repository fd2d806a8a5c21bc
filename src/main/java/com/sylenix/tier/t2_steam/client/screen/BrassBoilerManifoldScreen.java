package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.tier.t2_steam.block.BrassBoilerManifoldBlock;
import com.sylenix.tier.t2_steam.menu.BrassBoilerManifoldMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client-side screen for the Brass Boiler Manifold; all layout and
 * rendering come from {@link AbstractManifoldScreen}.
 */
public class BrassBoilerManifoldScreen extends AbstractManifoldScreen<BrassBoilerManifoldBlock.Role, BrassBoilerManifoldMenu> {

    /**
     * All layout, rendering and widgets for the manifold come from AbstractManifoldScreen,
     * parameterized by the block's Role.
     */
    public BrassBoilerManifoldScreen(BrassBoilerManifoldMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }
}
