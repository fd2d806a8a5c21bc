package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.client.menu.theme.MenuThemes;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Shared screen base for drivetrain block menus. Handles the standard panel
 * chrome (themed panel + title) and moves the vanilla title and
 * "Inventory" labels out of view.
 *
 * <p>Concrete subclasses add their own gauge bars and info-row labels by
 * overriding {@code extractRenderState} and calling
 * {@code super.extractRenderState(gfx, mx, my, pt)}.
 */
public abstract class AbstractDrivetrainScreen<M extends AbstractContainerMenu>
        extends AbstractContainerScreen<M> {

    /**
     * w and h become imageWidth and imageHeight. Both the panel and the hidden-label offset depend
     * on them.
     */
    protected AbstractDrivetrainScreen(M menu, Inventory inv, Component title, int w, int h) {
        super(menu, inv, title, w, h);
        // The title is drawn by the panel chrome instead of the vanilla label.
        this.titleLabelY = -1000;
        // Hide the vanilla "Inventory" label — drivetrain blocks have no
        // player-inventory section and the label would visually float.
        this.inventoryLabelY = -1000;
    }

    /** Delegate panel chrome to {@link MenuThemes#current()} so the active theme
     *  determines the panel look and the title color. */
    protected void renderPanelChrome(GuiGraphicsExtractor gfx) {
        // The theme is looked up on every call, so a theme change shows on the next frame. The
        // panel is painted before the title so the title stays on top.
        MenuThemes.current().paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        // Title strip pinned to top-left of panel.
        gfx.text(font, title, leftPos + 8, topPos + 6,
            MenuThemes.current().titleColor(),
            MenuThemes.current().dropShadow());
    }

    /** Default background = delegate to panel chrome. Subclasses with a gauge
     *  or info-rows call this and then paint their additional elements on top. */
    protected void renderPanelBackground(GuiGraphicsExtractor gfx) {
        // This is the hook subclasses call first, so the chrome lies under their gauges and
        // labels.
        renderPanelChrome(gfx);
    }
}
