/*
 * Draws the Brass Boiler Controller panel every frame from values read off the menu: temperature,
 * pressure and its cap, water, fuel ticks, the on/off state and the bellows flag. It also sends
 * button id 0 to the server when the ON/OFF button is clicked. The panel geometry is fixed
 * constants relative to leftPos/topPos. Painting runs in a set order: background, insets, gauges,
 * text, chips and then the tooltip, before the container screen's own pass. renderChips and
 * renderBurnRate store hover rectangles in fields that maybeRenderTooltip reads later in the same
 * frame, so they must run before it.
 */
package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.BrassBoilerControllerMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client-side screen for {@link BrassBoilerControllerMenu} — Brass
 * tier Boiler Controller.
 *
 * <p>Draws a {@link MenuTheme} panel with the fuel slot, vertical
 * {@link MenuTheme#paintVerticalProgress} gauges for temperature,
 * pressure and water, a status line, relief-valve / bellows chips,
 * a burn-rate label and an ON/OFF toggle button.</p>
 */
public class BrassBoilerControllerScreen extends AbstractContainerScreen<BrassBoilerControllerMenu> {

    /** Panel dimensions. */
    private static final int IMG_W = 248;
    /**
     * Passed to the super constructor as imageWidth/imageHeight; every other offset in this class
     * is measured from the panel's top-left corner (leftPos, topPos).
     */
    private static final int IMG_H = 206;

    /** Section rule under the header row. */
    private static final int RULE_HEAD_Y = 18;
    /** Fuel + instrument column labels (above the slot row). */
    private static final int COL_LABEL_Y = 22;
    /** Y of the fuel slot row. */
    private static final int SLOT_ROW_Y = 34;
    /** Y of the relief-valve / bellows chip row. */
    private static final int CHIP_Y = 100;
    /** Y of the inventory divider label. */
    private static final int SATCHEL_Y = 116;
    /** First inventory row Y. */
    private static final int INV_Y = 127;
    /** Hotbar Y. */
    private static final int HOTBAR_Y = 185;

    /** Edges of the fuel column, used to center its label. */
    private static final int MAT_COL_LEFT = 18;
    /**
     * The fuel column label centers on (18 + 98) / 2 = 58 px from the panel's left edge.
     */
    private static final int MAT_COL_RIGHT = 98;

    /** X of the fuel slot's border top-left. */
    private static final int FUEL_X = 50;
    /**
     * Same value as SLOT_ROW_Y. The inset, empty-slot glyph, burn-time bar and every fuel-related
     * hover rectangle are all positioned from FUEL_X/FUEL_Y, so moving the slot means moving only
     * these two.
     */
    private static final int FUEL_Y = 34;

    /** Y of the burn-rate label directly below the slot. */
    private static final int BURN_RATE_Y = 54;

    /** X + Y of the ON/OFF button (beneath the burn rate label). */
    private static final int BUTTON_X = 30;
    /**
     * Used both for the button bounds in init and for the button tooltip hit-test in
     * maybeRenderTooltip, so changing these moves both together.
     */
    private static final int BUTTON_Y = 68;
    private static final int BUTTON_W = 56;
    private static final int BUTTON_H = 14;

    /** Right column for instrument widgets. Starts after the divider. */
    private static final int INST_COL_LEFT = 110;
    /**
     * The instruments label centers on (110 + 238) / 2 = 174 px.
     */
    private static final int INST_COL_RIGHT = 238;

    /** Vertical-progress gauge geometry. */
    private static final int GAUGE_W = 12;
    /**
     * With GAUGE_Y = 42, each bar spans y 42..74, which leaves READOUT_Y = 76 just below it. The
     * same width and height double as the tooltip hit rectangles for the three gauges.
     */
    private static final int GAUGE_H = 32;

    /** Vertical shift of the instrument block. */
    private static final int INST_Y_SHIFT = 8;
    /** Icon at top of each gauge. */
    private static final int ICON_Y = 32;
    /** Gauge fill bar top. */
    private static final int GAUGE_Y = 42;
    /** Gauge readout text Y (below the gauges). */
    private static final int READOUT_Y = 76;

    /** Gauge centers (right column, evenly spaced). */
    private static final int THERMO_CENTER_X = 130;
    private static final int PRESS_CENTER_X = 170;
    /**
     * Centers are 40 px apart, so each gauge's left edge is its center minus 6.
     */
    private static final int WATER_CENTER_X = 210;

    /** Gauge bar left edges (centered on their centers). */
    private static final int THERMO_X = THERMO_CENTER_X - GAUGE_W / 2; // 124
    private static final int PRESS_X = PRESS_CENTER_X - GAUGE_W / 2;   // 164
    private static final int WATER_X = WATER_CENTER_X - GAUGE_W / 2;   // 204

    /**
     * Vertical divider between left column (fuel) and right
     * column (instruments).
     */
    private static final int DIVIDER_TOP = 24;
    /**
     * The divider is a 1 px line from y 24 to 76, just past the fuel column's right edge of 98.
     */
    private static final int DIVIDER_BOTTOM = 76;
    private static final int DIVIDER_X = 104;

    /** Centered inventory X offset. */
    private static final int INV_X = 43;

    /** Icon and fuel-bar colors. */
    private static final int ICON_COLOR_THERMO = 0xFFC65A2A;
    private static final int ICON_COLOR_PRESS = 0xFFB89A4A;
    /**
     * Colors are ARGB with full alpha; the temperature, fuel and steaming-status colors share one
     * value.
     */
    private static final int ICON_COLOR_WATER = 0xFF4A82B8;
    private static final int ICON_COLOR_FUEL = 0xFFC65A2A;
    /**
     * Same RGB as ICON_COLOR_FUEL at alpha 0x66, used as the empty track behind the burn-time bar
     * fill.
     */
    private static final int ICON_COLOR_FUEL_DIM = 0x66C65A2A;

    /**
     * Null until init runs, which is why containerTick checks it before updating the label.
     */
    private Button onOffButton;

    /**
     * Cached hover-rects for the chip widgets. Populated each frame
     * in {@link #renderChips} and {@link #renderBurnRate} so
     * {@link #maybeRenderTooltip} can do hit-testing without
     * re-computing label widths. Coordinates are screen-relative
     * (incl. leftPos/topPos).
     */
    private int bellowsChipL, bellowsChipT, bellowsChipR, bellowsChipB;
    /**
     * All zero before the first frame, so each rectangle is empty (left == right) and no chip
     * tooltip can match until renderChips/renderBurnRate have run once.
     */
    private int reliefChipL, reliefChipT, reliefChipR, reliefChipB;
    private int burnRateChipL, burnRateChipT, burnRateChipR, burnRateChipB;

    /**
     * The menu drives everything drawn. The screen writes no state back except the button click.
     */
    public BrassBoilerControllerScreen(BrassBoilerControllerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Pushes the default title and inventory labels far off the panel, because this screen
        // paints its own title and divider label.
        this.titleLabelY = -1_000;
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        // Must run first: it computes leftPos/topPos, and the button bounds below depend on them.
        super.init();

        // The click only sends button id 0 for this container to the server. The label is not
        // changed here; it follows the synced on/off state on the next tick.
        this.onOffButton = Button.builder(
                onOffLabel(),
                btn -> minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0))
                .bounds(leftPos + BUTTON_X, topPos + BUTTON_Y, BUTTON_W, BUTTON_H)
                .build();
        // init runs again on resize, so the button is rebuilt with bounds that match the new
        // leftPos/topPos.
        addRenderableWidget(this.onOffButton);
    }

    private Component onOffLabel() {
        // Read from the synced menu state each time, so the label reflects the server's value
        // rather than the last click.
        return menu.isOn()
                ? Component.translatable("sylenix.menu.brass_boiler_controller.on")
                : Component.translatable("sylenix.menu.brass_boiler_controller.off");
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Refreshes the label every tick so a toggle made by the server, or by this click once
        // synced, shows without reopening the screen.
        if (this.onOffButton != null) this.onOffButton.setMessage(onOffLabel());
    }

    /* ----------------- Render ----------------- */

    /**
     * Paints the themed panel, gauges, labels and tooltips before
     * delegating to the container screen's own render pass.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();
        // ARGB alpha byte 0x80, roughly half opacity, ORed onto the theme's muted RGB for the
        // divider.
        int mutedRuleAlpha = 0x80000000;

        // 1) Panel: outer bevel + body + inner shadow + corner brackets.
        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        // Panel and brackets go first because every later fill and text draws over them.
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // 2) Header rule under the title.
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // 3) Two column labels above the slot rows.
        paintColumnLabel(gfx, theme, MAT_COL_LEFT, MAT_COL_RIGHT,
                "sylenix.menu.brass_boiler_controller.column.fuel");
        // Both labels sit at COL_LABEL_Y and are centered on their column's left/right edges.
        paintColumnLabel(gfx, theme, INST_COL_LEFT, INST_COL_RIGHT,
                "sylenix.menu.brass_boiler_controller.column.instruments");

        // 4) Column divider line between fuel column and instruments.
        int dividerColor = (theme.mutedColor() & 0x00FFFFFF) | mutedRuleAlpha;
        // Keeps only the RGB of the muted color (mask 0x00FFFFFF) and replaces its alpha with
        // 0x80, giving a 1 px wide translucent line.
        gfx.fill(leftPos + DIVIDER_X, topPos + DIVIDER_TOP,
                leftPos + DIVIDER_X + 1, topPos + DIVIDER_BOTTOM, dividerColor);

        // 5) Fuel slot inset (single — boiler has only the fuel slot).
        theme.paintSlotInset(gfx, leftPos + FUEL_X, topPos + FUEL_Y);

        // 5a) Empty-state flame glyph if no fuel, plus the burn-time bar.
        paintSlotGlyphs(gfx);

        // 6) Player inventory + hotbar slot insets.
        for (int r = 0; r < 3; r++) {
            // Three rows of nine at an 18 px pitch: y = 127, 145, 163. INV_X = 43 centers 9 × 18 =
            // 162 px within the 248 px panel, since (248 - 162) / 2 = 43.
            int y = topPos + INV_Y + r * 18;
            for (int c = 0; c < 9; c++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + c * 18, y);
            }
        }
        for (int c = 0; c < 9; c++) {
            // The hotbar at 185 sits 4 px below the last inventory row's 18 px cell (163 + 18 =
            // 181).
            theme.paintSlotInset(gfx, leftPos + INV_X + c * 18, topPos + HOTBAR_Y);
        }

        // 7) Instrument gauges: icon and vertical fill.
        paintThermometerIcon(gfx, leftPos + THERMO_X + GAUGE_W / 2 - 2,
                topPos + ICON_Y, ICON_COLOR_THERMO);
        // Each icon's x is gauge left + 6 - 2, which is its center minus 2. The pressure icon is
        // drawn 1 px lower than the other two.
        paintPressureIcon(gfx, leftPos + PRESS_X + GAUGE_W / 2 - 2,
                topPos + ICON_Y + 1, ICON_COLOR_PRESS);
        paintWaterDropIcon(gfx, leftPos + WATER_X + GAUGE_W / 2 - 2,
                topPos + ICON_Y, ICON_COLOR_WATER);

        // Maps 300 K..700 K onto 0..1. For example, 500 K gives (500 - 300) / 400 = 0.5, and
        // anything below 300 K clamps to an empty bar.
        float tempFrac = clamp((menu.temperatureK() - 300) / 400f);
        theme.paintVerticalProgress(gfx, leftPos + THERMO_X, topPos + GAUGE_Y,
                GAUGE_W, GAUGE_H, tempFrac);

        // The cap is synced in centibar; times 10 gives millibar. A cap of 300 cb becomes 3000
        // mbar, so 1500 mbar reads as 0.5. A cap of 0 shows an empty gauge instead of dividing by
        // zero.
        int capMillibar = menu.pressureCapCentibar() * 10;
        float pressFrac = capMillibar > 0
                ? clamp((float) menu.pressureMillibar() / capMillibar)
                : 0f;
        theme.paintVerticalProgress(gfx, leftPos + PRESS_X, topPos + GAUGE_Y,
                GAUGE_W, GAUGE_H, pressFrac);

        // Water fills against a fixed 8000 mB, the same capacity shown in the water tooltip. For
        // example, 2000 mB gives 0.25.
        float waterFrac = clamp(menu.waterMb() / 8000f);
        theme.paintVerticalProgress(gfx, leftPos + WATER_X, topPos + GAUGE_Y,
                GAUGE_W, GAUGE_H, waterFrac);

        // 8) Numeric readouts below each gauge.
        paintGaugeReadout(gfx, theme, THERMO_CENTER_X,
                Component.translatable(
                        "sylenix.menu.brass_boiler_controller.gauge.temperature.readout",
                        menu.temperatureK()));
        // Millibar divided by 1000 shows bar to one decimal, so 1500 becomes "1.5". String.format
        // uses the default locale, so the separator may be a comma.
        paintGaugeReadout(gfx, theme, PRESS_CENTER_X,
                Component.translatable(
                        "sylenix.menu.brass_boiler_controller.gauge.pressure.readout",
                        String.format("%.1f", menu.pressureMillibar() / 1000.0)));
        paintGaugeReadout(gfx, theme, WATER_CENTER_X,
                Component.translatable(
                        "sylenix.menu.brass_boiler_controller.gauge.water.readout",
                        menu.waterMb()));

        // 9) "Inventory" divider with flanking rules (satchel).
        Component divLabel = Component.translatable(
                "sylenix.menu.brass_boiler_controller.divider");
        // The label width is measured once and reused for the rules here and for the label drawn
        // in step 12.
        int divW = font.width(divLabel);
        int divGap = 8;
        // Splits what remains of the inner width between two equal rules. With a 40 px label: (248
        // - 16 - 40 - 8) / 2 = 92. The left rule covers x 8..100 and the right one 148..240,
        // leaving the label at 104..144 with 4 px clear on each side.
        int leftRuleW = (imageWidth - 16 - divW - divGap) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, leftRuleW);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - leftRuleW, topPos + SATCHEL_Y, leftRuleW);

        // 10) Title.
        Component titleText = Component.translatable(
                "sylenix.menu.brass_boiler_controller.short_title");
        // The title is placed by hand at (8, 6) because the default title label was moved
        // off-screen in the constructor.
        gfx.text(font, titleText, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        // 11) Status line (colored dot + label).
        renderStatus(gfx, theme);

        // 11a) Feature indicators: RELIEF VALVE chip (on/off) +
        //      BELLOWS chip + BURN RATE label.
        renderChips(gfx, theme);
        // Both calls also record hover rectangles, so they have to come before maybeRenderTooltip
        // below.
        renderBurnRate(gfx, theme);

        // 12) Inventory divider label.
        gfx.text(font, divLabel, leftPos + (imageWidth - divW) / 2,
                topPos + SATCHEL_Y - 3, theme.mutedColor(), shadow);

        // Queues at most one tooltip for the next frame, from the hover rectangles computed above.
        maybeRenderTooltip(gfx, mouseX, mouseY);

        // Runs last so slots, items and the ON/OFF button draw over everything painted above.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void paintColumnLabel(GuiGraphicsExtractor gfx, MenuTheme theme,
                                  int colLeft, int colRight, String langKey) {
        boolean shadow = theme.dropShadow();
        Component txt = Component.translatable(langKey);
        int w = font.width(txt);
        // Integer center of the column. The label starts half its width to the left, so odd widths
        // shift it 1 px left of exact center.
        int cx = (colLeft + colRight) / 2;
        gfx.text(font, txt, leftPos + cx - w / 2, topPos + COL_LABEL_Y,
                theme.mutedColor(), shadow);
    }

    private void paintGaugeReadout(GuiGraphicsExtractor gfx, MenuTheme theme,
                                   int centerX, Component text) {
        boolean shadow = theme.dropShadow();
        // Centered on the gauge's center x in the same way as the column labels.
        int w = font.width(text);
        gfx.text(font, text, leftPos + centerX - w / 2, topPos + READOUT_Y,
                theme.mutedColor(), shadow);
    }

    private void paintSlotGlyphs(GuiGraphicsExtractor gfx) {
        // Slot index 0 is treated as the fuel slot here and in the fuel-slot tooltip. The flame
        // glyph shows only while that slot is empty.
        if (menu.slots.get(0).getItem().isEmpty()) {
            paintFuelGlyph(gfx, leftPos + FUEL_X + 2, topPos + FUEL_Y + 2);
        }
        // Both counts must be positive: this avoids dividing by a zero total and hides the bar
        // when nothing is burning.
        if (menu.fuelTicksTotal() > 0 && menu.fuelTicksRemaining() > 0) {
            float frac = clamp((float) menu.fuelTicksRemaining() / menu.fuelTicksTotal());
            // A 3 × 16 px bar 6 px left of the slot inset (x 44..47 relative), aligned 1 px below
            // the inset's top.
            int bx = leftPos + FUEL_X - 6;
            int by = topPos + FUEL_Y + 1;
            int bw = 3;
            int bh = 16;
            gfx.fill(bx, by, bx + bw, by + bh, ICON_COLOR_FUEL_DIM);
            // The fill grows up from the bottom. For example, 100 of 200 ticks left gives fillH =
            // round(0.5 × 16) = 8, filling the lower half.
            int fillH = Math.round(frac * bh);
            gfx.fill(bx, by + (bh - fillH), bx + bw, by + bh, ICON_COLOR_FUEL);
        }
    }

    /**
     * Four stacked rectangles widen downward from 2 to 8 px into a flame shape, drawn 2 px inside
     * the slot inset.
     */
    private static void paintFuelGlyph(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.fill(x + 5, y + 2, x + 7, y + 4, ICON_COLOR_FUEL);
        gfx.fill(x + 4, y + 4, x + 8, y + 6, ICON_COLOR_FUEL);
        gfx.fill(x + 3, y + 6, x + 9, y + 9, ICON_COLOR_FUEL);
        gfx.fill(x + 2, y + 9, x + 10, y + 11, ICON_COLOR_FUEL);
    }

    /**
     * Picks one status in priority order: off, then no water (0 mB or less), then heating below
     * 380 K, else steaming. For example, on with 2000 mB at 350 K shows heating with 350.
     */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        int tempK = menu.temperatureK();
        int waterMb = menu.waterMb();
        int pressMb = menu.pressureMillibar();

        Component label;
        int dotColor;
        if (!menu.isOn()) {
            label = Component.translatable("sylenix.menu.brass_boiler_controller.status.off");
            dotColor = theme.mutedColor();
        } else if (waterMb <= 0) {
            label = Component.translatable("sylenix.menu.brass_boiler_controller.status.no_water");
            dotColor = 0xFF4A82B8;
        } else if (tempK < 380) {
            label = Component.translatable(
                    "sylenix.menu.brass_boiler_controller.status.heating",
                    tempK);
            dotColor = 0xFFB89A4A;
        } else {
            label = Component.translatable(
                    "sylenix.menu.brass_boiler_controller.status.steaming",
                    String.format("%.1f", pressMb / 1000.0));
            dotColor = 0xFFC65A2A;
        }
        // Right-aligns the label to 8 px inside the panel edge and puts a 3 × 3 dot 7 px before
        // the text, leaving a 4 px gap.
        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        int dotX = textX - 7;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /**
     * Render the two state chips between the gauges and the inventory:
     * RELIEF VALVE (pressure-cap) and BELLOWS (boost mode). Chips are
     * right-aligned with a small gap; both show the "on" variant in
     * {@code theme.accentColor()} and the "off" variant in
     * {@code theme.mutedColor()}.
     */
    private void renderChips(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        // Relief Valve reads as "on" whenever the cap is at least 3.00 bar.
        int capCentibar = menu.pressureCapCentibar();
        // Uses the same 300 cb threshold as the relief-valve tooltip; changing one without the
        // other makes the chip and its tooltip disagree.
        boolean reliefOn = capCentibar >= 300;
        boolean bellowsOn = menu.bellowsBoosted();

        int chipY = topPos + CHIP_Y;
        int chipPadRight = 8;
        int chipH = font.lineHeight;
        // x is the running right edge, and each chip subtracts its own width and then an 8 px gap,
        // so the relief chip is rightmost and the bellows chip sits to its left.
        int x = leftPos + imageWidth - chipPadRight;

        // Lay chips out right-to-left from the panel's right padding.
        Component rvChip = Component.translatable(reliefOn
                ? "sylenix.menu.brass_boiler_controller.chip.relief_valve.on"
                : "sylenix.menu.brass_boiler_controller.chip.relief_valve.off");
        int rvW = font.width(rvChip);
        x -= rvW;
        gfx.text(font, rvChip, x, chipY,
                reliefOn ? theme.accentColor() : theme.mutedColor(), shadow);
        reliefChipL = x;
        reliefChipT = chipY;
        reliefChipR = x + rvW;
        // Hit rectangles use the measured text width and font line height and are stored in
        // absolute screen coordinates.
        reliefChipB = chipY + chipH;

        x -= 8; // gap

        Component bellowsChip = Component.translatable(bellowsOn
                ? "sylenix.menu.brass_boiler_controller.chip.bellows.on"
                : "sylenix.menu.brass_boiler_controller.chip.bellows.off");
        int bellowsW = font.width(bellowsChip);
        x -= bellowsW;
        gfx.text(font, bellowsChip, x, chipY,
                bellowsOn ? theme.accentColor() : theme.mutedColor(), shadow);
        bellowsChipL = x;
        bellowsChipT = chipY;
        bellowsChipR = x + bellowsW;
        bellowsChipB = chipY + chipH;
    }

    /**
     * Render the burn-rate label centered under the fuel slot,
     * highlighted while the synced {@link
     * BrassBoilerControllerMenu#bellowsBoosted()} flag is set.
     */
    private void renderBurnRate(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        boolean boosted = menu.bellowsBoosted();
        Component burn = Component.translatable(boosted
                ? "sylenix.menu.brass_boiler_controller.burn_rate.boosted"
                : "sylenix.menu.brass_boiler_controller.burn_rate.normal");
        int burnW = font.width(burn);
        // The fuel slot's content is 16 px wide, so its center is FUEL_X + 8. The label straddles
        // that point whatever its translated width.
        int cx = leftPos + FUEL_X + 8; // centered on the 16-px fuel slot
        int burnX = cx - burnW / 2;
        int by = topPos + BURN_RATE_Y;
        // The boosted label uses the fixed fuel/heat color instead of the theme accent that the
        // chips use.
        int color = boosted ? 0xFFC65A2A : theme.mutedColor();
        gfx.text(font, burn, burnX, by, color, shadow);
        burnRateChipL = burnX;
        burnRateChipT = by;
        burnRateChipR = burnX + burnW;
        burnRateChipB = by + font.lineHeight;
    }

    /**
     * An if/else chain, so only the first matching region shows a tooltip. Fixed regions go
     * through hoveringRect with panel-relative coordinates, while the chip rectangles are already
     * absolute and are compared directly.
     */
    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Burn-time bar left of the fuel slot.
        if (hoveringRect(mouseX, mouseY, FUEL_X - 7, FUEL_Y, 10, 18)) {
            // 20 ticks per second with integer division, so 59 ticks show as 2 seconds.
            int secs = menu.fuelTicksRemaining() / 20;
            MutableComponent line = menu.fuelTicksRemaining() > 0
                    ? Component.translatable(
                            "sylenix.menu.brass_boiler_controller.fuel.burning", secs)
                    : Component.translatable(
                            "sylenix.menu.brass_boiler_controller.fuel.empty");
            gfx.setTooltipForNextFrame(font, List.of(
                    line.getVisualOrderText(),
                    Component.translatable(
                            "sylenix.menu.brass_boiler_controller.fuel.hint")
                            .getVisualOrderText()
                    ), mouseX, mouseY);
        } else if (hoveringRect(mouseX, mouseY, THERMO_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(font, List.of(
                    Component.translatable(
                            "sylenix.menu.brass_boiler_controller.gauge.temperature",
                            menu.temperatureK())
                            .getVisualOrderText(),
                    Component.translatable(
                            "sylenix.menu.brass_boiler_controller.gauge.temperature.hint")
                            .getVisualOrderText()
                    ), mouseX, mouseY);
        } else if (hoveringRect(mouseX, mouseY, PRESS_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            // Two decimals in bar for both values: 2500 mbar gives "2.50" and a cap of 300 cb
            // gives "3.00".
            String press = String.format("%.2f", menu.pressureMillibar() / 1000.0);
            String cap = String.format("%.2f", menu.pressureCapCentibar() / 100.0);
            gfx.setTooltipForNextFrame(font, List.of(
                    Component.translatable(
                            "sylenix.menu.brass_boiler_controller.gauge.pressure",
                            press, cap)
                            .getVisualOrderText(),
                    Component.translatable(
                            "sylenix.menu.brass_boiler_controller.gauge.pressure.hint")
                            .getVisualOrderText()
                    ), mouseX, mouseY);
        } else if (hoveringRect(mouseX, mouseY, WATER_X, GAUGE_Y, GAUGE_W, GAUGE_H)) {
            gfx.setTooltipForNextFrame(font, List.of(
                    Component.translatable(
                            "sylenix.menu.brass_boiler_controller.gauge.water",
                            menu.waterMb(), 8000)
                            .getVisualOrderText(),
                    Component.translatable(
                            "sylenix.menu.brass_boiler_controller.gauge.water.hint")
                            .getVisualOrderText()
                    ), mouseX, mouseY);
        } else if (hoveringRect(mouseX, mouseY, FUEL_X, FUEL_Y, 16, 16)
                && menu.slots.get(0).getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable(
                            "sylenix.menu.brass_boiler_controller.slot.fuel_hint"),
                    mouseX, mouseY);
        } else if (mouseX >= reliefChipL && mouseX < reliefChipR
                && mouseY >= reliefChipT && mouseY < reliefChipB) {
            // Relief-valve chip — show the current cap reading.
            String capBar = String.format("%.2f", menu.pressureCapCentibar() / 100.0);
            // Recomputed from the menu rather than reusing the chip's flag, with the same 300 cb
            // threshold.
            boolean on = menu.pressureCapCentibar() >= 300;
            gfx.setTooltipForNextFrame(font,
                    Component.translatable(on
                                    ? "sylenix.menu.brass_boiler_controller.chip.relief_valve.tooltip.on"
                                    : "sylenix.menu.brass_boiler_controller.chip.relief_valve.tooltip.off",
                            capBar),
                    mouseX, mouseY);
        } else if (mouseX >= bellowsChipL && mouseX < bellowsChipR
                && mouseY >= bellowsChipT && mouseY < bellowsChipB) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable(menu.bellowsBoosted()
                                    ? "sylenix.menu.brass_boiler_controller.chip.bellows.tooltip.on"
                                    : "sylenix.menu.brass_boiler_controller.chip.bellows.tooltip.off"),
                    mouseX, mouseY);
        } else if (mouseX >= burnRateChipL && mouseX < burnRateChipR
                && mouseY >= burnRateChipT && mouseY < burnRateChipB) {
            gfx.setTooltipForNextFrame(font,
                    Component.translatable(menu.bellowsBoosted()
                                    ? "sylenix.menu.brass_boiler_controller.burn_rate.tooltip.boosted"
                                    : "sylenix.menu.brass_boiler_controller.burn_rate.tooltip.normal"),
                    mouseX, mouseY);
        } else if (hoveringRect(mouseX, mouseY, BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H)) {
            // Text follows the synced on/off state, matching the button label.
            Component tip = menu.isOn()
                    ? Component.translatable(
                            "sylenix.menu.brass_boiler_controller.button.tooltip.on")
                    : Component.translatable(
                            "sylenix.menu.brass_boiler_controller.button.tooltip.off");
            gfx.setTooltipForNextFrame(font, tip, mouseX, mouseY);
        }
    }

    /**
     * Converts panel-relative x/y to screen coordinates and tests half-open bounds, so the pixel
     * at x + w or y + h is outside.
     */
    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x;
        int sy = topPos + y;
        return mouseX >= sx && mouseX < sx + w
                && mouseY >= sy && mouseY < sy + h;
    }

    private static float clamp(float v) {
        // Limits a gauge or bar fraction to 0..1, so over- or under-range readings draw a full or
        // empty bar.
        return Math.max(0f, Math.min(1f, v));
    }

    /* ----------------- Glyph helpers ----------------- */

    private static void paintThermometerIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        // A 4 × 7 px thermometer: a 2 px stem over a 4 px wide bulb, with a 2 px tip below it.
        gfx.fill(x + 1, y + 0, x + 3, y + 4, color);
        gfx.fill(x + 0, y + 4, x + 4, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 3, y + 7, color);
    }

    private static void paintPressureIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        // A 5 × 5 px ring, drawn as four edges, with a single center pixel as the dial.
        gfx.fill(x + 1, y + 0, x + 4, y + 1, color);
        gfx.fill(x + 0, y + 1, x + 1, y + 4, color);
        gfx.fill(x + 4, y + 1, x + 5, y + 4, color);
        gfx.fill(x + 1, y + 4, x + 4, y + 5, color);
        gfx.fill(x + 2, y + 2, x + 3, y + 3, color);
    }

    private static void paintWaterDropIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        // A 5 × 7 px drop that widens from a 1 px tip to 5 px and then narrows to 3 px at the
        // bottom.
        gfx.fill(x + 2, y + 0, x + 3, y + 2, color);
        gfx.fill(x + 1, y + 2, x + 4, y + 4, color);
        gfx.fill(x + 0, y + 4, x + 5, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 4, y + 7, color);
    }
}
