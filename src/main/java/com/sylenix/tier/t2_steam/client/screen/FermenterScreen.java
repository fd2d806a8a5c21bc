/*
 * Paints the fermenter's container screen each frame from the current menu theme. It draws the
 * panel and the column headers, the two item slots with placeholder glyphs while they are empty,
 * the player inventory grid, two fluid gauges with icons and mB readouts, a progress bar, a
 * labelled divider rule and a status line. Every changing value is read from the menu (water,
 * mash, status, progress ticks and total) or from its first two slots, so the screen keeps only
 * layout constants. All positions are panel-relative and are offset by leftPos and topPos at draw
 * time. The tooltip hit tests use the same constants, so painting and hovering must stay in step
 * when anything moves.
 */
package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.FermenterMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Tier 2 Mash Fermenter screen:
 * <ul>
 *   <li><b>Material column (18-150)</b>: item slots stacked vertically
 *       — sugar at (24, 28), yeast at (24, 50) — and the water gauge at x=70.</li>
 *   <li><b>Fluids column (156-240)</b>: mash gauge at x=192.</li>
 *   <li>Each gauge has its typed icon above the top border and a numeric mB
 *       readout below the bottom border.</li>
 *   <li>Vertical divider line between the two columns at x=153.</li>
 * </ul>
 */
public class FermenterScreen extends AbstractContainerScreen<FermenterMenu> {

    /**
     * Panel size handed to the superclass. The hotbar row starts at y 165, which leaves room for a
     * slot row inside the 186 px height.
     */
    private static final int IMG_W = 248;
    private static final int IMG_H = 186;

    /**
     * The title is drawn here by extractRenderState itself, because the constructor moves the
     * default labels out of view.
     */
    private static final int TITLE_Y = 6;

    /** Column rule y. Sits immediately under the title with a small gap. */
    private static final int RULE_HEAD_Y = 18;
    /** Column header label y (under rule, above slot 1st row). */
    private static final int COL_LABEL_Y = 22;

    /**
     * Column ranges in panel coords:
     *   Material: left=18, right=150
     *   Fluids:   left=156, right=240
     */
    private static final int MAT_COL_LEFT = 18;
    /**
     * The column bounds only feed header centring: the material label centres on (18 + 150) / 2 =
     * 84 and the fluids label on (156 + 240) / 2 = 198.
     */
    private static final int MAT_COL_RIGHT = 150;
    /**
     * Sugar slot top-left in panel coords (24, 28).
     * Yeast is 22 px lower.
     */
    private static final int SUGAR_X = 24, SUGAR_Y = 28;
    /**
     * Yeast sits 22 px below sugar (50 - 28), and both share x 24.
     */
    private static final int YEAST_X = 24, YEAST_Y = 50;

    private static final int FLU_COL_LEFT = 156;
    private static final int FLU_COL_RIGHT = 240;

    /** Divider at panel x=153. Spans the column-header region. */
    private static final int DIVIDER_X = 153, DIVIDER_TOP = 24, DIVIDER_BOTTOM = 80;

    /**
     * A 32 px gauge that starts at y 42 ends at 74, so the readout at y 76 sits 2 px below it.
     */
    private static final int GAUGE_W = 12, GAUGE_H = 32;
    /** Gauge icon row and gauge top, in panel y. */
    private static final int ICON_Y = 32, GAUGE_Y = 42;
    private static final int READOUT_Y = 76;

    /** Water gauge panel x: 70..82. */
    private static final int WATER_GAUGE_X = 70;
    /** Mash gauge panel x: 192..204. */
    private static final int MASH_GAUGE_X = 192;

    /**
     * The bar spans x 24 to 142, inside the material column's right bound of 150.
     */
    private static final int PROG_X = 24, PROG_Y = 86, PROG_W = 118, PROG_H = 5;

    /** Player inventory left edge in panel x (nine 18 px columns). */
    private static final int INV_X = 43;
    /** Divider label at panel y=96, player inventory at panel y=107. */
    private static final int SATCHEL_Y = 96;
    /**
     * The three inventory rows start at y 107, 125 and 143, and the third ends near 161 before the
     * hotbar at 165.
     */
    private static final int INV_Y = 107;
    private static final int HOTBAR_Y = 165;

    /**
     * Colours are ARGB with full alpha.
     */
    private static final int ICON_COLOR_WATER = 0xFF4A82B8;
    private static final int ICON_COLOR_MASH = 0xFF8B6F47;
    private static final int ICON_COLOR_SUGAR = 0xFFEFEFE0;
    private static final int ICON_COLOR_JAR = 0xFF8A7A5A;
    private static final int ICON_COLOR_YEAST = 0xFFD8C878;

    public FermenterScreen(FermenterMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Moving the default title and inventory labels to y -1000 keeps them out of view, so only
        // the themed title drawn in extractRenderState shows.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // The theme is fetched every frame, so a theme switch shows on the next frame.
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        theme.paintCornerBrackets(gfx, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        // The rule is imageWidth - 16 = 232 px wide starting at x 8, which leaves 8 px margins on
        // both sides.
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + RULE_HEAD_Y, this.imageWidth - 16);

        // Column headers above slot/gauge band.
        paintColumnLabel(gfx, theme, MAT_COL_LEFT, MAT_COL_RIGHT, "sylenix.menu.fermenter.column.material");
        paintColumnLabel(gfx, theme, FLU_COL_LEFT, FLU_COL_RIGHT, "sylenix.menu.fermenter.column.fluids");

        // Vertical divider before the fluids column.
        int dividerColor = (theme.mutedColor() & 0xFFFFFF) | 0x80000000;
        // Keeps the muted colour's RGB but forces alpha to 0x80 for a half-transparent line. The
        // line is one px wide at x 153 and runs from y 24 to 80.
        gfx.fill(this.leftPos + DIVIDER_X, this.topPos + DIVIDER_TOP,
                this.leftPos + DIVIDER_X + 1, this.topPos + DIVIDER_BOTTOM, dividerColor);

        // Sugar / yeast paper-doll slots.
        theme.paintSlotInset(gfx, this.leftPos + SUGAR_X, this.topPos + SUGAR_Y);
        theme.paintSlotInset(gfx, this.leftPos + YEAST_X, this.topPos + YEAST_Y);
        // Glyphs are painted after the insets so they sit on top of them.
        paintSlotGlyphs(gfx);

        // Player inventory below the divider.
        for (int row = 0; row < 3; row++) {
            // Rows and columns step 18 px, one slot pitch.
            int y = this.topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, this.leftPos + INV_X + col * 18, y);
            }
        }
        // The hotbar is a single nine-slot row at y 165.
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, this.leftPos + INV_X + col * 18, this.topPos + HOTBAR_Y);
        }

        // Type icons above each gauge (centered on the 12 px gauge column).
        paintWaterDropIcon(gfx, this.leftPos + WATER_GAUGE_X + 6 - 2, this.topPos + ICON_Y, ICON_COLOR_WATER);
        // Each icon x is the gauge x plus 6 (the gauge centre) minus 2 (the droplet's middle
        // column). For water that is 70 + 4 = 74, so the 5 px droplet covers 74 to 78, centred on
        // 76.
        paintWaterDropIcon(gfx, this.leftPos + MASH_GAUGE_X + 6 - 2, this.topPos + ICON_Y, ICON_COLOR_MASH);

        // Gauges.
        theme.paintVerticalProgress(gfx, this.leftPos + WATER_GAUGE_X, this.topPos + GAUGE_Y,
                GAUGE_W, GAUGE_H,
                fillFraction(this.menu.waterMb(), 4000));
        // Both gauges measure against a fixed 4000 mB. For example, 1000 mB of mash fills 0.25 of
        // the gauge height.
        theme.paintVerticalProgress(gfx, this.leftPos + MASH_GAUGE_X, this.topPos + GAUGE_Y,
                GAUGE_W, GAUGE_H,
                fillFraction(this.menu.mashOutMb(), 4000));

        // Numeric readouts under each gauge.
        paintGaugeReadout(gfx, theme, shadow, WATER_GAUGE_X,
                "sylenix.menu.fermenter.gauge.water.readout", this.menu.waterMb());
        // The raw mB amount is passed as the translation argument.
        paintGaugeReadout(gfx, theme, shadow, MASH_GAUGE_X,
                "sylenix.menu.fermenter.gauge.mash.readout", this.menu.mashOutMb());

        // Bottom progress bar.
        theme.paintHorizontalProgress(gfx, this.leftPos + PROG_X, this.topPos + PROG_Y,
                PROG_W, PROG_H, computeProgressFraction());

        // Divider label with horizontal rule lines flanking it.
        Component divider = Component.translatable("sylenix.menu.fermenter.divider");
        // The label is centred and flanked by two equal rules with 4 px gaps. With a 40 px label,
        // eachRule is (232 - 40 - 8) / 2 = 92, the left rule spans 8 to 100, the label spans 104
        // to 144 and the right rule starts at 248 - 8 - 92 = 148. For odd widths the integer
        // division drops a pixel.
        int divW = this.font.width(divider);
        int totalW = this.imageWidth - 16;
        int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, this.leftPos + 8, this.topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, this.leftPos + this.imageWidth - 8 - eachRule, this.topPos + SATCHEL_Y, eachRule);
        // Raising the text 3 px centres the glyphs vertically on the rule line.
        gfx.text(this.font, divider,
                this.leftPos + (this.imageWidth - divW) / 2,
                this.topPos + SATCHEL_Y - 3, theme.mutedColor(), shadow);

        // Title + status.
        gfx.text(this.font, this.title, this.leftPos + 8, this.topPos + TITLE_Y,
                theme.titleColor(), shadow);
        // The status is right-aligned on the title row.
        renderStatus(gfx, theme);

        // The tooltip is queued before the superclass call, and the superclass runs last after all
        // custom painting.
        maybeRenderTooltip(gfx, mouseX, mouseY);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Centres the label on the column midpoint. The label's x is cx - w / 2, and all labels share
     * the y of COL_LABEL_Y.
     */
    private void paintColumnLabel(GuiGraphicsExtractor gfx, MenuTheme theme, int colLeft, int colRight, String langKey) {
        boolean shadow = theme.dropShadow();
        Component label = Component.translatable(langKey);
        int w = this.font.width(label);
        int cx = (colLeft + colRight) / 2;
        gfx.text(this.font, label, this.leftPos + cx - w / 2, this.topPos + COL_LABEL_Y,
                theme.mutedColor(), shadow);
    }

    /**
     * Centres the readout on the gauge's middle column (gaugeX + 6), the same centre the icons
     * use.
     */
    private void paintGaugeReadout(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow, int gaugeX, String langKey, int amountMb) {
        Component readout = Component.translatable(langKey, amountMb);
        int w = this.font.width(readout);
        gfx.text(this.font, readout, this.leftPos + gaugeX + 6 - w / 2, this.topPos + READOUT_Y,
                theme.mutedColor(), shadow);
    }

    /**
     * Menu slots 0 and 1 are treated as the sugar and yeast slots. A glyph appears only while its
     * slot is empty and is inset 2 px inside the slot.
     */
    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        if (this.menu.slots.get(0).getItem().isEmpty()) {
            paintSugarPileGlyph(gfx, this.leftPos + SUGAR_X + 2, this.topPos + SUGAR_Y + 2);
        }
        if (this.menu.slots.get(1).getItem().isEmpty()) {
            paintYeastJarGlyph(gfx, this.leftPos + YEAST_X + 2, this.topPos + YEAST_Y + 2);
        }
    }

    /**
     * Four stacked bands grow wider going down (2, 4, 6 and 8 px), which forms a pile shape.
     */
    private static void paintSugarPileGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 5, y + 4, x + 7,  y + 5,  ICON_COLOR_SUGAR);
        gfx.fill(x + 4, y + 5, x + 8,  y + 7,  ICON_COLOR_SUGAR);
        gfx.fill(x + 3, y + 7, x + 9,  y + 9,  ICON_COLOR_SUGAR);
        gfx.fill(x + 2, y + 9, x + 10, y + 10, ICON_COLOR_SUGAR);
    }

    /**
     * A 4 px lid row sits at y + 2, over a 6 by 6 body from y + 4 to y + 10. A 4 by 3 fill in the
     * yeast colour is overlaid on the body.
     */
    private static void paintYeastJarGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 4, y + 2, x + 8,  y + 3,  ICON_COLOR_JAR);
        gfx.fill(x + 3, y + 4, x + 9,  y + 10, ICON_COLOR_JAR);
        gfx.fill(x + 4, y + 6, x + 8,  y + 9,  ICON_COLOR_YEAST);
    }

    /** Droplet pictograph for the fluid gauges (water / mash). */
    private static void paintWaterDropIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        // The droplet is 5 px wide and 7 px tall, made of bands 1, 3, 5 and 3 px wide.
        gfx.fill(x + 2, y,     x + 3, y + 2, color);
        gfx.fill(x + 1, y + 2, x + 4, y + 4, color);
        gfx.fill(x,     y + 4, x + 5, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 4, y + 7, color);
    }

    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        Component label;
        int dotColor;
        // Codes are checked in the order 3, 1, 2, so code 3 wins over the others. With no such
        // code, the status is fermenting only while progressTotal is above 0 and ticks are below
        // it. With total 200 and ticks 200 it shows idle.
        int statusCode = this.menu.status();

        if (statusCode == 3) {
            label = Component.translatable("sylenix.menu.fermenter.status.needs_research");
            dotColor = 0xFFB04A4A;
        } else if (statusCode == 1) {
            label = Component.translatable("sylenix.menu.fermenter.status.requires_water");
            dotColor = 0xFFB04A4A;
        } else if (statusCode == 2) {
            label = Component.translatable("sylenix.menu.fermenter.status.output_full");
            dotColor = 0xFFC65A2A;
        } else if (this.menu.progressTotal() > 0 && this.menu.progressTicks() < this.menu.progressTotal()) {
            label = Component.translatable("sylenix.menu.fermenter.status.fermenting");
            dotColor = 0xFF6CB85A;
        } else {
            label = Component.translatable("sylenix.menu.fermenter.status.idle");
            dotColor = theme.mutedColor();
        }

        // The text ends 8 px in from the right edge. The 3 px dot starts 7 px left of the text,
        // which leaves a 4 px gap, and dotY topPos + 9 lines it up with the text drawn at topPos +
        // 7.
        int labelW = this.font.width(label);
        int rightX = this.leftPos + this.imageWidth - 8;
        int textX = rightX - labelW;
        int dotX = textX - 7;
        int dotY = this.topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);

        gfx.text(this.font, label, textX, this.topPos + 7, theme.mutedColor(), shadow);
    }

    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // The first matching area queues its tooltip and returns, so at most one tooltip is set
        // per frame. Slot hints appear only while the slot is empty.
        if (hovering(mouseX, mouseY, SUGAR_X, SUGAR_Y) && this.menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.fermenter.slot_hint.sugar"),
                    mouseX, mouseY);
            return;
        }
        if (hovering(mouseX, mouseY, YEAST_X, YEAST_Y) && this.menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.fermenter.slot_hint.yeast"),
                    mouseX, mouseY);
            return;
        }
        // Gauge tooltips always show the current amount with the fixed 4000 mB capacity.
        if (hoveringRect(mouseX, mouseY, WATER_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.fermenter.gauge.water",
                            this.menu.waterMb(), 4000),
                    mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, MASH_GAUGE_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.fermenter.gauge.mash",
                            this.menu.mashOutMb(), 4000),
                    mouseX, mouseY);
        }
    }

    /**
     * A slot's hit box is the 16 by 16 area from its top-left corner.
     */
    private boolean hovering(int mouseX, int mouseY, int slotX, int slotY) {
        return hoveringRect(mouseX, mouseY, slotX, slotY, 16, 16);
    }

    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = this.leftPos + x;
        int sy = this.topPos + y;
        // Bounds are half-open, so a mouse exactly at sx + w or sy + h is outside.
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    private static float fillFraction(int amount, int capacity) {
        // A capacity of zero or less returns 0 and avoids a division by zero. The result is
        // clamped to 0..1, so 5000 of 4000 draws full and a negative amount draws empty.
        if (capacity <= 0) return 0f;
        return Math.max(0f, Math.min(1f, amount / (float) capacity));
    }

    private float computeProgressFraction() {
        int total = this.menu.progressTotal();
        // A total of zero or less shows an empty bar. Otherwise the bar is ticks over total,
        // clamped to 0..1; for example, 50 of 200 gives 0.25.
        if (total <= 0) return 0f;
        return Math.min(1f, Math.max(0f, this.menu.progressTicks() / (float) total));
    }
}
