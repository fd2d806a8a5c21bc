/*
 * Draws the themed panel for a menu whose slot 0 holds chalk, above the player's inventory and
 * hotbar. extractRenderState paints the chrome and a centred chalk slot, a pen glyph when that
 * slot is empty, the inventory insets, a labelled divider, the title, then the status readout and
 * a hover hint. renderStatus rates slot 0's count against its stack limit. maybeRenderTooltip
 * shows its hint only over an empty chalk slot. The base render runs last so slot contents cover
 * the insets.
 */
package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.MarkerStrapMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * MarkerStrap panel.
 *
 * <p>One chalk slot sits above a 3 x 9 inventory grid; the status line at the
 * top right reads out current fill state ("empty / low / stocked / full").
 * Chrome (panel fill, corner brackets, rules, slot insets) via
 * {@link MenuThemes}; a chalk-pen marker icon is rendered via
 * {@link GuiGraphicsExtractor#fill} primitives on the empty chalk slot.
 */
public class MarkerStrapScreen
        extends AbstractContainerScreen<MarkerStrapMenu> {

    private static final int IMG_W = 200;
    private static final int IMG_H = 166;

    private static final int RULE_HEAD_Y     = 18;
    /**
     * 92 is (200 - 16) / 2, which centres the 16 px chalk slot on the 200 px panel.
     */
    private static final int SLOT_X          = 92;
    private static final int SLOT_Y          = 34;
    private static final int SATCHEL_Y       = 72;
    /**
     * 19 is (200 - 9 * 18) / 2, which centres the nine-column inventory grid.
     */
    private static final int INV_X           = 19;
    private static final int INV_Y           = 84;
    private static final int HOTBAR_Y        = 142;

    /** Colour of the chalk glyph. */
    private static final int ICON_COLOR_CHALK = 0xFFE8E0C8;

    public MarkerStrapScreen(MarkerStrapMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Moves the base class's title label off the panel, because the title is drawn at y 6 in
        // extractRenderState.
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

        // Chalk input slot (centered over the panel).
        theme.paintSlotInset(gfx, leftPos + SLOT_X, topPos + SLOT_Y);
        // The glyph is drawn only while the slot is empty, so a placed item is never drawn over
        // the hint icon.
        if (this.menu.slots.get(0).getItem().isEmpty()) {
            paintChalkGlyph(gfx, leftPos + SLOT_X + 2, topPos + SLOT_Y + 2);
        }

        // 3 x 9 player inventory grid.
        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18,
                    topPos + HOTBAR_Y);
        }

        // Mid-panel divider with its label.
        Component divider = Component.translatable(
                "sylenix.menu.marker_strap.divider");
        int divW = font.width(divider);
        int totalW = imageWidth - 16;
        // For example, totalW 184 and a 50 px label give (184 - 50 - 8) / 2 = 63 px per rule, with
        // 4 px between each rule and the centred label.
        int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule,
                topPos + SATCHEL_Y, eachRule);
        gfx.text(font, divider,
                leftPos + (imageWidth - divW) / 2, topPos + SATCHEL_Y - 3,
                theme.mutedColor(), shadow);

        gfx.text(font, this.title,
                leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        renderStatus(gfx, theme);
        // The hint is queued through setTooltipForNextFrame before the base render, and only when
        // the cursor is over the empty chalk slot.
        maybeRenderTooltip(gfx, mouseX, mouseY);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /** Top-right fill state readout ("empty / low / stocked / full"). */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        ItemStack chalk = this.menu.slots.get(0).getItem();
        int count = chalk.getCount();
        // An empty stack falls back to 64, but count is then 0 and the empty branch is taken
        // first, so the fallback never changes the label.
        int max   = chalk.isEmpty() ? 64 : chalk.getMaxStackSize();

        Component label;
        int dotColor;
        if (count == 0) {
            label = Component.translatable(
                    "sylenix.menu.marker_strap.status.empty");
            dotColor = theme.mutedColor();
        } else if (count >= max) {
            label = Component.translatable(
                    "sylenix.menu.marker_strap.status.full", count);
            dotColor = 0xFF6CB85A;
        } else if (count * 4 <= max) {
            label = Component.translatable(
                    "sylenix.menu.marker_strap.status.low", count);
            dotColor = 0xFFB89A4A;
        } else {
            label = Component.translatable(
                    "sylenix.menu.marker_strap.status.stocked", count);
            dotColor = theme.accentColor();
        }
        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        int dotX = textX - 7;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // SLOT_X and SLOT_Y are panel-relative; hoveringRect adds the panel origin before it tests
        // the 16 x 16 slot area.
        if (hoveringRect(mouseX, mouseY, SLOT_X, SLOT_Y, 16, 16)
                && this.menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(
                    this.font,
                    Component.translatable(
                            "sylenix.menu.marker_strap.slot_hint.chalk"),
                    mouseX, mouseY);
        }
    }

    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x;
        int sy = topPos + y;
        // The bounds are half-open, so a cursor at sx + w or sy + h is outside, which matches the
        // 16 px slot width exactly.
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    /** Chalk-pen icon -- pen barrel with a narrower tip. */
    private static void paintChalkGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // A 4 x 7 barrel is capped by a 2 px band above and a 2 px band below, ending in a 1 px
        // point, all inside the slot given the +2 offset.
        gfx.fill(x + 4, y + 2, x + 8, y + 9, ICON_COLOR_CHALK);
        gfx.fill(x + 5, y + 1, x + 7, y + 2, ICON_COLOR_CHALK);
        gfx.fill(x + 5, y + 9, x + 7, y + 10, ICON_COLOR_CHALK);
        gfx.fill(x + 6, y + 10, x + 7, y + 11, ICON_COLOR_CHALK);
    }
}
