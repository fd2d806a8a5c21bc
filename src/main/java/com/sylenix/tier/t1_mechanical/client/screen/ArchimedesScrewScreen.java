/*
 * Draws the Archimedes Screw panel: themed chrome, a vertical tank gauge and two text rows for
 * tank contents and RPM. The gauge fill and the tank label both come from the menu's tank amount,
 * measured against a fixed 1000 capacity. The inherited container rendering runs last, after the
 * custom drawing.
 */
package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.tier.t1_mechanical.menu.ArchimedesScrewMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * GUI for the Archimedes Screw.
 *
 * Layout (176 x 96):
 *   +----------------------------------+
 *   |  Archimedes Screw                |
 *   |  [gauge]   Tank: X / 1000        |
 *   |            RPM:  N               |
 *   +----------------------------------+
 */
public class ArchimedesScrewScreen extends AbstractDrivetrainScreen<ArchimedesScrewMenu> {

    /**
     * Gauge position is relative to the panel's top-left corner; the frame is drawn one pixel
     * outside these bounds.
     */
    private static final int GAUGE_X = 24;
    private static final int GAUGE_Y = 26;
    private static final int GAUGE_W = 16;
    private static final int GAUGE_H = 56;
    private static final int FRAME_COLOR   = 0xFF3A2A1A;
    private static final int BG_COLOR      = 0xFF1A2230;
    private static final int WATER_COLOR   = 0xFF4A8FD8;
    private static final int TEXT_COLOR    = 0xFF202020;

    public ArchimedesScrewScreen(ArchimedesScrewMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 176, 96);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        renderPanelBackground(gfx);

        // -- Tank gauge -----------------------------------------------------
        int gx = leftPos + GAUGE_X;
        int gy = topPos + GAUGE_Y;

        // Frame
        gfx.fill(gx - 1, gy - 1, gx + GAUGE_W + 1, gy + GAUGE_H + 1, FRAME_COLOR);
        // Background
        gfx.fill(gx, gy, gx + GAUGE_W, gy + GAUGE_H, BG_COLOR);

        // Water fill proportion of a 1000 capacity
        int amt    = menu.tankAmount();
        // Scales the amount onto the 56-pixel gauge height, e.g. 500 gives round(56 × 0.5) = 28
        // pixels.
        int filled = Math.round(GAUGE_H * (amt / 1000.0f));
        // An empty tank draws no water rectangle.
        if (filled > 0) {
            // The top edge is offset by the unfilled height, so water rises from the gauge bottom:
            // 28 filled pixels start at gy + 28.
            gfx.fill(gx, gy + (GAUGE_H - filled), gx + GAUGE_W, gy + GAUGE_H, WATER_COLOR);
        }

        // -- Labels ---------------------------------------------------------
        Component tankLabel = Component.translatable(
            "sylenix.menu.archimedes_screw.tank", amt, 1000);
        Component rpmLabel  = Component.translatable(
            "sylenix.menu.archimedes_screw.rpm", menu.currentRpm());

        // Labels start at x 56, clear of the gauge frame, which ends at x 41.
        gfx.text(font, tankLabel, leftPos + 56, topPos + 32, TEXT_COLOR, false);
        gfx.text(font, rpmLabel,  leftPos + 56, topPos + 50, TEXT_COLOR, false);

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }
}
