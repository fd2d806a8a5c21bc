package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.SmokehouseMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Smokehouse panel.
 *
 * <p>Panel, frame, slot insets and rules painted via {@link MenuThemes}.
 *
 * <p>Status line reads one of:
 * <ul>
 *   <li>{@code sylenix.menu.smokehouse.status.idle} -- the smokehouse
 *       is not lit.</li>
 *   <li>{@code sylenix.menu.smokehouse.status.smoking} -- the smokehouse
 *       is lit; the progress bar beside the status line fills as it ticks.</li>
 *   <li>{@code sylenix.menu.smokehouse.status.needs_research} -- the
 *       required research is missing.</li>
 * </ul>
 */
public class SmokehouseScreen
        extends AbstractContainerScreen<SmokehouseMenu> {

    public SmokehouseScreen(SmokehouseMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 176, 162);
        // Moves the default title label far above the panel so that only the themed title is
        // shown.
        this.titleLabelY     = -1000;
        // Puts the default inventory label far above the panel, keeping it off the panel.
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor gfx,
            int mouseX, int mouseY, float partialTick) {

        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // Top rule (head/grid divider).
        theme.paintRule(gfx, leftPos + 8, topPos + 18, imageWidth - 16);

        gfx.text(font, this.title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        // Status line -- three states (idle / smoking / needs research).
        Component statusLabel = Component.translatable(this.menu.needsResearch()
                ? "sylenix.menu.smokehouse.status.needs_research"
                : (this.menu.isLit()
                        ? "sylenix.menu.smokehouse.status.smoking"
                        : "sylenix.menu.smokehouse.status.idle"));
        gfx.text(font, statusLabel, leftPos + 8, topPos + 70, theme.titleColor(), shadow);

        // Progress bar (right-of-center) -- only drawn while a total is known.
        int total = this.menu.progressTotal();
        if (total > 0) {
            // Ticks are clamped to the total, and the multiply comes first so integer division
            // keeps precision. Example: 30 of 120 ticks gives 10 of 40 px.
            int filled = (40 * Math.min(this.menu.progressTicks(), total)) / total;
            gfx.fill(leftPos + 100, topPos + 70, leftPos + 100 + 40, topPos + 78,
                    0xFF3D2E1E); // dark track
            // Zero or negative widths, for example from negative ticks, draw no fill.
            if (filled > 0) {
                gfx.fill(leftPos + 100, topPos + 70,
                        leftPos + 100 + filled, topPos + 78,
                        0xFFCB9A4F); // amber fill
            }
        }

        // Machine slots. Paint insets via theme.
        theme.paintSlotInset(gfx, leftPos + 29, topPos + 34);
        // This middle slot sits 18 px lower than the other two, at y 52 rather than 34.
        theme.paintSlotInset(gfx, leftPos + 55, topPos + 52);
        theme.paintSlotInset(gfx, leftPos + 133, topPos + 34);

        // Player inventory.
        for (int row = 0; row < 3; row++) {
            int y = topPos + 84 + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + 8 + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + 8 + col * 18, topPos + 142);
        }

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }
}
