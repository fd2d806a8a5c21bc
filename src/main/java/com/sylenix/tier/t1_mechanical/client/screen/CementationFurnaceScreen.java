package com.sylenix.tier.t1_mechanical.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t1_mechanical.menu.CementationFurnaceMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

/**
 * Cementation furnace UI.
 *
 * <h3>Layout — two columns + a divider (224 × 206)</h3>
 *
 * The material column (iron input, carbon, fuel, steel output, progress bar and
 * fuel flame) sits on the left, the instruments column (thermometer icon,
 * vertical temperature gauge and readout) on the right, above the player
 * inventory.
 *
 * A vertical divider sits between {@link #OUTPUT_X} and {@link #INST_COL_LEFT}
 * to separate the two columns. The vanilla title and inventory labels are moved
 * off-screen; all text is painted with the active theme.
 */
public class CementationFurnaceScreen extends AbstractContainerScreen<CementationFurnaceMenu> {

    // ---- Layout ----
    private static final int IMG_W = 224;
    private static final int IMG_H = 206;

    private static final int RULE_HEAD_Y = 18;
    private static final int COL_LABEL_Y = 22;
    private static final int SLOT_ROW_Y  = 34;
    private static final int LOWER_ROW_Y = 58;   // carbon + fuel, one row below the steel output
    private static final int SATCHEL_Y = 116; // divider rule + divider label
    private static final int INV_Y     = 127;
    private static final int HOTBAR_Y  = 185;

    /** Column bounds, used to centre the column headers. */
    private static final int MAT_COL_LEFT = 18;
    private static final int MAT_COL_RIGHT = 98;   // 80 px wide — fits a row of three slots (3·18 = 54)
    private static final int INST_COL_LEFT = 110;
    private static final int INST_COL_RIGHT = 216; // 106 px wide

    // Material column — slot origins
    private static final int IRON_X   = 24;     // first slot — iron source
    private static final int IRON_Y   = SLOT_ROW_Y;
    private static final int OUTPUT_X = 80;     // third slot — steel output
    private static final int OUTPUT_Y = SLOT_ROW_Y;

    private static final int BAR_X   = 44;
    private static final int BAR_Y   = SLOT_ROW_Y + 10;
    private static final int BAR_W   = 32;
    private static final int BAR_H   = 6;

    // Carbon + fuel sit on a lower row; the fuel flame sits below them.
    private static final int CARBON_X  = 40;    // second slot
    private static final int CARBON_Y  = LOWER_ROW_Y;
    private static final int FUEL_X    = 60;    // third slot
    private static final int FUEL_Y    = LOWER_ROW_Y;
    /** Fuel flame bar — fills with the remaining burn time. */
    private static final int FLAME_GAP = 4;   // gap between carbon slot's right edge + fuel slot's left
    private static final int FLAME_W   = 14;  // 12 px interior + 2 px frame
    private static final int FLAME_H   = 8;
    private static final int FLAME_X   = 61;  // under the fuel slot
    private static final int FLAME_Y   = LOWER_ROW_Y + 20; // below the lower row

    // Instruments column — vertical gauge + icons + readout
    private static final int GAUGE_W  = 12;
    private static final int GAUGE_H  = 32;
    private static final int INST_Y_SHIFT = 8;
    private static final int ICON_Y = 32;
    private static final int GAUGE_Y = 42;
    private static final int READOUT_Y = 76;

    /** Vertical line between the two columns. */
    private static final int DIVIDER_TOP = 24;
    private static final int DIVIDER_BOTTOM = 88;
    /**
     * 104 is the midpoint of MAT_COL_RIGHT (98) and INST_COL_LEFT (110).
     */
    private static final int DIVIDER_X     = 104; // midway between the columns

    private static final int INV_X = 31;

    // ---- Temperature constants ----
    /** Room temperature — bottom of the thermo gauge; at or below it the furnace reads as cold. */
    private static final int ROOM_K = 300;
    /** Top of the thermo gauge range; used with {@link #ROOM_K} for a 0..1
     * fill calculation. */
    private static final int CAP_K = 1300;
    /** "Hot" threshold for the status-dot colour. */
    private static final int RUNNING_K = 1200;

    // ---- Colours ----
    /** Iron-ingot silhouette tint (iron grey). */
    private static final int ICON_COLOR_IRON = 0xFFBEBEBE;
    /** Carbon-lump silhouette tint (coal near-black). */
    private static final int ICON_COLOR_CARBON = 0xFF2A2A2A;
    /** Fuel-stub silhouette tint (warm orange). */
    private static final int ICON_COLOR_FUEL = 0xFFC65A2A;
    /** Steel-ingot silhouette tint (light steel grey). */
    private static final int ICON_COLOR_STEEL = 0xFFD4D4D4;
    /** Thermometer icon tint — same orange as fire, intentional. */
    private static final int ICON_COLOR_THERMO = 0xFFC65A2A;
    /** Flame fill colour — bright orange when fuel is actively burning. Kept
     * separate from theme's titleColor so the flame reads as "fire" not
     * "label", even on themes whose palette leans beige / sepia. */
    private static final int FLAME_FILL_COLOR = 0xFFE07A2A;


    /**
     * Both vanilla labels are pushed outside the 224 × 206 panel (both at y
     * -1000), so the only visible title and labels are the themed ones painted in
     * extractRenderState.
     */
    public CementationFurnaceScreen(CementationFurnaceMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Hide vanilla's auto-rendered labels — every text element on the
        // screen is owned by extractRenderState (which is what the themed
        // panel paints on).
        // titleLabelY picked off-screen so vanilla draws nothing — we paint
        // the title ourselves with a theme-aware colour.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        // ---- Outer panel + corner brackets ----
        theme.paintPanel(gfx, leftPos, topPos, IMG_W, IMG_H);
        theme.paintCornerBrackets(gfx, leftPos, topPos, IMG_W, IMG_H);

        // Single rule under the header band.
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, IMG_W - 16);

        // ---- Column label headers ----
        paintColumnLabel(gfx, theme, MAT_COL_LEFT,  MAT_COL_RIGHT,  "sylenix.menu.cementation_furnace.column.material");
        paintColumnLabel(gfx, theme, INST_COL_LEFT, INST_COL_RIGHT, "sylenix.menu.cementation_furnace.column.instruments");

        // Vertical divider between columns. Uses theme.mutedColor at half
        // alpha so it inherits the theme's secondary-line palette (no new colour).
        int dividerColor = (theme.mutedColor() & 0x00FFFFFF) | 0x80000000;
        gfx.fill(leftPos + DIVIDER_X, topPos + DIVIDER_TOP,
                 leftPos + DIVIDER_X + 1, topPos + DIVIDER_BOTTOM,
                 dividerColor);

        // ---- Slot wells ----
        theme.paintSlotInset(gfx, leftPos + IRON_X,   topPos + IRON_Y);
        theme.paintSlotInset(gfx, leftPos + CARBON_X, topPos + CARBON_Y);
        theme.paintSlotInset(gfx, leftPos + FUEL_X,   topPos + FUEL_Y);
        theme.paintSlotInset(gfx, leftPos + OUTPUT_X, topPos + OUTPUT_Y);
        // Read container slots straight off the menu so we keep one source of
        // truth for slot order (fuel, input, carbon, output) + slot-display
        // hint rendering matches what the player actually loaded.
        paintSlotGlyphs(gfx);

        // ---- Player inventory ----
        for (int row = 0; row < 3; row++) {
            // 9 slots of 18 px make 162 px; starting at x 31 centres them in the 224 px panel.
            // Rows sit at 127, 145 and 163, and the hotbar at 185 after a 4 px gap.
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // ---- Progress + instruments ----
        // Cement process progress (material column, between iron and output).
        theme.paintHorizontalProgress(gfx, leftPos + BAR_X, topPos + BAR_Y, BAR_W, BAR_H,
                computeProgressFraction());

        // Fuel flame — fills proportionally to the remaining burn
        // time so the player can see how close the furnace is to needing
        // a refuel.
        paintFuelFlame(gfx, theme);

        // Thermometer icon — compact 4-wide silhouette centred above the
        // gauge bar. Reads as "temperature" at a glance.
        paintThermometerIcon(gfx, leftPos + THERMO_X + (GAUGE_W / 2) - 2, topPos + ICON_Y, ICON_COLOR_THERMO);

        // Temperature vertical gauge — themed progress fill.
        // Reads real K temp on a 0..1 scale clamped by [ROOM_K, CAP_K].
        float tempFrac = clamp(((float) (menu.temperatureK() - ROOM_K)) / (float) (CAP_K - ROOM_K));
        theme.paintVerticalProgress(gfx, leftPos + THERMO_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H, tempFrac);

        // Temperature readout — centred under the gauge so it's grouped with
        // the bar it describes and not floating in empty space underneath.
        Component readout = Component.translatable(
                "sylenix.menu.cementation_furnace.gauge.temperature.readout",
                menu.temperatureK());
        int rw = font.width(readout);
        gfx.text(font, readout,
                leftPos + THERMO_CENTER_X - rw / 2, topPos + READOUT_Y,
                theme.mutedColor(), shadow);

        // Section divider band between the machine area and the inventory.
        Component divider = Component.translatable("sylenix.menu.cementation_furnace.divider");
        int divW = font.width(divider);
        int totalW = IMG_W - 16;
        // Splits the remaining width between two rules with a 4 px gap on each side of the label.
        // Example: a 40 px label gives (208 - 40 - 8) / 2 = 80 px per rule, the left one ending at
        // 88 and the label starting at 92.
        int eachRule = (totalW - divW - 8) / 2;
        // Rule on both sides of the centred label.
        theme.paintRule(gfx, leftPos + 8,                  topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + IMG_W - 8 - eachRule, topPos + SATCHEL_Y, eachRule);

        // Title — manual extract so it inherits the theme's title colour
        // rather than vanilla default-black. Sits in the header band.
        gfx.text(font, this.title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        // Combined status chip: colored dot + tier and phase in one line.
        renderStatus(gfx, theme);

        // Centred divider label sits on top of the rule.
        gfx.text(font, divider, leftPos + (IMG_W - divW) / 2, topPos + SATCHEL_Y - 3,
                theme.mutedColor(), shadow);

        // Hover tooltips for the gauges, plus slot hints shown when the
        // corresponding slot is empty so the player knows what to load.
        maybeRenderTooltip(gfx, mouseX, mouseY);

        // Called last so whatever the base screen draws (slot items, widgets) lands on top of the
        // themed panel, wells and glyphs.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /** Centre a column header label between the column bounds. */
    private void paintColumnLabel(GuiGraphicsExtractor gfx, MenuTheme theme, int colLeft, int colRight, String langKey) {
        boolean shadow = theme.dropShadow();
        Component label = Component.translatable(langKey);
        int w = font.width(label);
        // The instruments header centres on x 163, the same as THERMO_CENTER_X, so it lines up
        // with the gauge.
        int cx = (colLeft + colRight) / 2;
        gfx.text(font, label, leftPos + cx - w / 2, topPos + COL_LABEL_Y, theme.mutedColor(), shadow);
    }

    /**
     * Render the fuel flame: a framed horizontal bar whose fill shrinks
     * with the remaining burn time.
     */
    private void paintFuelFlame(GuiGraphicsExtractor gfx, MenuTheme theme) {
        int rem = menu.burnTicksRemaining();
        int total = menu.burnTicksTotal();
        int x = leftPos + FLAME_X;
        int y = topPos + FLAME_Y;
        // Outer frame — uses theme mutedColor regardless of which theme is active.
        gfx.fill(x, y, x + FLAME_W, y + FLAME_H, theme.mutedColor());
        // Both checks keep the bar empty, with no division, when nothing is burning or the total
        // is unknown (0).
        if (rem > 0 && total > 0) {
            float frac = clamp((float) rem / total);
            // The flame fill uses a fixed colour so it reads as "fire"
            // regardless of theme; at least 1 px while burning.
            int fillW = Math.max(1, (int) ((FLAME_W - 2) * frac));
            // The fill stays 1 px inside the frame on every side, leaving a 6 px tall interior.
            gfx.fill(x + 1, y + 1, x + 1 + fillW, y + FLAME_H - 1, FLAME_FILL_COLOR);
        }
    }

    /** Repaint silhouette hints on the 16×16 slot wells when empty. */
    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        // Slot index 1 = iron input, 2 = carbon, 0 = fuel, 3 = output.
        if (menu.slots.get(1).getItem().isEmpty()) {
            paintIronIngotGlyph(gfx, leftPos + IRON_X + 2, topPos + IRON_Y + 2);
        }
        if (menu.slots.get(2).getItem().isEmpty()) {
            paintCarbonLumpGlyph(gfx, leftPos + CARBON_X + 2, topPos + CARBON_Y + 2);
        }
        if (menu.slots.get(0).getItem().isEmpty()) {
            paintFuelGlyph(gfx, leftPos + FUEL_X + 2, topPos + FUEL_Y + 2);
        }
        if (menu.slots.get(3).getItem().isEmpty()) {
            paintSteelIngotGlyph(gfx, leftPos + OUTPUT_X + 2, topPos + OUTPUT_Y + 2);
        }
    }

    // ---- Hand-drawn slot silhouettes, built from flat fills ----

    /** Iron-ingot glyph — bar with narrower top and bottom edges. */
    private static void paintIronIngotGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        int base = ICON_COLOR_IRON;
        // body
        gfx.fill(x + 2, y + 5, x + 10, y + 8, base);
        // Top edge.
        gfx.fill(x + 3, y + 4, x + 9, y + 5, base);
        // Bottom edge.
        gfx.fill(x + 3, y + 8, x + 9, y + 9, base);
    }

    /** Carbon lump — stacked fills widening downward. */
    private static void paintCarbonLumpGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        int base = ICON_COLOR_CARBON;
        gfx.fill(x + 4, y + 6, x + 8, y + 8, base);
        gfx.fill(x + 3, y + 7, x + 9, y + 9, base);
        gfx.fill(x + 2, y + 8, x + 10, y + 10, base);
    }

    /** Fuel glyph — flame shape widening toward the base. */
    private static void paintFuelGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        int base = ICON_COLOR_FUEL;
        gfx.fill(x + 5, y + 2, x + 7, y + 4, base);
        gfx.fill(x + 4, y + 4, x + 8, y + 6, base);
        gfx.fill(x + 3, y + 6, x + 9, y + 9, base);
        gfx.fill(x + 2, y + 9, x + 10, y + 11, base);
    }

    /** Steel ingot — slightly brighter than iron + must read as differentiated. */
    private static void paintSteelIngotGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        int base = ICON_COLOR_STEEL;
        int highlight = 0xFFFFFFFF;
        gfx.fill(x + 2, y + 5, x + 10, y + 8, base);
        gfx.fill(x + 3, y + 4, x + 9, y + 5, base);
        gfx.fill(x + 3, y + 8, x + 9, y + 9, base);
        // 1-px specular stripe across the body — reads as "lit metal".
        gfx.fill(x + 4, y + 6, x + 8, y + 7, highlight);
    }

    /** 4×7 silhouette of a thermometer. */
    private static void paintThermometerIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        // Stem, then the bulb below it
        gfx.fill(x + 1, y, x + 3, y + 4, color);
        gfx.fill(x + 0, y + 4, x + 4, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 3, y + 7, color);
    }

    // ---- Status chip — tier name + phase joined into one compact line ----

    /** Compose tier name + process phase into a single one-line chip in
     * the title band, right-anchored, with a colored dot as the
     * at-a-glance signal. */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        int t = menu.temperatureK();
        int progress = menu.progressTicks();
        int total = menu.progressTotal();

        Component state;
        int dotColor;
        // The batch check comes before the temperature checks, so a running batch always shows
        // "diffusing". At progress 0 or progress == total the status falls back to temperature:
        // 300 K or less is cold, 301..1199 heating, 1200 and up hot.
        if (total > 0 && progress > 0 && progress < total) {
            state = Component.translatable("sylenix.menu.cementation_furnace.status.diffusing");
            dotColor = 0xFFB85A2A; // rust-orange signal for an active batch
        } else if (t >= RUNNING_K) {
            state = Component.translatable("sylenix.menu.cementation_furnace.status.hot");
            dotColor = theme.accentColor();
        } else if (t > ROOM_K) {
            state = Component.translatable("sylenix.menu.cementation_furnace.status.heating");
            dotColor = 0xFFB89A4A;
        } else {
            state = Component.translatable("sylenix.menu.cementation_furnace.status.cold");
            dotColor = theme.mutedColor();
        }

        // Batch size picks the tier label; the word ("Mk1/Mk2/Mk3")
        // ships through translatable strings.
        String tierKey = switch (menu.batchSize()) {
            case 4 -> "sylenix.menu.cementation_furnace.tier.mk2";
            case 8 -> "sylenix.menu.cementation_furnace.tier.mk3";
            default -> "sylenix.menu.cementation_furnace.tier.mk1";
        };

        Component label = Component.translatable(
                "sylenix.menu.cementation_furnace.status.combined",
                Component.translatable(tierKey),
                state);
        int labelW = font.width(label);

        // Right-anchor inside the panel; the dot sits left of the label.
        int rightX = leftPos + IMG_W - 8;
        int textX = rightX - labelW;
        // The 3 × 3 dot sits 7 px left of the text, leaving a 4 px gap. The label's right edge
        // stays 8 px inside the panel.
        int dotX = textX - 7;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /** Paint gauge tooltips on hover, and slot hints gated on hover + the
     * relevant slot being empty (so the player has a hint of what to drop in). */
    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // The first matching rectangle wins and returns, so at most one tooltip is set per frame.
        // The gauge is checked first.
        if (hoveringRect(mouseX, mouseY, THERMO_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            renderThermoTooltip(gfx, mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, FLAME_X, FLAME_Y, FLAME_W, FLAME_H)) {
            renderFuelTooltip(gfx, mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, IRON_X, IRON_Y, 16, 16)) {
            if (menu.slots.get(1).getItem().isEmpty()) {
                gfx.setTooltipForNextFrame(font,
                        Component.translatable("sylenix.menu.cementation_furnace.slot_hint.iron"),
                        mouseX, mouseY);
            }
            return;
        }
        if (hoveringRect(mouseX, mouseY, CARBON_X, CARBON_Y, 16, 16)) {
            if (menu.slots.get(2).getItem().isEmpty()) {
                gfx.setTooltipForNextFrame(font,
                        Component.translatable("sylenix.menu.cementation_furnace.slot_hint.carbon"),
                        mouseX, mouseY);
            }
            return;
        }
        if (hoveringRect(mouseX, mouseY, FUEL_X, FUEL_Y, 16, 16)) {
            if (menu.slots.get(0).getItem().isEmpty()) {
                gfx.setTooltipForNextFrame(font,
                        Component.translatable("sylenix.menu.cementation_furnace.slot_hint.fuel"),
                        mouseX, mouseY);
            }
            return;
        }
        if (hoveringRect(mouseX, mouseY, OUTPUT_X, OUTPUT_Y, 16, 16)) {
            if (menu.slots.get(3).getItem().isEmpty()) {
                gfx.setTooltipForNextFrame(font,
                        Component.translatable("sylenix.menu.cementation_furnace.slot_hint.output"),
                        mouseX, mouseY);
            }
        }
    }

    private void renderThermoTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        int t = menu.temperatureK();
        int req = menu.requiredTemperatureK();
        List<FormattedCharSequence> lines = new ArrayList<>(3);
        lines.add(Component.translatable(
                "sylenix.menu.cementation_furnace.thermo_tooltip.current", t).getVisualOrderText());
        // The required line shows only when a requirement is reported (above 0). The
        // under-temperature warning shows only under that requirement.
        if (req > 0) {
            lines.add(Component.translatable(
                    "sylenix.menu.cementation_furnace.thermo_tooltip.required", req).getVisualOrderText());
            if (t < req) {
                lines.add(Component.translatable(
                        "sylenix.menu.cementation_furnace.thermo_tooltip.under_temp").getVisualOrderText());
            }
        }
        gfx.setTooltipForNextFrame(font, lines, mouseX, mouseY);
    }

    private void renderFuelTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        int rem = menu.burnTicksRemaining();
        int total = menu.burnTicksTotal();
        // Uses the same condition as the flame bar, so the tooltip says "idle" exactly when the
        // bar is empty.
        Component line = (rem > 0 && total > 0)
                ? Component.translatable("sylenix.menu.cementation_furnace.fuel_tooltip.burning", rem, total)
                : Component.translatable("sylenix.menu.cementation_furnace.fuel_tooltip.idle");
        gfx.setTooltipForNextFrame(font, line, mouseX, mouseY);
    }

    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x;
        int sy = topPos + y;
        // Bounds are half-open and panel-relative. Example: the gauge at x 157, width 12 covers
        // panel columns 157..168.
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    private float computeProgressFraction() {
        int total = menu.progressTotal();
        // A total of 0 or less means no recipe is running; returning 0 avoids dividing by zero.
        // The clamp covers progress ticks overshooting the total.
        if (total <= 0) return 0f;
        return clamp((float) menu.progressTicks() / total);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    // Vertical-gauge column anchors.
    private static final int THERMO_X = INST_COL_LEFT + 47; // single gauge in the instruments column
    private static final int THERMO_CENTER_X      = THERMO_X + GAUGE_W / 2; // 163
}
