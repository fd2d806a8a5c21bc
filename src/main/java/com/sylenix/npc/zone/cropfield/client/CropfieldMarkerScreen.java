/*
 * Client screen for the cropfield marker menu; all drawing lives in ZoneMarkerScreen, and this
 * class only supplies the radius limit.
 */
package com.sylenix.npc.zone.cropfield.client;

import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.client.ZoneMarkerScreen;
import com.sylenix.npc.zone.cropfield.CropfieldMarkerMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CropfieldMarkerScreen extends ZoneMarkerScreen<CropfieldMarkerMenu> {
    /**
     * Same four values as the block entity's MAX.
     */
    private static final ZoneRadii MAX = new ZoneRadii(16, 16, 2, 1);
    public CropfieldMarkerScreen(CropfieldMarkerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }
    @Override protected ZoneRadii maxRadii() { return MAX; }
}
