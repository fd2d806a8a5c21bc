/*
 * Draws the vacuum pump head's panel from menu-synced values. The pump head draws a capsule pool
 * bar at the top, scaled by the pool maximum. Below the bar it writes a pool/max label, an RPM
 * line and a status line whose text and colour both come from one status code. Drawing runs chrome
 * first, then content, then the parent render.
 */
package com.sylenix.pneumatic.client.screen;

import com.sylenix.pneumatic.menu.VacuumPumpHeadMenu;
import com.sylenix.tier.t1_mechanical.client.screen.AbstractDrivetrainScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class VacuumPumpHeadScreen extends AbstractDrivetrainScreen<VacuumPumpHeadMenu> {

    private static final int PANEL_W = 176;
    private static final int PANEL_H = 96;

    public VacuumPumpHeadScreen(VacuumPumpHeadMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, PANEL_W, PANEL_H);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        renderPanelChrome(gfx);

        int textColor = 0xFF202020;

        // Capsule pool bar (top)
        int pool    = menu.capsulePool();
        // Clamping to at least 1 avoids dividing by zero. The label shows this clamped value too,
        // so a reported maximum of 0 displays as 1.
        int max     = Math.max(1, menu.maxPool());
        int barX    = leftPos + 16;
        int barY    = topPos + 28;
        int barW    = imageWidth - 32;
        int barH    = 10;
        gfx.fill(barX, barY, barX + barW, barY + barH, 0xFF1B1B1B);
        // For example, pool 5 with max 20 and a 144 px bar gives 5*144/20 = 36 px. A pool above
        // max is clamped to the full width.
        int filled = Math.min(barW, pool * barW / max);
        gfx.fill(barX, barY, barX + filled, barY + barH, 0xFFB89020);
        // A 1 px frame is drawn around the outside of the bar, leaving the fill area untouched.
        gfx.fill(barX - 1, barY - 1, barX + barW + 1, barY,           0xFF8E6914);
        gfx.fill(barX - 1, barY + barH, barX + barW + 1, barY + barH + 1, 0xFF8E6914);
        gfx.fill(barX - 1, barY,    barX,           barY + barH,      0xFF8E6914);
        gfx.fill(barX + barW, barY, barX + barW + 1, barY + barH,    0xFF8E6914);

        Component poolLabel = Component.translatable(
                "sylenix.menu.vacuum_pump_head.pool", pool, max);
        gfx.text(font, poolLabel, leftPos + 16, topPos + 44, textColor, false);

        Component rpmLabel = Component.translatable(
                "sylenix.menu.vacuum_pump_head.rpm", menu.rpm());
        gfx.text(font, rpmLabel, leftPos + 16, topPos + 56, textColor, false);

        Component statusLabel = statusComponent(menu.statusCode());
        gfx.text(font, statusLabel, leftPos + 16, topPos + 70,
                statusColor(menu.statusCode()), false);

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private static Component statusComponent(int code) {
        // Only codes 0–2 have text. Any other code shows an empty line.
        return switch (code) {
            case 0 ->
                    Component.translatable(
                            "sylenix.menu.vacuum_pump_head.status.no_rpm");
            case 1 ->
                    Component.translatable(
                            "sylenix.menu.vacuum_pump_head.status.no_pool");
            case 2 ->
                    Component.translatable(
                            "sylenix.menu.vacuum_pump_head.status.active");
            default ->
                    Component.empty();
        };
    }

    private static int statusColor(int code) {
        // Code 0 and any unknown code fall to the default colour.
        return switch (code) {
            case 1  -> 0xFF8A4A0A;
            case 2  -> 0xFF1A6A1A;
            default -> 0xFF8A1A1A;
        };
    }
}
