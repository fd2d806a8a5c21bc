package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.CanningLineMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client-side screen for the Canning Line. Layered on {@link #extractRenderState}:
 *
 * <ul>
 *   <li>Classic panel + corner brackets + title (theme).</li>
 *   <li>"Needs research" status chip top-right when gated (theme.mutedColor text + a 3x3
 *       dot drawn via {@link GuiGraphicsExtractor#fill}).</li>
 *   <li>Step-bar progress fill read from the menu's progress values.</li>
 *   <li>Per-tile inset cradles (theme.paintSlotInset).</li>
 * </ul>
 *
 * <p>Reads only synced menu values; never touches block entities directly.
 */
public class CanningLineScreen extends AbstractContainerScreen<CanningLineMenu> {

    public CanningLineScreen(CanningLineMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title, 176, 162);
        // Pushes the built-in title label far above the panel, because the title is drawn by hand
        // in extractRenderState.
        this.titleLabelY = -1000;
        // Pushes the built-in inventory label off the panel, so it never overlaps the slot grid.
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintRule(gfx, leftPos + 8, topPos + 18, imageWidth - 16);

        gfx.text(this.font, this.title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        // Status chip - "needs research" gate indicator, right-aligned in the header.
        if (menu.needsResearch()) {
            Component status = Component.translatable("sylenix.menu.canning_line.status.needs_research");
            int sw = this.font.width(status);
            // Right-aligns the label so it ends 8 px in from the panel's right edge; the dot is
            // then placed left of sx.
            int sx = leftPos + imageWidth - 8 - sw;
            // Small red 3x3 dot left of the label.
            gfx.fill(sx - 3 - 4, topPos + 9,
                     sx - 4, topPos + 9 + 3, 0xFFB04A4A);
            gfx.text(this.font, status, sx, topPos + 7, theme.mutedColor(), shadow);
        }

        // Step-bar progress fill in the centre strip.
        int total = menu.progressTotal();
        // A total of 0 hides the bar entirely and keeps the division below from dividing by zero.
        if (total > 0) {
            int w = 40;
            // Integer width of the fill, e.g. 30 of 120 ticks gives 40 * 30 / 120 = 10 px. Ticks
            // above total are capped to the full 40 px.
            int filled = (w * Math.min(menu.progressTicks(), total)) / total;
            int barX = leftPos + 96;
            int barY = topPos + 38;
            gfx.fill(barX, barY, barX + w, barY + 8, 0xFF3D2E1E);
            // Skips the fill when it rounds down to 0 px, and also when the tick count is
            // negative.
            if (filled > 0) {
                gfx.fill(barX, barY, barX + filled, barY + 8, 0xFFCB9A4F);
            }
        }

        // Slot cradles.
        theme.paintSlotInset(gfx, leftPos + 25, topPos + 34);
        // The first three cradles sit 24 px apart (25, 49, 73); the fourth stands alone at 133,
        // right of the bar.
        theme.paintSlotInset(gfx, leftPos + 49, topPos + 34);
        theme.paintSlotInset(gfx, leftPos + 73, topPos + 34);
        theme.paintSlotInset(gfx, leftPos + 133, topPos + 34);

        // Three inventory rows at y 84, 102 and 120; the hotbar row below is at 142, 4 px past the
        // third row's 18 px pitch.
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
