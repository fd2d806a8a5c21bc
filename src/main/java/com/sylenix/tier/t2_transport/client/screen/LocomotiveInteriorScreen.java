package com.sylenix.tier.t2_transport.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_transport.data.Reverser;
import com.sylenix.tier.t2_transport.menu.LocomotiveInteriorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The Locomotive interior menu UI.
 *
 * <p>Layout: hand-rolled overlay rendering on top of a vanilla
 * {@link AbstractContainerScreen}, with theme work delegated to
 * {@link MenuTheme}. Two slots (engine column upper-mid, fuel slot below
 * engine) and the water gauge column are hand-drawn. The throttle cell is an
 * instrument readout (not a clickable widget) showing the current throttle
 * + reverser state, rendered as a label under the fuel slot.
 */
public class LocomotiveInteriorScreen extends AbstractContainerScreen<LocomotiveInteriorMenu> {

    // ─── Vanilla geometry ────────────────────────────────────────────────
    private static final int IMG_W = 248;
    private static final int IMG_H = 186;

    // ─── Rule + column-label band ────────────────────────────────────────
    private static final int RULE_HEAD_Y = 18;
    private static final int COL_LABEL_Y = 22;

    // ─── Engine column (centred at column midpoint = 64) ─────────────────
    private static final int ENGINE_COL_LEFT = 10;
    private static final int ENGINE_COL_RIGHT = 118;

    private static final int ENGINE_SLOT_X = 56;   // 64 col midpoint − 8 (slot half)
    private static final int ENGINE_SLOT_Y = 34;

    private static final int FUEL_SLOT_X = 56;
    private static final int FUEL_SLOT_Y = 56;

    private static final int THROTTLE_LABEL_X = 36;
    private static final int THROTTLE_LABEL_Y = 78;
    private static final int THROTTLE_LABEL_W = 56;

    // ─── Instruments column (starting at 130, width 108, midpoint 184) ──
    private static final int INST_COL_LEFT = 130;
    private static final int INST_COL_RIGHT = 238;

    private static final int WATER_GAUGE_X = 178;
    private static final int INST_Y_SHIFT = 8;
    private static final int GAUGE_Y = 42;
    private static final int GAUGE_W = 12;
    private static final int GAUGE_H = 32;
    private static final int ICON_Y = 32;
    private static final int READOUT_Y = 76;

    // ─── Middle column divider rule (from y=24 down to y=76) ────────────
    private static final int DIVIDER_TOP = 24;
    private static final int DIVIDER_BOTTOM = 76;
    private static final int DIVIDER_X = 124;

    // ─── Satchel band ───────────────────────────────────────────────────
    private static final int INV_X = 43;
    private static final int SATCHEL_Y = 96;
    private static final int INV_Y = 107;
    private static final int HOTBAR_Y = 165;

    // ─── Palette for hand-drawn icons ────────────────────────────────────
    private static final int ICON_COLOR_ENGINE = 0xFF_BA8A4F;
    private static final int ICON_COLOR_COAL = 0xFF_24201E;
    private static final int ICON_COLOR_WATER = 0xFF_4A82B8;

    public LocomotiveInteriorScreen(LocomotiveInteriorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Pushes the vanilla title label far above the panel so only the hand-drawn title at
        // topPos + 6 shows; the next line does the same for the inventory label.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        final MenuTheme theme = MenuThemes.current();
        final boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        paintColumnLabel(gfx, theme, ENGINE_COL_LEFT, ENGINE_COL_RIGHT, COL_LABEL_Y, "sylenix.menu.locomotive.col.engine");
        paintColumnLabel(gfx, theme, INST_COL_LEFT, INST_COL_RIGHT, COL_LABEL_Y, "sylenix.menu.locomotive.col.instruments");

        // Middle-column hairline divider — separates engine column from instruments.
        // Muted colour at half alpha.
        final int dividerColor = (theme.mutedColor() & 0x00FF_FFFF) | 0x80_000000;
        gfx.fill(leftPos + DIVIDER_X, topPos + DIVIDER_TOP,
                leftPos + DIVIDER_X + 1, topPos + DIVIDER_BOTTOM, dividerColor);

        // Engine slot + fuel slot insets
        theme.paintSlotInset(gfx, leftPos + ENGINE_SLOT_X, topPos + ENGINE_SLOT_Y);
        theme.paintSlotInset(gfx, leftPos + FUEL_SLOT_X, topPos + FUEL_SLOT_Y);

        // Throttle-label readout right under the fuel slot.
        paintThrottleLabel(gfx, theme);

        // Empty-slot glyphs — drawn only if slot is empty
        paintSlotGlyphs(gfx);

        // Satchel insets (3 rows × 9)
        for (int row = 0; row < 3; row++) {
            // Slots sit on an 18 px pitch, so the rows land at 107, 125 and 143. The hotbar at 165
            // leaves an extra 4 px gap below the last row.
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // Water: hand-drawn drop icon, vertical gauge, tank-state readout
        paintWaterDropIcon(gfx, leftPos + WATER_GAUGE_X + GAUGE_W / 2 - 2, topPos + ICON_Y, ICON_COLOR_WATER);
        theme.paintVerticalProgress(gfx,
                leftPos + WATER_GAUGE_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                fillFraction(menu.waterMb(), menu.waterCap()));
        Component waterReadout = Component.translatable("sylenix.menu.locomotive.gauge.water.readout",
                menu.waterMb());
        int waterW = font.width(waterReadout);
        gfx.text(font, waterReadout, leftPos + WATER_GAUGE_X + GAUGE_W / 2 - waterW / 2, topPos + READOUT_Y,
                theme.mutedColor(), shadow);

        // Satchel band: hairline rules + centered divider label.
        Component divider = Component.translatable("sylenix.menu.locomotive.divider");
        int divW = font.width(divider);
        int totalW = imageWidth - 16;
        // Splits the width left after the label and an 8 px gap evenly between two rules. For
        // example, with a 40 px label, (232 - 40 - 8) / 2 = 92, leaving 4 px each side of the
        // label.
        int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        // Starts the right rule so it ends 8 px from the panel's right edge, mirroring the left
        // rule.
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);
        gfx.text(font, divider, leftPos + (imageWidth - divW) / 2, topPos + SATCHEL_Y - 3,
                theme.mutedColor(), shadow);

        // Title
        gfx.text(font, this.title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        // Status pill (top-right): state encoded in the dot + readable label.
        renderStatus(gfx, theme);

        // Tooltips for the empty-slot hints and the water gauge.
        maybeRenderTooltip(gfx, mouseX, mouseY);

        // Runs last so the vanilla slot items and hover highlights draw on top of the hand-painted
        // insets, glyphs and panel.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    // ─── Drawing helpers ─────────────────────────────────────────────────

    private void paintThrottleLabel(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        Reverser[] all = Reverser.values();
        // Clamps the synced ordinal into the enum range so an out-of-range value shows the first
        // or last reverser state instead of throwing.
        Reverser r = all[Math.max(0, Math.min(all.length - 1, menu.reverserOrdinal()))];
        String revKey = "sylenix.menu.locomotive.reverser." + r.getSerializedName();
        Component label = Component.translatable("sylenix.menu.locomotive.throttle_label",
                menu.throttle(), Component.translatable(revKey));
        int w = font.width(label);
        // Centres the label in the 56 px cell spanning 36..92, whose midpoint is 64, the engine
        // column midpoint. A label wider than the cell overflows evenly on both sides.
        int x = leftPos + THROTTLE_LABEL_X + (THROTTLE_LABEL_W - w) / 2;
        int y = topPos + THROTTLE_LABEL_Y + 3;
        gfx.text(font, label, x, y, theme.mutedColor(), shadow);
    }

    private void paintColumnLabel(GuiGraphicsExtractor gfx, MenuTheme theme,
                                  int colLeft, int colRight, int labelY, String langKey) {
        boolean shadow = theme.dropShadow();
        Component label = Component.translatable(langKey);
        int w = font.width(label);
        // Integer midpoint of the column: (10 + 118) / 2 = 64 and (130 + 238) / 2 = 184.
        int cx = (colLeft + colRight) / 2;
        gfx.text(font, label, leftPos + cx - w / 2, topPos + labelY, theme.mutedColor(), shadow);
    }

    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        // Engine slot (index 0) — gear glyph if empty
        if (menu.slots.get(0).getItem().isEmpty()) {
            // The 10×10 gear sits 3 px in from each edge, which centres it in the 16 px slot (3 +
            // 10 + 3).
            paintGearGlyph(gfx, leftPos + ENGINE_SLOT_X + 3, topPos + ENGINE_SLOT_Y + 3);
        }
        // Fuel slot (index 1) — coal pile glyph if empty
        if (menu.slots.get(1).getItem().isEmpty()) {
            // The coal mound's fills start at x + 2 within the glyph, so it spans slot pixels
            // 4..11 and is centred horizontally.
            paintCoalPileGlyph(gfx, leftPos + FUEL_SLOT_X + 2, topPos + FUEL_SLOT_Y + 2);
        }
    }

    private static void paintGearGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // 10×10 stylized gear: center hub + 4 cardinal teeth.
        gfx.fill(x + 1, y + 1, x + 9, y + 9, ICON_COLOR_ENGINE); // body
        gfx.fill(x + 4, y, x + 6, y + 1, ICON_COLOR_ENGINE);       // top tooth
        gfx.fill(x + 4, y + 9, x + 6, y + 10, ICON_COLOR_ENGINE); // bottom tooth
        gfx.fill(x, y + 4, x + 1, y + 6, ICON_COLOR_ENGINE);       // left tooth
        gfx.fill(x + 9, y + 4, x + 10, y + 6, ICON_COLOR_ENGINE);  // right tooth
        gfx.fill(x + 4, y + 4, x + 6, y + 6, 0xFF_3A2A1A);         // hub hole
    }

    private static void paintCoalPileGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // Stepped mound + a couple of speckles.
        gfx.fill(x + 4, y + 5, x + 8, y + 7, ICON_COLOR_COAL);
        gfx.fill(x + 3, y + 7, x + 9, y + 9, ICON_COLOR_COAL);
        gfx.fill(x + 2, y + 9, x + 10, y + 11, ICON_COLOR_COAL);
        // Speckles
        gfx.fill(x + 5, y + 6, x + 6, y + 7, 0xFF_555555);
        gfx.fill(x + 7, y + 8, x + 8, y + 9, 0xFF_555555);
    }

    private static void paintWaterDropIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        // Stylized droplet: tapered top + round body.
        gfx.fill(x + 2, y, x + 3, y + 2, color);             // tapered top
        gfx.fill(x + 1, y + 2, x + 4, y + 4, color);
        gfx.fill(x, y + 4, x + 5, y + 6, color);             // widest
        gfx.fill(x + 1, y + 6, x + 4, y + 7, color);         // bottom round
    }

    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        // "No fuel" means only that the fuel slot holds no item.
        boolean fuelEmpty = menu.slots.get(1).getItem().isEmpty();
        Component label;
        int dotColor;
        // Checks are in priority order and only the first match is shown: no module, then no fuel,
        // then no water, then running, then idle.
        if (!menu.hasModule()) {
            label = Component.translatable("sylenix.menu.locomotive.pill.no_module");
            dotColor = theme.mutedColor();
        } else if (fuelEmpty) {
            label = Component.translatable("sylenix.menu.locomotive.pill.no_fuel");
            dotColor = 0xFF_B04A4A;
        } else if (menu.waterMb() <= 0) {
            label = Component.translatable("sylenix.menu.locomotive.pill.no_water");
            dotColor = 0xFF_B04A4A;
        } else if (menu.throttle() > 0) {
            label = Component.translatable("sylenix.menu.locomotive.pill.running");
            dotColor = 0xFF_6CB85A;
        } else {
            label = Component.translatable("sylenix.menu.locomotive.pill.idle");
            dotColor = theme.accentColor();
        }
        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        // The 3 px dot sits 4 px left of the text and 2 px lower than it.
        int dotX = textX - 7;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /**
     * Each slot hint returns early, so at most one tooltip is set per frame. The water tooltip
     * shows whenever the gauge is hovered.
     */
    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Engine slot hint when empty
        if (hoveringSlot(mouseX, mouseY, ENGINE_SLOT_X, ENGINE_SLOT_Y)
                && menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.locomotive.slot_hint.engine"),
                    mouseX, mouseY);
            return;
        }
        // Fuel slot hint when empty
        if (hoveringSlot(mouseX, mouseY, FUEL_SLOT_X, FUEL_SLOT_Y)
                && menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.locomotive.slot_hint.fuel"),
                    mouseX, mouseY);
            return;
        }
        // The hit area is the gauge bar only; the drop icon and readout have no tooltip.
        if (hoveringRect(mouseX, mouseY, WATER_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.locomotive.gauge.water",
                            menu.waterMb(), menu.waterCap()),
                    mouseX, mouseY);
        }
    }

    private boolean hoveringSlot(int mouseX, int mouseY, int slotX, int slotY) {
        return hoveringRect(mouseX, mouseY, slotX, slotY, 16, 16);
    }

    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x, sy = topPos + y;
        // The bounds are half-open, so a 16 px slot at sx covers sx through sx + 15.
        return mouseX >= sx && mouseX < sx + w
                && mouseY >= sy && mouseY < sy + h;
    }

    private static float fillFraction(int amount, int capacity) {
        // A zero or negative capacity gives an empty gauge rather than dividing by zero.
        if (capacity <= 0) return 0f;
        // Clamps to 0..1. For example, 250 of 1000 gives 0.25, and 1500 of 1000 gives 1.0.
        return Math.max(0f, Math.min(1f, (float) amount / (float) capacity));
    }
}
