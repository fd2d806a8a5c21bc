package com.sylenix.dev.tablet.client.tabs;

import com.sylenix.dev.tablet.client.InspectorTabletScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * One tab's worth of behavior in the {@link com.sylenix.dev.tablet.client.InspectorTabletScreen}.
 * Each implementation owns whatever widgets it needs and is responsible for
 * positioning them inside the (x, y, w, h) sub-rect handed to {@link #init}.
 * Widgets are mounted on the parent screen via
 * {@link InspectorTabletScreen#mountWidget}.
 */
public interface TabletTab {

    /** Stable identifier used in tab routing — e.g. {@code "walkthrough"}. */
    String id();

    /** Tab title. */
    Component label();

    /**
     * Mount widgets / prepare state into the content area rect.
     *
     * @param x       top-left X of the tab's content area
     * @param y       top-left Y of the tab's content area
     * @param w       content area width
     * @param h       content area height
     * @param screen  parent screen — used to mount widgets via {@code mountWidget}
     */
    void init(int x, int y, int w, int h, InspectorTabletScreen screen);

    /**
     * Render the tab's custom (non-widget) content. Widgets render themselves;
     * this covers things like parsed-document text and notes.
     */
    void render(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick);

    /** Mouse click pass-through; returns true if the tab consumed the click. */
    boolean mouseClicked(double mouseX, double mouseY, int button);

    /** Scroll pass-through for tabs with internal scroll state. */
    boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY);

    /**
     * Called when this tab becomes hidden (user switched away). Tabs that hold
     * modal state should clear it here so re-entry starts clean.
     */
    void onDeactivate();
}
