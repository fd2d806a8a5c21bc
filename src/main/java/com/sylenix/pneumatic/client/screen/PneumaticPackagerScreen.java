/*
 * Draws the packager's status panel from values synced into its menu. Each frame it draws the
 * panel chrome, then an RPM line, a buffer count with a fill bar scaled against a fixed capacity
 * of 8, and a status line. The text and colour of the status line both come from the same integer
 * code. The parent render runs last.
 */
package com.sylenix.pneumatic.client.screen;

import com.sylenix.pneumatic.menu.PneumaticPackagerMenu;
import com.sylenix.tier.t1_mechanical.client.screen.AbstractDrivetrainScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PneumaticPackagerScreen extends AbstractDrivetrainScreen<PneumaticPackagerMenu> {

    private static final int PANEL_W = 176;
    private static final int PANEL_H = 96;

    public PneumaticPackagerScreen(PneumaticPackagerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, PANEL_W, PANEL_H);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Drawing the chrome first puts the labels and bar, drawn after it, on top of it.
        renderPanelChrome(gfx);

        int textColor = 0xFF202020;

        Component rpmLabel = Component.translatable(
                "sylenix.menu.pneumatic_packager.rpm", menu.rpm());
        gfx.text(font, rpmLabel, leftPos + 16, topPos + 28, textColor, false);

        int count = menu.bufferCount();
        // This capacity is fixed here. It is used for both the label and the bar scale, so a
        // buffer above 8 shows as a full bar.
        int cap   = 8;
        Component bufLabel = Component.translatable(
                "sylenix.menu.pneumatic_packager.buffer", count, cap);
        gfx.text(font, bufLabel, leftPos + 16, topPos + 44, textColor, false);

        // Buffer fill bar
        int barX = leftPos + 16;
        int barY = topPos + 56;
        // The bar is inset 16 px on each side. If imageWidth is 176, the bar is 144 px wide.
        int barW = imageWidth - 32;
        int barH = 8;
        gfx.fill(barX, barY, barX + barW, barY + barH, 0xFF1B1B1B);
        // Multiplying before dividing keeps integer precision: count 3 gives 3*144/8 = 54 px. Min
        // clamps overflow, so count 10 gives 180, clamped to 144. Max guards against a zero
        // divisor.
        int filled = Math.min(barW, count * barW / Math.max(1, cap));
        gfx.fill(barX, barY, barX + filled, barY + barH, 0xFFB89020);
        // Four 1 px strips (top, bottom, left, right) frame the bar just outside its area, so the
        // frame never covers the fill.
        gfx.fill(barX - 1, barY - 1, barX + barW + 1, barY, 0xFF8E6914);
        gfx.fill(barX - 1, barY + barH, barX + barW + 1, barY + barH + 1, 0xFF8E6914);
        gfx.fill(barX - 1, barY, barX, barY + barH, 0xFF8E6914);
        gfx.fill(barX + barW, barY, barX + barW + 1, barY + barH, 0xFF8E6914);

        Component statusLabel = statusComponent(menu.statusCode());
        gfx.text(font, statusLabel, leftPos + 16, topPos + 72,
                statusColor(menu.statusCode()), false);

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private static Component statusComponent(int code) {
        // Codes outside 0–5 yield an empty component, so no status text appears.
        return switch (code) {
            case 0 ->
                    Component.translatable(
                            "sylenix.menu.pneumatic_packager.status.no_rpm");
            case 1 ->
                    Component.translatable(
                            "sylenix.menu.pneumatic_packager.status.no_inventory");
            case 2 ->
                    Component.translatable(
                            "sylenix.menu.pneumatic_packager.status.backed_up");
            case 3 ->
                    Component.translatable(
                            "sylenix.menu.pneumatic_packager.status.active");
            case 4 ->
                    Component.translatable(
                            "sylenix.menu.pneumatic_packager.status.no_head");
            case 5 ->
                    Component.translatable(
                            "sylenix.menu.pneumatic_packager.status.no_pool");
            default ->
                    Component.empty();
        };
    }

    private static int statusColor(int code) {
        // Only codes 1–3 get their own colour. Codes 0, 4, 5 and any unknown code share the
        // default.
        return switch (code) {
            case 1  -> 0xFF6A4A1A;
            case 2  -> 0xFF8A4A0A;
            case 3  -> 0xFF1A6A1A;
            default -> 0xFF8A1A1A;
        };
    }
}
