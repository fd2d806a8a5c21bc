/*
 * Shows the coke-kiln manifold menu through the shared manifold screen, typed by the manifold
 * block's Role, with no drawing or behaviour of its own.
 */
package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.tier.t1_mechanical.block.CokeKilnManifoldBlock;
import com.sylenix.tier.t1_mechanical.menu.CokeKilnManifoldMenu;
import com.sylenix.tier.t2_steam.client.screen.AbstractManifoldScreen;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Coke-kiln manifold screen.
 */
public class CokeKilnManifoldScreen
		extends AbstractManifoldScreen<CokeKilnManifoldBlock.Role, CokeKilnManifoldMenu> {

	public CokeKilnManifoldScreen(CokeKilnManifoldMenu menu, Inventory inv, Component title) {
		// Forwards all arguments unchanged, so everything on screen comes from the inherited
		// screen.
		super(menu, inv, title);
	}
}
