/*
 * Provides the client screen for a lumberyard marker. It reuses the shared zone-marker screen,
 * caps the radii sliders and hides the height sliders, then adds a column of four pickup toggles
 * below them. A toggle only passes a menu button id through sendMenuButton and never changes its
 * own label. Every paint re-reads the menu's pickup flags and relabels the buttons, so the on/off
 * text follows whatever the menu state becomes.
 */
package com.sylenix.npc.zone.lumberyard.client;

import com.sylenix.npc.zone.ZoneRadii;
import com.sylenix.npc.zone.client.ZoneMarkerScreen;
import com.sylenix.npc.zone.lumberyard.LumberyardMarkerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Lumberyard marker GUI — the standard zone sliders plus a "Pick Up" column of
 *  toggle buttons choosing which item categories the worker gathers: saplings,
 *  sticks, apples, and "other". */
public class LumberyardMarkerScreen extends ZoneMarkerScreen<LumberyardMarkerMenu> {

    /**
     * Slider limits for this zone: the first two radius components allow up to 16 and the last two
     * are fixed at 0.
     */
    private static final ZoneRadii MAX = new ZoneRadii(16, 16, 0, 0);

    private static final int PICKUP_X  = 140;
    private static final int PICKUP_W  = 80;
    /**
     * Rows start 128 pixels below topPos and step by 15 while each button is 14 tall, leaving a
     * one-pixel gap. The four rows sit at offsets 128, 143, 158 and 173.
     */
    private static final int PICKUP_Y0 = 128;
    private static final int PICKUP_H  = 14;
    private static final int PICKUP_PITCH = 15;

    /**
     * Kept as fields so paintAfterItems can relabel them; they stay null until init runs.
     */
    private Button saplingsButton;
    private Button sticksButton;
    private Button applesButton;
    private Button otherButton;

    public LumberyardMarkerScreen(LumberyardMarkerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override protected ZoneRadii maxRadii() { return MAX; }

    /** The lumberyard hides the height sliders. */
    @Override protected boolean showsHeightSliders() { return false; }

    @Override
    protected void init() {
        // The pickup column is placed relative to leftPos and topPos, so the base init runs first.
        super.init();

        int lx = leftPos + PICKUP_X;
        Component tip = Component.translatable("sylenix.menu.lumberyard_marker.pickup.tooltip");
        // Menu button ids 4..7 toggle saplings, sticks, apples and other.
        saplingsButton = addRenderableWidget(Button.builder(pickupLabel("saplings", menu.pickup().saplings()),
                b -> sendMenuButton(4))
                .bounds(lx, topPos + PICKUP_Y0, PICKUP_W, PICKUP_H).tooltip(Tooltip.create(tip)).build());
        // Second row: topPos + 128 + 15 = topPos + 143.
        sticksButton = addRenderableWidget(Button.builder(pickupLabel("sticks", menu.pickup().sticks()),
                b -> sendMenuButton(5))
                .bounds(lx, topPos + PICKUP_Y0 + PICKUP_PITCH, PICKUP_W, PICKUP_H).tooltip(Tooltip.create(tip)).build());
        applesButton = addRenderableWidget(Button.builder(pickupLabel("apples", menu.pickup().apples()),
                b -> sendMenuButton(6))
                .bounds(lx, topPos + PICKUP_Y0 + PICKUP_PITCH * 2, PICKUP_W, PICKUP_H).tooltip(Tooltip.create(tip)).build());
        // Last row: topPos + 128 + 45 = topPos + 173, so the column ends at topPos + 187.
        otherButton = addRenderableWidget(Button.builder(pickupLabel("other", menu.pickup().other()),
                b -> sendMenuButton(7))
                .bounds(lx, topPos + PICKUP_Y0 + PICKUP_PITCH * 3, PICKUP_W, PICKUP_H).tooltip(Tooltip.create(tip)).build());
    }

    /**
     * Builds a translation key from the category and flag. For example, ("apples", true) gives
     * "sylenix.menu.lumberyard_marker.pickup.apples.on".
     */
    private Component pickupLabel(String cat, boolean on) {
        return Component.translatable("sylenix.menu.lumberyard_marker.pickup."
                + cat + (on ? ".on" : ".off"));
    }

    /**
     * Runs on every paint, so a label changes as soon as the menu's pickup state does. The null
     * checks cover a paint that happens before init has created the buttons.
     */
    @Override
    protected void paintAfterItems(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Keep button labels in sync with the menu state.
        if (saplingsButton != null) saplingsButton.setMessage(pickupLabel("saplings", menu.pickup().saplings()));
        if (sticksButton   != null) sticksButton.setMessage(pickupLabel("sticks", menu.pickup().sticks()));
        if (applesButton   != null) applesButton.setMessage(pickupLabel("apples", menu.pickup().apples()));
        if (otherButton    != null) otherButton.setMessage(pickupLabel("other", menu.pickup().other()));
    }
}
