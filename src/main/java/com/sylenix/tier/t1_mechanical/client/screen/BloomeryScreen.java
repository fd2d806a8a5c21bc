package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t1_mechanical.menu.BloomeryMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client-side UI for the bloomery. Draws the themed panel plus the
 * bloomery-specific widgets: 2-column material slot grid, temperature
 * thermometer gauge, structure split divider, smelt progress bar and
 * fuel flame indicator.
 */
public class BloomeryScreen extends AbstractContainerScreen<BloomeryMenu> {

    // ---- Geometry ----
    private static final int IMG_W = 224;
    private static final int IMG_H = 206;

    private static final int RULE_HEAD_Y      = 18;
    private static final int COL_LABEL_Y      = 22;
    private static final int SLOT_ROW_Y       = 34;
    private static final int FUEL_Y           = 58;
    private static final int SATCHEL_Y        = 116;
    private static final int INV_Y            = 127;
    private static final int HOTBAR_Y         = 185;

    private static final int MAT_COL_LEFT     = 18;
    private static final int MAT_COL_RIGHT    = 98;

    private static final int ORE_X    = 24;
    private static final int OUTPUT_X = 80;
    private static final int FUEL_X   = 50;

    private static final int BAR_X = 44;
    private static final int BAR_Y = 44;
    private static final int BAR_W = 32;
    private static final int BAR_H = 6;

    private static final int FLAME_GAP = 4;
    private static final int FLAME_W = 14;
    private static final int FLAME_H = 8;
    private static final int FLAME_X = FUEL_X + 1;
    /**
     * The flame bar sits 4 px below the 16 px fuel slot: 58 + 16 + 4 = 78.
     */
    private static final int FLAME_Y = FUEL_Y + 16 + FLAME_GAP;

    private static final int INST_COL_LEFT  = 110;
    private static final int INST_COL_RIGHT = 216;

    /** Vertical progress (gauge) */
    private static final int GAUGE_W = 12;
    private static final int GAUGE_H = 32;

    private static final int INST_Y_SHIFT = 8;

    private static final int ICON_Y          = COL_LABEL_Y + 10;
    private static final int GAUGE_Y         = ICON_Y + 10;
    private static final int READOUT_Y       = GAUGE_Y + GAUGE_H + 2;
    /** Center X of the thermometer gauge — used to center the readout. */
    private static final int THERMO_CENTER_X = (INST_COL_LEFT + INST_COL_RIGHT) / 2;
    private static final int THERMO_X        = THERMO_CENTER_X - GAUGE_W / 2;

    private static final int DIVIDER_TOP    = RULE_HEAD_Y + 6;
    /**
     * The divider runs from y 24 to y 88, which ends it 28 px above the satchel rule. It sits at x
     * (98 + 110) / 2 = 104.
     */
    private static final int DIVIDER_BOTTOM = SATCHEL_Y - 28;
    private static final int DIVIDER_X      = (MAT_COL_RIGHT + INST_COL_LEFT) / 2;

    /**
     * (224 - 162) / 2 = 31, which centres the 9 × 18 px inventory grid in the panel.
     */
    private static final int INV_X = (IMG_W - 9 * 18) / 2;
    /** Reference temperature (ambient 300 K) used to normalise thermo. */
    private static final int ROOM_K = 300;
    private static final int CAP_K  = 1500;

    // ---- Icon colors ----
    private static final int ICON_COLOR_ORE    = 0xFF6E4A2A;
    private static final int ICON_COLOR_BLOOM  = 0xFFBEBEBE;
    private static final int ICON_COLOR_FUEL   = 0xFFC65A2A;
    private static final int ICON_COLOR_THERMO = 0xFFC65A2A;
    private static final int FLAME_FILL_COLOR = 0xFFE07A2A;

    public BloomeryScreen(BloomeryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Pushes the vanilla title and inventory labels outside the panel so they do not overlap
        // the themed title, which is drawn by hand in extractRenderState.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // Panel chrome and corner brackets.
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // Column-header rule directly under the title.
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // Column headers.
        paintColumnLabel(gfx, theme, MAT_COL_LEFT, MAT_COL_RIGHT,
                "sylenix.menu.bloomery.column.material");
        paintColumnLabel(gfx, theme, INST_COL_LEFT, INST_COL_RIGHT,
                "sylenix.menu.bloomery.column.instruments");

        // Vertical hairline divider between the two diagnostic columns.
        int dividerColor = (theme.mutedColor() & 0x00FFFFFF) | 0x80000000;
        gfx.fill(leftPos + DIVIDER_X, topPos + DIVIDER_TOP,
                leftPos + DIVIDER_X + 1, topPos + DIVIDER_BOTTOM,
                dividerColor);

        // Slot wells.
        theme.paintSlotInset(gfx, leftPos + ORE_X,    topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + OUTPUT_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + FUEL_X,   topPos + FUEL_Y);

        // Glyphs are painted after the wells so they show on top of the insets.
        paintSlotGlyphs(gfx);

        // Three rows at an 18 px pitch start at y 127, 145 and 163. The hotbar at 185 leaves a 4
        // px gap below the last row.
        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // Center instrument row: horizontal smelt progress.
        theme.paintHorizontalProgress(gfx, leftPos + BAR_X, topPos + BAR_Y,
                BAR_W, BAR_H, computeProgressFraction());

        paintFuelFlame(gfx, theme);

        // Right instrument column: vertical gauges.
        paintThermometerIcon(gfx, leftPos + THERMO_X + GAUGE_W / 2 - 2,
                topPos + ICON_Y, ICON_COLOR_THERMO);

        // Normalise 300 K → 0, 1500 K → 1.
        float tempFrac = clamp((menu.temperatureK() - ROOM_K) / (float)(CAP_K - ROOM_K));
        theme.paintVerticalProgress(gfx, leftPos + THERMO_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H, tempFrac);
        Component readout = Component.translatable(
                "sylenix.menu.bloomery.gauge.temperature.readout",
                menu.temperatureK());
        int rw = font.width(readout);
        gfx.text(font, readout,
                leftPos + THERMO_CENTER_X - rw / 2,
                topPos + READOUT_Y, theme.mutedColor(), shadow);

        // Structure column divider with group label between top and bottom.
        Component divider = Component.translatable("sylenix.menu.bloomery.divider");
        int divW = font.width(divider);
        int totalW = imageWidth - 16;
        // Splits the width left over after the label and two 4 px gaps between two rules. A 40 px
        // label gives (208 - 40 - 8) / 2 = 80. The left rule then ends at x 88, the label spans 92
        // to 132, and the right rule starts at x 136.
        int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);

        // Title.
        gfx.text(font, title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        renderStatus(gfx, theme);

        // Drawn after the rules so the text lies over them. The -3 offset roughly centres the
        // glyphs on the rule line.
        gfx.text(font, divider,
                leftPos + (imageWidth - divW) / 2, topPos + SATCHEL_Y - 3,
                theme.mutedColor(), shadow);

        maybeRenderTooltip(gfx, mouseX, mouseY);

        // The panel and widgets are drawn before super, so the slot items that super draws land on
        // top of the wells.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    // ---- Column label ----

    private void paintColumnLabel(GuiGraphicsExtractor gfx, MenuTheme theme,
                                 int colLeft, int colRight, String langKey) {
        boolean shadow = theme.dropShadow();
        Component label = Component.translatable(langKey);
        int w = font.width(label);
        int cx = (colLeft + colRight) / 2;
        gfx.text(font, label,
                leftPos + cx - w / 2, topPos + COL_LABEL_Y,
                theme.mutedColor(), shadow);
    }

    // ---- Fuel flame indicator ----

    private void paintFuelFlame(GuiGraphicsExtractor gfx, MenuTheme theme) {
        int rem = menu.burnTicksRemaining();
        int total = menu.burnTicksTotal();
        int x = leftPos + FLAME_X;
        int y = topPos + FLAME_Y;

        // Frame: filled with the muted chrome color.
        gfx.fill(x, y, x + FLAME_W, y + FLAME_H, theme.mutedColor());

        // When idle, the empty frame stays visible and only the fill is skipped. This guard also
        // keeps the division below from dividing by zero.
        if (rem <= 0 || total <= 0) return;

        float frac = clamp((float) rem / (float) total);
        // The inner width is 12 px. At least 1 px shows while any burn remains. For example, 50 /
        // 200 gives 3 px, and 1 / 1000 truncates to 0 but is raised to 1.
        int fillW = Math.max(1, (int)((FLAME_W - 2) * frac));
        // The flame itself: warm orange — not in MenuTheme tokens, hardcoded
        // because flame tint is "fire colour" rather than theme branding.
        gfx.fill(x + 1, y + 1,
                x + 1 + fillW, y + FLAME_H - 1,
                FLAME_FILL_COLOR);
    }

    // ---- Slot semantic glyphs (hide on filled) ----

    /**
     * Paint a small pictogram in each semantic slot (ore/fuel/output) while
     * it is empty. The real item stack replaces it as soon as one lands.
     */
    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        // Ore glyph — a small stepped lump. Shown only when ore slot empty.
        if (menu.slots.get(1).getItem().isEmpty()) {
            // The +2 offset centres each 12 × 12 glyph inside the 16 × 16 slot.
            paintOreLumpGlyph(gfx, leftPos + ORE_X + 2, topPos + SLOT_ROW_Y + 2);
        }
        // Fuel glyph — flame icon. Shown only when fuel slot empty.
        if (menu.slots.get(0).getItem().isEmpty()) {
            paintFuelGlyph(gfx, leftPos + FUEL_X + 2, topPos + FUEL_Y + 2);
        }
        // Bloom glyph — accreting mass silhouette. Shown only when output empty.
        if (menu.slots.get(2).getItem().isEmpty()) {
            paintBloomGlyph(gfx, leftPos + OUTPUT_X + 2, topPos + SLOT_ROW_Y + 2);
        }
    }

    /** Rough ore-lump pictogram in a 12×12 region. */
    private static void paintOreLumpGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        // Stair-stepped silhouette — 3 overlapping rows widening toward the
        // bottom. Drawn with rectangles to stay blocky.
        gfx.fill(x + 4, y + 6, x + 8, y + 8, ICON_COLOR_ORE);
        gfx.fill(x + 3, y + 7, x + 9, y + 9, ICON_COLOR_ORE);
        gfx.fill(x + 2, y + 8, x + 10, y + 10, ICON_COLOR_ORE);
    }

    /** Small flame pictogram — teardrop drawn in 12×12. */
    private static void paintFuelGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 5, y + 2, x + 7, y + 4, ICON_COLOR_FUEL);
        gfx.fill(x + 4, y + 4, x + 8, y + 6, ICON_COLOR_FUEL);
        gfx.fill(x + 3, y + 6, x + 9, y + 9, ICON_COLOR_FUEL);
        gfx.fill(x + 2, y + 9, x + 10, y + 11, ICON_COLOR_FUEL);
    }

    /** Bloom silhouette — rounded mass. */
    private static void paintBloomGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 3, y + 4, x + 9, y + 9, ICON_COLOR_BLOOM);
        gfx.fill(x + 4, y + 3, x + 8, y + 4, ICON_COLOR_BLOOM);
        gfx.fill(x + 2, y + 8, x + 10, y + 10, ICON_COLOR_BLOOM);
    }

    // ---- Gauge icons (pixel-art silhouettes) ----

    /** Thermometer bulb + mercury column. */
    private static void paintThermometerIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 1, y, x + 3, y + 4, color);
        // Bulb
        gfx.fill(x, y + 4, x + 4, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 3, y + 7, color);
    }


    // ---- Status fragment rendered top-right ----

    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();

        int t = menu.temperatureK();
        boolean bellows = menu.bellowsActive();
        int progress = menu.progressTicks();
        int total = menu.progressTotal();

        Component label;
        int dotColor;
        // Order matters because the first match wins. Without bellows the status is always "no
        // bellows", even when the bloomery is hot or mid-smelt.
        if (!bellows) {
            label    = Component.translatable("sylenix.menu.bloomery.status.no_bellows");
            dotColor = theme.mutedColor();
        } else if (total > 0 && progress > 0 && progress < total) {
            label    = Component.translatable("sylenix.menu.bloomery.status.smelting", t);
            dotColor = 0xFFB85A2A;
        } else if (t >= 1100) {
            label    = Component.translatable("sylenix.menu.bloomery.status.hot", t);
            dotColor = theme.accentColor();
        } else if (t > ROOM_K) {
            label    = Component.translatable("sylenix.menu.bloomery.status.heating", t);
            dotColor = 0xFFB89A4A;
        } else {
            label    = Component.translatable("sylenix.menu.bloomery.status.cold");
            dotColor = theme.mutedColor();
        }

        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX  = rightX - labelW;
        // The 3 px dot plus a 4 px gap sits left of the text.
        int dotX   = textX - 7;
        // The dot spans rows 9 to 11, which places it inside the text line drawn at topPos + 7.
        int dotY   = topPos + 6 + 3;
        // 3×3 status dot. Vanilla GuiGraphicsExtractor has no circle primitive;
        // a rectangle at this size reads as a disc. The dot's semantic color
        // is the primary status signal.
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);

        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    // ---- Tooltips ----

    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Only one tooltip shows per frame. Each branch returns after its first match, so the
        // gauge takes priority over the flame and the flame over the slot hints.
        if (hoveringRect(mouseX, mouseY, THERMO_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            renderThermoTooltip(gfx, mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, FLAME_X, FLAME_Y, FLAME_W, FLAME_H)) {
            int rem = menu.burnTicksRemaining();
            int total = menu.burnTicksTotal();
            Component line = rem > 0 && total > 0
                    ? Component.translatable(
                            "sylenix.menu.bloomery.fuel_tooltip.burning", rem, total)
                    : Component.translatable("sylenix.menu.bloomery.fuel_tooltip.idle");
            gfx.setTooltipForNextFrame(font, line, mouseX, mouseY);
            return;
        }
        // Empty-slot hints: tell the player what the slot is for. Only fires
        // over-slot when the slot is actually empty, so filled slots don't
        // show the hint (vanilla shows item tooltips natively).
        if (hoveringRect(mouseX, mouseY, FUEL_X, FUEL_Y, 16, 16)
                && menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.bloomery.slot_hint.fuel"),
                    mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, ORE_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.bloomery.slot_hint.ore"),
                    mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, OUTPUT_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(2).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable("sylenix.menu.bloomery.slot_hint.output"),
                    mouseX, mouseY);
        }
    }

    private void renderThermoTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        int t = menu.temperatureK();
        int req = menu.requiredTemperatureK();
        List<FormattedCharSequence> lines =
                new ArrayList<>(3);
        lines.add(Component.translatable(
                "sylenix.menu.bloomery.thermo_tooltip.current", t)
                .getVisualOrderText());
        // A required temperature of 0 or less means no target is shown. In that case the tooltip
        // has only the current-temperature line.
        if (req > 0) {
            lines.add(Component.translatable(
                    "sylenix.menu.bloomery.thermo_tooltip.required", req)
                    .getVisualOrderText());
            if (t < req) {
                lines.add(Component.translatable(
                        "sylenix.menu.bloomery.thermo_tooltip.under_temp")
                        .getVisualOrderText());
            }
        }
        gfx.setTooltipForNextFrame(font, lines, mouseX, mouseY);
    }

    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x;
        int sy = topPos + y;
        // The rectangle is half-open: the right and bottom edges are excluded. x and y are
        // relative to the panel.
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    private float computeProgressFraction() {
        int total = menu.progressTotal();
        // Without this guard a zero total would produce NaN or infinity, and clamp does not filter
        // NaN.
        if (total <= 0) return 0f;
        return clamp((float) menu.progressTicks() / (float) total);
    }

    private static float clamp(float v) {
        // A NaN input is returned unchanged, so callers must avoid zero divisors themselves.
        return Math.max(0f, Math.min(1f, v));
    }
}
