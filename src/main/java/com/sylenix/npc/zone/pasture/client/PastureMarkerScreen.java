/*
 * Extends the zone marker screen with a species button that sends menu button 2 when clicked, and
 * relabels it on every paint from the menu's current species. Radii are capped by one fixed
 * ZoneRadii.
 */
package com.sylenix.npc.zone.pasture.client;

import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.client.ZoneMarkerScreen;
import com.sylenix.npc.zone.pasture.PastureMarkerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PastureMarkerScreen extends ZoneMarkerScreen<PastureMarkerMenu> {

    /**
     * A single shared instance is returned by every maxRadii call, so none is built per call.
     */
    private static final ZoneRadii MAX = new ZoneRadii(16, 16, 2, 0);

    private Button cycleSpeciesButton;

    public PastureMarkerScreen(PastureMarkerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override protected ZoneRadii maxRadii() { return MAX; }

    @Override
    protected void init() {
        // The base init sets leftPos, so the button bounds below rely on this call running first.
        super.init();
        // Cycle-species button on the per-marker button row; menu button id 2.
        cycleSpeciesButton = Button.builder(
                        Component.translatable(menu.species().langKey()),
                        b -> sendMenuButton(2))
                .bounds(leftPos + 84, perMarkerButtonY(), 52, 14)
                .tooltip(Tooltip.create(Component.translatable(
                        "sylenix.menu.pasture_marker.cycle_species.tooltip")))
                .build();
        addRenderableWidget(cycleSpeciesButton);
    }

    @Override
    protected void paintAfterItems(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Guards against a paint before init has created the button.
        if (cycleSpeciesButton != null) {
            // The click only sends a button id, so the label is refreshed here to follow the
            // species once it changes.
            cycleSpeciesButton.setMessage(
                    Component.translatable(menu.species().langKey()));
        }
    }
}
