package com.sylenix.npc.zone.hunter.client;

import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.client.ZoneMarkerScreen;
import com.sylenix.npc.zone.hunter.HunterMarkerMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Hunter Marker screen — only overrides the maximum zone radii; everything else
 * comes from the base screen.
 */
public class HunterMarkerScreen extends ZoneMarkerScreen<HunterMarkerMenu> {

	/**
	 * Same values as HunterMarkerBlockEntity's MAX; change both together so the screen's limits
	 * match the server's.
	 */
	private static final ZoneRadii MAX = new ZoneRadii(20, 20, 4, 2);

	public HunterMarkerScreen(HunterMarkerMenu menu, Inventory inv, Component title) {
		super(menu, inv, title);
	}

	@Override
	protected ZoneRadii maxRadii() { return MAX; }
}
