package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.RotationalLoadReadout;
import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.CrucibleMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Client screen for the Crucible.
 *
 * <p>The panel body is painted via {@link MenuTheme#paintPanel},
 * {@link MenuTheme#paintCornerBrackets} draws the corner brackets,
 * {@link MenuTheme#paintRule} separates the title from the columns, and
 * {@link MenuTheme#paintSlotInset} insets every slot. All text uses
 * {@link MenuTheme#dropShadow()}.
 *
 * <h3>Layout</h3>
 * <ul>
 *   <li><b>y=6</b> — title (left) and status (right-anchored).</li>
 *   <li><b>y=18</b> — full-width horizontal rule.</li>
 *   <li><b>y=22</b> — column labels: "MATERIAL" (x=18..146) and
 *       "INSTRUMENTS" (x=158..252).</li>
 *   <li><b>y=24..76</b> — vertical divider between columns at x=152.</li>
 *   <li><b>y=34</b> — slot row: input slots at x=32, x=50, x=68, output slot at x=116.</li>
 *   <li><b>y=44</b> — horizontal progress bar (24&times;6, x=88).</li>
 *   <li><b>y=58</b> — rotational load readout (x=22, 120 wide).</li>
 *   <li><b>y=42</b> — temperature gauge (12&times;32, x=199) with thermometer icon at
 *       y=32; Kelvin readout at y=76.</li>
 *   <li><b>y=116</b> — labeled inventory divider.</li>
 *   <li><b>y=127, y=185</b> — standard 9-col player-inventory grid and hotbar.</li>
 * </ul>
 *
 * <p>{@link #titleLabelY} and {@link #inventoryLabelY} sit off the panel so
 * vanilla's default labels do not paint over the custom layout.
 */
public class CrucibleScreen extends AbstractContainerScreen<CrucibleMenu> {

    // ---- Layout constants ----
    // Two columns: MATERIAL (left, x=18..146) and INSTRUMENTS (right,
    // x=158..252) with a 1px vertical divider at x=152 spanning y=24..76.
    private static final int IMG_W = 260;
    /**
     * The hotbar row at y=185 plus one 18 px slot ends at 203, which fits inside this height.
     */
    private static final int IMG_H = 206;

    private static final int RULE_HEAD_Y   = 18;
    private static final int COL_LABEL_Y   = 22;

    private static final int SLOT_ROW_Y    = 34;
    private static final int SATCHEL_Y     = 116;
    private static final int INV_Y         = 127;
    private static final int HOTBAR_Y      = 185;

    // Material column (left): 3 input slots + output slot.
    private static final int MAT_COL_LEFT  = 18;
    private static final int MAT_COL_RIGHT = 146;
    private static final int INPUT_A_X     = 32;
    private static final int INPUT_B_X     = 50;
    private static final int INPUT_C_X     = 68;
    private static final int BAR_X         = 88;
    private static final int BAR_Y         = 44;
    private static final int BAR_W         = 24;
    private static final int BAR_H         = 6;
    private static final int OUTPUT_X      = 116;

    // Instruments column (right): thermometer (display-only).
    private static final int INST_COL_LEFT  = 158;
    private static final int INST_COL_RIGHT = 252;
    private static final int GAUGE_W       = 12;
    private static final int GAUGE_H       = 32;
    private static final int INST_Y_SHIFT  = 8;
    private static final int ICON_Y        = 32;
    private static final int GAUGE_Y       = 42;
    private static final int READOUT_Y     = 76;

    /**
     * The centre x places the thermometer icon and centres the Kelvin readout. THERMO_X derives
     * the left edge back from it, so the gauge and its tooltip hit box stay aligned.
     */
    private static final int THERMO_CENTER_X = 199 + GAUGE_W / 2;       // 205
    private static final int THERMO_X        = THERMO_CENTER_X - GAUGE_W / 2; // 199

    /**
     * 18 + 6 = 24, so the divider starts just below the header rule.
     */
    private static final int DIVIDER_TOP    = RULE_HEAD_Y + 6;
    private static final int DIVIDER_BOTTOM = 76;
    private static final int DIVIDER_X      = 152;

    /**
     * (260 - 9 * 18) / 2 = 49, which centres the nine 18 px inventory columns in the panel.
     */
    private static final int INV_X         = (IMG_W - 9 * 18) / 2;

    // Temperature gauge range in Kelvin.
    private static final int ROOM_K        = 300;
    /**
     * The gauge spans 300..1500 K. The fraction is (T - 300) / 1200, so 900 K fills half the
     * gauge.
     */
    private static final int CAP_K         = ROOM_K + 1200;

    private static final int ICON_COLOR_TIN     = 0xFFB8B0A0;
    private static final int ICON_COLOR_COPPER  = 0xFFB87333;
    private static final int ICON_COLOR_CARBON  = 0xFF2A2A2A;
    private static final int ICON_COLOR_ALLOY   = 0xFFE0B870;
    private static final int ICON_COLOR_THERMO  = 0xFFC65A2A;

    public CrucibleScreen(final CrucibleMenu menu, final Inventory inv, final Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Both offsets are relative to the panel, so vanilla's default labels land far outside the
        // custom layout.
        titleLabelY     = -1000;
        inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor gfx, final int mouseX, final int mouseY, final float partialTick) {
        final MenuTheme theme = MenuThemes.current();
        final boolean shadow = theme.dropShadow();

        // ---- Panel body, corner brackets, header rule ----
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // ---- Column labels ----
        paintColumnLabel(gfx, theme, MAT_COL_LEFT, MAT_COL_RIGHT, "sylenix.menu.crucible.column.material");
        paintColumnLabel(gfx, theme, INST_COL_LEFT, INST_COL_RIGHT, "sylenix.menu.crucible.column.instruments");

        // ---- Vertical divider between columns ----
        final int dividerColor = (theme.mutedColor() & 0x00FFFFFF) | 0x80000000;
        gfx.fill(leftPos + DIVIDER_X, topPos + DIVIDER_TOP,
                 leftPos + DIVIDER_X + 1, topPos + DIVIDER_BOTTOM, dividerColor);

        // ---- Slots — painted as insets ----
        // Material column: 3 inputs + output share slot row.
        theme.paintSlotInset(gfx, leftPos + INPUT_A_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + INPUT_B_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + INPUT_C_X, topPos + SLOT_ROW_Y);
        theme.paintSlotInset(gfx, leftPos + OUTPUT_X,  topPos + SLOT_ROW_Y);

        // Slot empty-state glyphs.
        paintSlotGlyphs(gfx);

        // Player inventory + hotbar.
        for (int row = 0; row < 3; row++) {
            // Rows and columns step by 18 px, one vanilla slot pitch.
            final int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // ---- Progress bar between inputs and output ----
        theme.paintHorizontalProgress(gfx, leftPos + BAR_X, topPos + BAR_Y,
                BAR_W, BAR_H, computeProgressFraction());

        // ---- Rotational readout under the material slots ----
        RotationalLoadReadout.draw(gfx, theme, this.font,
                leftPos + MAT_COL_LEFT + 4, topPos + ICON_Y + 26,
                MAT_COL_RIGHT - MAT_COL_LEFT - 8,
                0, 0,
                menu.wear(), menu.wearMax());

        // ---- Instrument column — temperature gauge (display-only) + k readout ----
        paintThermometerIcon(gfx, leftPos + THERMO_CENTER_X - 2, topPos + ICON_Y, ICON_COLOR_THERMO);
        // The float cast keeps the division fractional. Temperatures below 300 K go negative and
        // above 1500 K exceed 1, and clamp pins both cases.
        final float tempFrac = clamp((menu.temperatureK() - ROOM_K) / (float) (CAP_K - ROOM_K));
        theme.paintVerticalProgress(gfx, leftPos + THERMO_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H, tempFrac);

        // Kelvin readout, centred under the gauge in the muted colour.
        final Component readout = Component.translatable(
                "sylenix.menu.crucible.gauge.temperature.readout", menu.temperatureK());
        final int rw = font.width(readout);
        // Subtracts half the text width so the readout centres on THERMO_CENTER_X; odd widths
        // round toward the left.
        gfx.text(font, readout, leftPos + THERMO_CENTER_X - rw / 2, topPos + READOUT_Y,
                theme.mutedColor(), shadow);

        // ---- Labeled divider — INVENTORY ----
        final Component divider = Component.translatable("sylenix.menu.crucible.divider");
        final int divW = font.width(divider);
        final int totalW = imageWidth - 16;
        // Leaves a 4 px gap on each side of the label. With a 60 px label, (244 - 60 - 8) / 2 = 88
        // px per rule.
        final int eachRule = (totalW - divW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        // Starts the right rule so that it ends 8 px from the panel's right edge, mirroring the
        // left rule.
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);

        // ---- Title + right-anchored status ----
        gfx.text(this.font, this.title, leftPos + 8, topPos + 6,
                theme.titleColor(), shadow);
        renderStatus(gfx, theme);

        // Divider label, centred in the gap between the two rules.
        gfx.text(this.font, divider, leftPos + (imageWidth - divW) / 2,
                topPos + SATCHEL_Y - 3, theme.mutedColor(), shadow);

        // Tooltip pass.
        maybeRenderTooltip(gfx, mouseX, mouseY);

        // Runs last so the vanilla pass draws slot items and hover effects over the custom
        // background and glyphs.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void paintColumnLabel(final GuiGraphicsExtractor gfx, final MenuTheme theme,
                                  final int colLeft, final int colRight, final String langKey) {
        final boolean shadow = theme.dropShadow();
        final Component label = Component.translatable(langKey);
        final int w = font.width(label);
        // Integer midpoint of the column: (18 + 146) / 2 = 82 and (158 + 252) / 2 = 205. The right
        // one matches THERMO_CENTER_X.
        final int cx = (colLeft + colRight) / 2;
        gfx.text(font, label, leftPos + cx - w / 2, topPos + COL_LABEL_Y,
                theme.mutedColor(), shadow);
    }

    /**
     * Paints glyph-style icons inside empty slots. Real items
     * displace the glyph when present.
     */
    private void paintSlotGlyphs(final GuiGraphicsExtractor gfx) {
        // Slot indexing: 0..2 = inputs, 3 = output.
        if (menu.slots.get(0).getItem().isEmpty()) {
            // Glyphs are offset 2 px into the slot inset and drawn only while the slot is empty,
            // so an item replaces them.
            paintIngredientGlyph(gfx, leftPos + INPUT_A_X + 2, topPos + SLOT_ROW_Y + 2, ICON_COLOR_TIN);
        }
        if (menu.slots.get(1).getItem().isEmpty()) {
            paintIngredientGlyph(gfx, leftPos + INPUT_B_X + 2, topPos + SLOT_ROW_Y + 2, ICON_COLOR_COPPER);
        }
        if (menu.slots.get(2).getItem().isEmpty()) {
            paintIngredientGlyph(gfx, leftPos + INPUT_C_X + 2, topPos + SLOT_ROW_Y + 2, ICON_COLOR_CARBON);
        }
        if (menu.slots.get(3).getItem().isEmpty()) {
            paintAlloyIngotGlyph(gfx, leftPos + OUTPUT_X + 2, topPos + SLOT_ROW_Y + 2);
        }
    }

    private static void paintIngredientGlyph(final GuiGraphicsExtractor gfx, final int x, final int y, final int color) {
        // Three stacked fills 4, 6 and 8 px wide form a small heap that widens downward.
        gfx.fill(x + 4, y + 6, x + 8, y + 8, color);
        gfx.fill(x + 3, y + 7, x + 9, y + 9, color);
        gfx.fill(x + 2, y + 8, x + 10, y + 10, color);
    }

    private static void paintAlloyIngotGlyph(final GuiGraphicsExtractor gfx, final int x, final int y) {
        gfx.fill(x + 2, y + 5, x + 10, y + 8, ICON_COLOR_ALLOY);
        gfx.fill(x + 3, y + 4, x + 9, y + 5, ICON_COLOR_ALLOY);
        gfx.fill(x + 3, y + 8, x + 9, y + 9, ICON_COLOR_ALLOY);
        // A lighter fill over the ingot body adds a highlight.
        gfx.fill(x + 4, y + 6, x + 8, y + 7, 0xFFF5D49C);
    }

    private static void paintThermometerIcon(final GuiGraphicsExtractor gfx, final int x, final int y, final int color) {
        gfx.fill(x + 1, y, x + 3, y + 4, color);
        gfx.fill(x, y + 4, x + 4, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 3, y + 7, color);
    }

    /**
     * Top-right status line, right-anchored, with a 3&times;3 px dot to the
     * left of the label coloured by state.
     */
    private void renderStatus(final GuiGraphicsExtractor gfx, final MenuTheme theme) {
        final boolean shadow = theme.dropShadow();
        final int progress = menu.progressTicks();
        final int total    = menu.progressTotal();
        final int tempK    = menu.temperatureK();
        final int suReq    = menu.suRequired();

        final Component label;
        final int dotColor;
        // Order sets precedence. Research outranks everything, then missing recipe, then running;
        // only then does temperature choose warming or idle.
        if (menu.needsResearch()) {
            label = Component.translatable("sylenix.menu.crucible.status.needs_research");
            dotColor = 0xFFB04A4A;
        } else if (suReq == 0) {
            label = Component.translatable("sylenix.menu.crucible.status.no_recipe");
            dotColor = 0xFFB89A4A;
        } else if (total > 0 && progress > 0 && progress < total) {
            label = Component.translatable("sylenix.menu.crucible.status.running", tempK);
            dotColor = 0xFFC65A2A;
        } else if (tempK < 1300) {
            label = Component.translatable("sylenix.menu.crucible.status.warming", tempK);
            dotColor = 0xFFB89A4A;
        } else {
            label = Component.translatable("sylenix.menu.crucible.status.idle");
            dotColor = theme.accentColor();
        }

        // Right-anchored.
        final int labelW = font.width(label);
        final int rightX = leftPos + imageWidth - 8;
        final int textX  = rightX - labelW;
        // Leaves a 3 px dot plus a 4 px gap before the label text.
        final int dotX   = textX - 7;
        final int dotY   = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);

        gfx.text(this.font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    private void maybeRenderTooltip(final GuiGraphicsExtractor gfx, final int mouseX, final int mouseY) {
        // Thermometer (display-only).
        if (hoveringRect(mouseX, mouseY, THERMO_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.crucible.gauge.temperature", menu.temperatureK()),
                    mouseX, mouseY);
            return;
        }
        // Slot hints for empty slots.
        if (hoveringRect(mouseX, mouseY, INPUT_A_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.crucible.slot_hint.input"),
                    mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, INPUT_B_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(1).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.crucible.slot_hint.input"),
                    mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, INPUT_C_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(2).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.crucible.slot_hint.input"),
                    mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, OUTPUT_X, SLOT_ROW_Y, 16, 16)
                && menu.slots.get(3).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(this.font,
                    Component.translatable("sylenix.menu.crucible.slot_hint.output"),
                    mouseX, mouseY);
        }
    }

    private boolean hoveringRect(final int mouseX, final int mouseY,
                                  final int x, final int y, final int w, final int h) {
        final int sx = leftPos + x;
        final int sy = topPos + y;
        // Bounds are half-open, so a 16 px slot at x covers x through x + 15.
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    private float computeProgressFraction() {
        final int total = menu.progressTotal();
        // A zero or negative total yields an empty bar instead of dividing by zero.
        if (total <= 0) return 0.0F;
        return clamp((float) menu.progressTicks() / (float) total);
    }

    private static float clamp(final float v) {
        return Math.max(0.0F, Math.min(1.0F, v));
    }
}
