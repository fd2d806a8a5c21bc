package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.block.ColumnMode;
import com.sylenix.tier.t2_steam.menu.DistillationColumnMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Distillation Column menu screen. Panel, corner brackets and rules come from
 * the current theme; the left column shows the feedstock-in gauge and three
 * stacked output gauges with a progress bar, the right column shows the steam
 * gauge and the trays readout.
 *
 * <p>Above the divider sits a mode chip rail (one chip per {@link ColumnMode});
 * clicking a chip sends menu button id {@code 1 + ordinal}. The rail is muted
 * and ignores clicks while any tank holds fluid.
 *
 * <h3>Drain confirm</h3>
 * The DRAIN button empties the internal tanks, so it uses two clicks:
 * <ul>
 *   <li>Initial: the plain drain label.</li>
 *   <li>First click: flip to the confirm label and arm for
 *       {@link #DRAIN_ARM_TICKS} ticks.</li>
 *   <li>Second click within the window: fire the menu button id {@code 10}.</li>
 * </ul>
 *
 * <h3>Output band stripes</h3>
 * Every output gauge has a 3-px-wide solid stripe on its left whose colour
 * comes from {@code ColumnLabels.bandColor} for the current mode and port.
 */
public class DistillationColumnScreen extends AbstractContainerScreen<DistillationColumnMenu> {

    // ── Panel geometry ──────────────────────────────────────────────────
    private static final int IMG_W = 248;
    private static final int IMG_H = 206;

    // ── Vertical stations ───────────────────────────────────────────────
    private static final int RULE_HEAD_Y = 18;

    /** Divider — vertical line between fluid column + instruments column. */
    private static final int DIVIDER_TOP = 32;
    private static final int DIVIDER_BOTTOM = 100;
    private static final int DIVIDER_X = 175;

    private static final int FLU_COL_LEFT = 18;
    private static final int FLU_COL_RIGHT = 172;
    private static final int INPUT_X = 28;
    private static final int INPUT_W = 12;
    private static final int INPUT_H = 32;
    private static final int INPUT_Y = 42;
    private static final int INPUT_ICON_X = 32;
    private static final int INPUT_ICON_Y = 32;
    private static final int INPUT_READOUT_Y = 76;

    /** Output gauges sit to the right of the input tube, three rows stacked. */
    private static final int OUT_X = 58;
    private static final int OUT_W = 70;
    private static final int OUT_H = 12;
    private static final int PITCH_Y = 34;
    private static final int CREOSOTE_Y = 50;
    private static final int BENZENE_Y = 66;
    private static final int OUT_READOUT_X = 132;
    private static final int BAND_STRIPE_W = 3;

    private static final int PROG_X = 58;
    private static final int PROG_Y = 86;
    private static final int PROG_W = 70;
    private static final int PROG_H = 4;

    private static final int INST_COL_LEFT = 178;
    private static final int INST_COL_RIGHT = 240;
    private static final int STEAM_X = 203;
    private static final int STEAM_W = 12;
    private static final int STEAM_H = 32;
    private static final int STEAM_Y = 42;
    private static final int STEAM_ICON_X = 207;
    private static final int STEAM_ICON_Y = 32;
    private static final int STEAM_READOUT_Y = 76;
    private static final int TRAYS_CENTRE_X = 209;
    private static final int TRAYS_COUNT_Y = 90;
    private static final int TRAYS_MULT_Y = 100;

    private static final int BUTTON_W = 44;
    private static final int BUTTON_H = 14;
    private static final int BUTTON_X = 73;
    private static final int BUTTON_Y = 94;

    private static final int SATCHEL_Y = 116;
    private static final int INV_X = 43;
    private static final int INV_Y = 127;
    private static final int HOTBAR_Y = 185;

    private static final int ICON_COLOR_INPUT = 0xFF2A1A0A;  // feedstock drop icon colour
    private static final int ICON_COLOR_STEAM = 0xFFB89A4A;  // steam dial icon colour

    // ── Fluid caps ─────────────────────────────────────────────────────
    private static final int INPUT_CAPACITY_MB = 10000;
    private static final int STEAM_MAX_TENTHS = 30;

    // ── Mode selector chip row ──────────────────────────────────────────
    // One chip per ColumnMode value, laid out left-to-right, +4-px gap.
    // The click hit-box matches the pill.
    private static final int MODE_CHIP_Y = 21;     // top of pill
    private static final int MODE_CHIP_PAD_X = 4;  // horizontal pad inside pill
    private static final int MODE_CHIP_GAP_X = 4;  // gap between adjacent pills

    // ── Drain ───────────────────────────────────────────────────────────
    private static final int DRAIN_W = 44;
    private static final int DRAIN_H = 14;
    private static final int DRAIN_X = 123;
    private static final int DRAIN_Y = 94;
    /** Confirm window — 40 ticks ≈ 2 seconds at 20 TPS. */
    private static final int DRAIN_ARM_TICKS = 40;

    private Button onOffButton;
    private Button drainButton;
    /**
     * Ticks left in the drain confirm window; 0 means not armed.
     */
    private int drainArmed = 0;

    /** Pre-computed (left, right) screen-x bounds for each mode chip.
     *  Populated in {@link #init()}. Click-hit-test reads these directly
     *  each mouse event so the chip rail tracks layout if it shifts. */
    private int[] modeChipLefts = new int[0];
    private int[] modeChipRights = new int[0];

    public DistillationColumnScreen(DistillationColumnMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Both vanilla labels are pushed outside the panel. The header and inventory label are
        // drawn by extractRenderState instead.
        this.titleLabelY = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();

        // ON / OFF button — left half of the control row.
        this.onOffButton = Button.builder(onOffLabel(), b ->
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0))
                .bounds(leftPos + BUTTON_X, topPos + BUTTON_Y,
                        BUTTON_W, BUTTON_H)
                .build();
        addRenderableWidget(onOffButton);

        // Mode chip rail — pre-compute x-bounds so clicks + rendering
        // agree.
        ColumnMode[] modes = ColumnMode.values();
        // Arrays are rebuilt on every init(), so bounds follow leftPos after a resize.
        this.modeChipLefts = new int[modes.length];
        this.modeChipRights = new int[modes.length];
        int[] widths = new int[modes.length];
        int totalW = 0;
        for (int i = 0; i < modes.length; i++) {
            // The width already includes the padding on both sides.
            widths[i] = font.width(modes[i].displayName()) + MODE_CHIP_PAD_X * 2;
            totalW += widths[i];
        }
        // n pills need n - 1 gaps. Example: widths 30, 40 and 50 give 120 + 8 = 128, so the rail
        // starts at leftPos + (248 - 128) / 2 = leftPos + 60.
        totalW += (modes.length - 1) * MODE_CHIP_GAP_X;
        // Centre the rail horizontally.
        int x = leftPos + (imageWidth - totalW) / 2;
        for (int i = 0; i < modes.length; i++) {
            modeChipLefts[i] = x;
            modeChipRights[i] = x + widths[i];
            x += widths[i] + MODE_CHIP_GAP_X;
        }

        // DRAIN button — right half of the control row.
        this.drainButton = Button.builder(drainLabel(), b -> onDrainClicked())
                .bounds(leftPos + DRAIN_X, topPos + DRAIN_Y, DRAIN_W, DRAIN_H)
                .build();
        addRenderableWidget(drainButton);
    }

    /**
     * Drain label - swaps to the confirm phrase while the button is armed.
     */
    private Component drainLabel() {
        return drainArmed > 0
                ? Component.translatable("sylenix.menu.distillation_column.drain.confirm")
                : Component.translatable("sylenix.menu.distillation_column.drain");
    }

    private void onDrainClicked() {
        // With every tank empty the click neither arms nor fires. The button is also inactive then
        // (see containerTick), so this mainly covers a press landing before the next tick refresh.
        if (!menu.anyTankNonEmpty()) return;
        if (drainArmed > 0) {
            // Second click inside the armed window.
            drainArmed = 0;
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 10);
        } else {
            drainArmed = DRAIN_ARM_TICKS;
        }
    }

    /**
     * On/Off button label — phrase tracks the live menu data slot value,
     * not a local cached bool.
     */
    private Component onOffLabel() {
        return menu.isOn()
                ? Component.translatable("sylenix.menu.distillation_column.on")
                : Component.translatable("sylenix.menu.distillation_column.off");
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Refreshed every tick from the menu, so a state change that doesn't come from this button
        // still shows.
        if (onOffButton != null) onOffButton.setMessage(onOffLabel());
        // The decrement comes before the label refresh, so the confirm label reverts on the same
        // tick the window runs out. Arming at 40 leaves exactly 40 ticks for the second click.
        if (drainArmed > 0) drainArmed--;
        if (drainButton != null) {
            drainButton.setMessage(drainLabel());
            // Disable when all tanks are empty.
            drainButton.active = menu.anyTankNonEmpty();
        }
    }

    /**
     * Renders the mode chip rail above the divider head. Each chip is a
     * filled rectangle with the mode name drawn inside; the selected chip
     * carries the accent, the rest carry the muted treatment. While any
     * tank is non-empty the unselected labels are drawn at half opacity
     * to show the rail ignores clicks.
     */
    private void renderModeChips(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        ColumnMode[] modes = ColumnMode.values();
        int selected = menu.columnMode().ordinal();
        boolean locked = menu.anyTankNonEmpty();
        // The length bound covers a render pass before init() has sized the chip arrays.
        for (int i = 0; i < modes.length && i < modeChipLefts.length; i++) {
            boolean isSel = (i == selected);
            // Locked rail renders muted so the player can tell the
            // rail will ignore clicks.
            int textColor = isSel
                    ? theme.titleColor()
                    : (locked ? theme.mutedColor() & 0xFFFFFF | 0x80000000 : theme.mutedColor());
            // Pill backdrop: accent fill when selected, translucent rule
            // tint when not.
            int pillBg = isSel
                    ? theme.accentColor() & 0xFFFFFF | 0xC0000000
                    : theme.ruleColor() & 0xFFFFFF | 0x70000000;
            int x1 = modeChipLefts[i];
            int x2 = modeChipRights[i];
            int y1 = topPos + MODE_CHIP_Y - 1;
            int y2 = topPos + MODE_CHIP_Y + font.lineHeight;
            gfx.fill(x1, y1, x2, y2, pillBg);
            // The chip width already includes MODE_CHIP_PAD_X on both
            // sides, so padding the left edge centres the label.
            gfx.text(font, modes[i].displayName(),
                    x1 + MODE_CHIP_PAD_X, topPos + MODE_CHIP_Y, textColor, shadow);
        }
    }

    /**
     * Hit-test the mode chip rail by rectangle and push a container button
     * when a chip is clicked. A locked rail (any tank non-empty) ignores
     * the click client-side.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Left button only. The empty-array check covers clicks before init() has filled the chip
        // bounds. The lock check uses the same condition as the muted rendering.
        if (event.button() == 0 && modeChipLefts.length > 0
                && !menu.anyTankNonEmpty()) {
            int mx = (int) event.x();
            int my = (int) event.y();
            int y1 = topPos + MODE_CHIP_Y - 1;
            int y2 = topPos + MODE_CHIP_Y + font.lineHeight;
            for (int i = 0; i < modeChipLefts.length; i++) {
                // Ranges are half-open ([left, right) and [y1, y2)), matching the fill in
                // renderModeChips, so the hit box is exactly the drawn pill. y1/y2 here must stay
                // equal to the ones computed there.
                if (mx >= modeChipLefts[i] && mx < modeChipRights[i]
                        && my >= y1 && my < y2) {
                    // Skip the push when the chip is already the
                    // selected mode.
                    if (i != menu.columnMode().ordinal()) {
                        minecraft.gameMode.handleInventoryButtonClick(
                                menu.containerId, 1 + i);
                    }
                    // The click is consumed even on the already-selected chip, so it never falls
                    // through to super.mouseClicked.
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);

        // Header rule - low-rise.
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // Divider column - vertical low-rise line.
        int dividerColor = theme.mutedColor() & 0xFFFFFF | 0x80000000;
        // One pixel wide at x 175, between the fluid column (ends 172) and the instrument column
        // (starts 178).
        gfx.fill(leftPos + DIVIDER_X, topPos + DIVIDER_TOP,
                leftPos + DIVIDER_X + 1, topPos + DIVIDER_BOTTOM, dividerColor);

        // Player inventory grid.
        for (int row = 0; row < 3; row++) {
            // 18-px slot pitch puts the rows at 127, 145 and 163. The hotbar at 185 sits 4 px
            // below the last row's end at 181.
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // ── Input fluid column (left) ───────────────────────────────────
        paintDropIcon(gfx, leftPos + INPUT_ICON_X, topPos + INPUT_ICON_Y, ICON_COLOR_INPUT);
        theme.paintVerticalProgress(gfx, leftPos + INPUT_X, topPos + INPUT_Y,
                INPUT_W, INPUT_H,
                fillFraction(menu.fluidInLevel(), INPUT_CAPACITY_MB));
        Component inputReadout = Component.translatable(
                "sylenix.menu.distillation_column.gauge.input.readout", menu.fluidInLevel());
        int irw = font.width(inputReadout);
        // Centred on the 12-px tube. A wide readout overhangs both sides.
        gfx.text(font, inputReadout,
                leftPos + INPUT_X + INPUT_W / 2 - irw / 2, topPos + INPUT_READOUT_Y,
                theme.mutedColor(), shadow);

        // ── Output gauges (middle column) — band stripe ─────────────────
        ColumnMode outMode = menu.columnMode();
        paintOutputGauge(gfx, theme, shadow, PITCH_Y,
                menu.pitchOutLevel(),
                ColumnLabels.bandColor(outMode, ColumnLabels.Port.LOW_OUT));
        paintOutputGauge(gfx, theme, shadow, CREOSOTE_Y,
                menu.creosoteOutLevel(),
                ColumnLabels.bandColor(outMode, ColumnLabels.Port.MID_OUT));
        paintOutputGauge(gfx, theme, shadow, BENZENE_Y,
                menu.benzeneOutLevel(),
                ColumnLabels.bandColor(outMode, ColumnLabels.Port.HIGH_OUT));

        // Progress bar.
        theme.paintHorizontalProgress(gfx, leftPos + PROG_X, topPos + PROG_Y,
                PROG_W, PROG_H, computeProgressFraction());

        // ── Steam column (right, instruments) ──────────────────────────
        paintDialIcon(gfx, leftPos + STEAM_ICON_X, topPos + STEAM_ICON_Y, ICON_COLOR_STEAM);
        theme.paintVerticalProgress(gfx, leftPos + STEAM_X, topPos + STEAM_Y,
                STEAM_W, STEAM_H,
                fillFraction(menu.steamPressureTimes10(), STEAM_MAX_TENTHS));
        Component steamReadout = Component.translatable(
                "sylenix.menu.distillation_column.gauge.steam.readout",
                menu.steamPressureTimes10() / 10.0F);
        int srw = font.width(steamReadout);
        gfx.text(font, steamReadout,
                leftPos + STEAM_X + STEAM_W / 2 - srw / 2, topPos + STEAM_READOUT_Y,
                theme.mutedColor(), shadow);

        // ── Trays column (right) ────────────────────────────────────────
        // +25% per tray, counted up to four trays.
        int trays = menu.trayCount();
        // Only the multiplier is clamped to 0..4 trays, giving 1.0 to 2.0; for example 3 trays
        // gives 1.75. The count line shows the raw value, so 6 trays reads 6 with a 2.0
        // multiplier.
        float mult = 1.0f + 0.25f * Math.min(4, Math.max(0, trays));
        Component trayCount = Component.translatable(
                "sylenix.menu.distillation_column.trays.count", trays);
        int tcw = font.width(trayCount);
        gfx.text(font, trayCount,
                leftPos + TRAYS_CENTRE_X - tcw / 2, topPos + TRAYS_COUNT_Y,
                theme.titleColor(), shadow);
        Component trayMult = Component.translatable(
                "sylenix.menu.distillation_column.trays.multiplier", mult);
        int tmw = font.width(trayMult);
        gfx.text(font, trayMult,
                leftPos + TRAYS_CENTRE_X - tmw / 2, topPos + TRAYS_MULT_Y,
                theme.mutedColor(), shadow);

        // Section labels - player inventory head.
        Component inventory = Component.translatable(
                "sylenix.menu.distillation_column.divider");
        int invW = font.width(inventory);
        int totalW = imageWidth - 16;
        // Two equal rules flank the centred label with a 4-px gap each side. Example: label width
        // 60 gives (232 - 60 - 8) / 2 = 82, so the rules span 8..90 and 158..240, and the label
        // spans 94..154.
        int eachRule = (totalW - invW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);

        // Header.
        Component header = Component.translatable("sylenix.menu.distillation_column.short_title");
        gfx.text(font, header, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        // Status word - dot + word.
        renderStatus(gfx, theme);

        // Mode chip rail above the divider head.
        renderModeChips(gfx, theme);

        // Section labels (player inventory head band).
        gfx.text(font, inventory,
                leftPos + (imageWidth - invW) / 2, topPos + SATCHEL_Y - 3,
                theme.mutedColor(), shadow);

        // Hover is tested first-match-wins against panel-relative rects. Each output rect spans
        // the whole row, stripe included.
        maybeRenderTooltip(gfx, mouseX, mouseY);

        // Called last, so whatever super draws lands on top of the themed panel, gauges and text.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Paint a labelled output gauge: a 3-px-wide stripe in the port's band
     * colour, then the gauge fill beside it, with a {@code "X/10000mB"}
     * readout to the right.
     */
    private void paintOutputGauge(GuiGraphicsExtractor gfx, MenuTheme theme, boolean shadow,
                                  int y, int amountMb, int bandColor) {
        // Band stripe.
        gfx.fill(leftPos + OUT_X, topPos + y,
                leftPos + OUT_X + BAND_STRIPE_W, topPos + y + OUT_H,
                bandColor);
        // Gauge fill — the rest of the row after the stripe and a 1-px gap.
        int gaugeX = OUT_X + BAND_STRIPE_W + 1;
        // 70 - 3 - 1 = 66 px of fill, starting at x 62.
        int gaugeW = OUT_W - BAND_STRIPE_W - 1;
        theme.paintHorizontalProgress(gfx, leftPos + gaugeX, topPos + y,
                gaugeW, OUT_H,
                fillFraction(amountMb, INPUT_CAPACITY_MB));

        Component readout = Component.translatable(
                "sylenix.menu.distillation_column.gauge.output.readout", amountMb);
        int rw = font.width(readout);
        // Centre the readout in a 40-px slot to the right of the gauge.
        int textY = topPos + y + (OUT_H - font.lineHeight) / 2 + 1;
        gfx.text(font, readout,
                leftPos + OUT_READOUT_X + Math.max(0, (40 - rw) / 2), textY,
                theme.mutedColor(), shadow);
    }

    /** 5x5 dial glyph - ring + centre dot. */
    private static void paintDialIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 1, y,     x + 4, y + 1, color);
        gfx.fill(x,     y + 1, x + 1, y + 4, color);
        gfx.fill(x + 4, y + 1, x + 5, y + 4, color);
        gfx.fill(x + 1, y + 4, x + 4, y + 5, color);
        gfx.fill(x + 2, y + 2, x + 3, y + 3, color);
    }

    /** 5x7 fluid-drop glyph. */
    private static void paintDropIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        gfx.fill(x + 2, y,     x + 3, y + 2, color);
        gfx.fill(x + 1, y + 2, x + 4, y + 4, color);
        gfx.fill(x,     y + 4, x + 5, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 4, y + 7, color);
    }

    /**
     * Status dot + word, right-aligned in the header. The first matching
     * condition wins: paused, needs research, no steam, no input, no recipe,
     * output full, running.
     */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        // Pressure is carried in tenths, so 15 means 1.5.
        boolean steamOk = menu.steamPressureTimes10() >= 15;  // 1.5 bar min
        Component label;
        int dotColor;
        // Branch order is the priority: the first true condition picks the word and dot colour.
        if (!menu.isOn()) {
            label = Component.translatable("sylenix.menu.distillation_column.status.paused");
            dotColor = theme.mutedColor();
        } else if (menu.researchBlocked()) {
            label = Component.translatable("sylenix.menu.distillation_column.status.needs_research");
            dotColor = 0xFFB04A4A;
        } else if (!steamOk) {
            label = Component.translatable("sylenix.menu.distillation_column.status.no_steam");
            dotColor = 0xFF7A6CB8;
        } else if (menu.fluidInLevel() == 0) {
            label = Component.translatable("sylenix.menu.distillation_column.status.no_input");
            dotColor = 0xFFB04A4A;
        } else if (!menu.recipeMatched() && menu.progressTicks() == 0) {
            // Fluid present but no recipe matched.
            label = Component.translatable("sylenix.menu.distillation_column.status.no_recipe");
            dotColor = 0xFFB89A4A;
        } else if (outputsFull()) {
            label = Component.translatable("sylenix.menu.distillation_column.status.output_full");
            dotColor = 0xFFC65A2A;
        } else {
            label = Component.translatable("sylenix.menu.distillation_column.status.running");
            dotColor = 0xFF6CB85A;
        }
        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX = rightX - labelW;
        // 7 px = a 3-px dot plus a 4-px gap before the word.
        int dotX = textX - 7;
        int dotY = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /** Helper - true when any of the three output tanks is at capacity. */
    private boolean outputsFull() {
        // A tank counts as full at or above 10000 mB. Any one full output triggers the status.
        int cap = INPUT_CAPACITY_MB;
        return menu.pitchOutLevel() >= cap
                || menu.creosoteOutLevel() >= cap
                || menu.benzeneOutLevel() >= cap;
    }

    private void maybeRenderTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        int cap = INPUT_CAPACITY_MB;
        ColumnMode mode = menu.columnMode();
        if (hoveringRect(mouseX, mouseY, INPUT_X, INPUT_Y, INPUT_W, INPUT_H)) {
            Component tip = Component.translatable(
                    "sylenix.menu.distillation_column.gauge.generic",
                    ColumnLabels.portLabel(mode, ColumnLabels.Port.FEEDSTOCK_IN),
                    menu.fluidInLevel(), cap);
            gfx.setTooltipForNextFrame(font, tip, mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, OUT_X, PITCH_Y, OUT_W, OUT_H)) {
            Component tip = Component.translatable(
                    "sylenix.menu.distillation_column.gauge.generic",
                    ColumnLabels.portLabel(mode, ColumnLabels.Port.LOW_OUT),
                    menu.pitchOutLevel(), cap);
            gfx.setTooltipForNextFrame(font, tip, mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, OUT_X, CREOSOTE_Y, OUT_W, OUT_H)) {
            Component tip = Component.translatable(
                    "sylenix.menu.distillation_column.gauge.generic",
                    ColumnLabels.portLabel(mode, ColumnLabels.Port.MID_OUT),
                    menu.creosoteOutLevel(), cap);
            gfx.setTooltipForNextFrame(font, tip, mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, OUT_X, BENZENE_Y, OUT_W, OUT_H)) {
            Component tip = Component.translatable(
                    "sylenix.menu.distillation_column.gauge.generic",
                    ColumnLabels.portLabel(mode, ColumnLabels.Port.HIGH_OUT),
                    menu.benzeneOutLevel(), cap);
            gfx.setTooltipForNextFrame(font, tip, mouseX, mouseY);
            return;
        }
        if (hoveringRect(mouseX, mouseY, STEAM_X, STEAM_Y, STEAM_W, STEAM_H)) {
            Component tip = Component.translatable(
                    "sylenix.menu.distillation_column.gauge.steam",
                    menu.steamPressureTimes10() / 10.0F);
            gfx.setTooltipForNextFrame(font, tip, mouseX, mouseY);
        }
    }

    /**
     * x and y are panel-relative and get offset by leftPos/topPos here; the mouse is in screen
     * space. Right and bottom edges are exclusive.
     */
    private boolean hoveringRect(int mouseX, int mouseY, int x, int y, int w, int h) {
        int sx = leftPos + x;
        int sy = topPos + y;
        return mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
    }

    /**
     * A zero or negative capacity yields 0. Results are clamped to [0, 1], so over-capacity or
     * negative amounts never overdraw the bar.
     */
    private static float fillFraction(int amount, int capacity) {
        if (capacity <= 0) return 0.0f;
        return Math.max(0.0f, Math.min(1.0f, (float) amount / capacity));
    }

    private float computeProgressFraction() {
        int total = menu.progressTotal();
        // No total means no batch; returning 0 also avoids dividing by zero.
        if (total <= 0) return 0.0f;
        return Math.min(1.0f, Math.max(0.0f, (float) menu.progressTicks() / total));
    }
}
