package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.tier.t2_steam.block.IronworksMk1ManifoldBlock;
import com.sylenix.tier.t2_steam.menu.IronworksMk1ManifoldMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client screen for the Mark-I Ironworks manifold.
 *
 * Pure instantiation of the role-tagged
 * [AbstractManifoldScreen]; all rendering lives there.
 */
public class IronworksMk1ManifoldScreen
        extends AbstractManifoldScreen<IronworksMk1ManifoldBlock.Role, IronworksMk1ManifoldMenu> {

    /**
     * This class only forwards its arguments; the Role type argument ties the shared manifold
     * screen to this block's roles.
     */
    public IronworksMk1ManifoldScreen(IronworksMk1ManifoldMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }
}
