/*
 * Client screen for the Infirmary Marker menu, giving ZoneMarkerScreen the zone's maximum radii
 * and the label for its input slot.
 */
package com.sylenix.npc.zone.infirmary.client;

import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.client.ZoneMarkerScreen;
import com.sylenix.npc.zone.infirmary.InfirmaryMarkerMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

public class InfirmaryMarkerScreen extends ZoneMarkerScreen<InfirmaryMarkerMenu> {

    /**
     * Matches the block entity's MAX radii, so a change to one needs the same change to the other.
     */
    private static final ZoneRadii MAX = new ZoneRadii(16, 16, 8, 8);

    public InfirmaryMarkerScreen(InfirmaryMarkerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override protected ZoneRadii maxRadii() { return MAX; }

    @Override
    @Nullable
    protected Component inputLabel(int rel) {
        // Only relative input slot 0, the single Bandage slot, gets a label; any other index
        // returns null.
        return rel == 0 ? Component.translatable("sylenix.menu.infirmary_marker.label.bandages") : null;
    }
}
