/*
 * Draws the themed panel for a 27-slot container menu. extractRenderState paints the panel, corner
 * brackets and header rule, then a 3 x 9 slot inset grid, a labelled divider, the 3 x 9 inventory
 * grid and the 9-slot hotbar, and then the title. renderStatus then adds a coloured dot and a
 * fill-count label at the top right. Every colour and the shadow flag come from the theme that
 * MenuThemes.current() returns for that frame. The base class render runs last, so its slot
 * contents land over the painted chrome.
 */
package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.LabeledContainerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * LabeledContainer panel.
 *
 * <p>27-slot container painted via {@link MenuThemes#current()}; the status
 * line at the top right reads out fill state (empty / partial / nearly-full / full).
 * Chrome (panel fill, corner brackets, rules, slot insets) via {@link MenuThemes}.
 */
public class LabeledContainerScreen
        extends AbstractContainerScreen<LabeledContainerMenu> {

    private static final int IMG_W = 184;
    private static final int IMG_H = 164;

    private static final int TITLE_Y         = 6;
    private static final int RULE_HEAD_Y     = 18;
    private static final int MAIN_GRID_X     = 11;
    private static final int MAIN_GRID_Y     = 22;
    private static final int INV_RULE_Y      = 82;
    private static final int INV_X           = 11;
    private static final int INV_Y           = 86;
    private static final int HOTBAR_Y        = 144;

    public LabeledContainerScreen(LabeledContainerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Moves the base class's own title label far above the panel, because extractRenderState
        // draws the title by hand at TITLE_Y.
        this.titleLabelY     = -1000;
        // Puts the default inventory label far above the panel too, keeping it off the panel.
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY,
                                   float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // ============================================================
        // 3 x 9 main slot grid.
        // ============================================================
        for (int row = 0; row < 3; row++) {
            // Rows sit on an 18 px pitch, so the main grid spans y 22 to 76 relative to the panel,
            // which leaves room for the divider at INV_RULE_Y 82.
            int y = topPos + MAIN_GRID_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + MAIN_GRID_X + col * 18, y);
            }
        }

        // ============================================================
        // Divider rule + section label for the inventory body, drawn in
        // the gap between the main grid and the player-inventory rows.
        // ============================================================
        Component invLabel = Component.translatable(
                "sylenix.menu.labeled_container.inventory_section");
        int invLabelW = font.width(invLabel);
        int totalW = imageWidth - 16;
        // Splits the width left over beside the label between two rules, with 4 px of gap on each
        // side of the label; for example, totalW 168 and a 40 px label give (168 - 40 - 8) / 2 =
        // 60 px per rule, with the right rule starting at 184 - 8 - 60 = 116.
        int eachInvRule = (totalW - invLabelW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + INV_RULE_Y, eachInvRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachInvRule,
                topPos + INV_RULE_Y, eachInvRule);
        // The label is centred in the gap the two rules leave and raised 3 px so it sits across
        // the rule line.
        gfx.text(font, invLabel,
                leftPos + (imageWidth - invLabelW) / 2, topPos + INV_RULE_Y - 3,
                theme.mutedColor(), shadow);

        // 3 x 9 player inventory grid.
        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        // The hotbar starts at 144, 4 px below the third inventory row, which ends at 86 + 3 * 18
        // = 140.
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18,
                    topPos + HOTBAR_Y);
        }

        // Title + status line.
        gfx.text(font, this.title,
                leftPos + 8, topPos + TITLE_Y, theme.titleColor(), shadow);
        renderStatus(gfx, theme);

        // Called last so the base screen's slots, items and labels are drawn after, and on top of,
        // the chrome painted above.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /** Status line: counts non-empty slots and picks a tone accordingly. */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        int filled = 0;
        int total = 27;
        // Only the first 27 menu slots are counted, as the container's own; the menu must hold at
        // least that many slots or get(i) fails.
        for (int i = 0; i < total; i++) {
            if (!this.menu.slots.get(i).getItem().isEmpty()) {
                filled++;
            }
        }
        Component label;
        int dotColor;
        if (filled == 0) {
            label = Component.translatable(
                    "sylenix.menu.labeled_container.status.empty");
            dotColor = theme.mutedColor();
        } else if (filled >= total) {
            label = Component.translatable(
                    "sylenix.menu.labeled_container.status.full");
            dotColor = 0xFFB04A4A;
        } else if (filled * 4 >= total * 3) {
            label = Component.translatable(
                    "sylenix.menu.labeled_container.status.nearly_full",
                    filled, total);
            dotColor = 0xFFC65A2A;
        } else {
            label = Component.translatable(
                    "sylenix.menu.labeled_container.status.partial",
                    filled, total);
            dotColor = theme.accentColor();
        }
        int labelW = font.width(label);
        // The label is right-aligned 8 px in from the panel edge, and the 3 x 3 dot sits 7 px to
        // its left, leaving a 4 px gap.
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        int dotX = textX - 7;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }
}
