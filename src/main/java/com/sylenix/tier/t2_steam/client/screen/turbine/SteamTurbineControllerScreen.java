package com.sylenix.tier.t2_steam.client.screen.turbine;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.turbine.SteamTurbineControllerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Turbine-controller screen — rotor-spin gauge, RPM readout, output rate,
 * inlet pressure + temperature instruments.
 *
 * <p>All palette routes through {@link MenuTheme}. Inventory + hotbar use
 * {@link MenuTheme#paintSlotInset} so the satchel reads as slot bezels.
 */
public class SteamTurbineControllerScreen extends AbstractContainerScreen<SteamTurbineControllerMenu> {

    private static final int IMG_W        = 224;
    private static final int IMG_H        = 206;
    private static final int RULE_HEAD_Y   = 18;   // single header rule
    private static final int SATCHEL_Y     = 116;  // single box section rule
    private static final int INV_Y         = 127;
    private static final int HOTBAR_Y      = 185;
    private static final int INV_X         = 31;

    private static final int GAUGE_W       = 12;
    private static final int GAUGE_H       = 32;
    private static final int INST_Y_SHIFT  = 8;
    private static final int ICON_Y        = 32;
    private static final int GAUGE_Y       = 42;
    private static final int READOUT_Y     = 76;

    // Two instrument gauges + a centre readout.
    private static final int PRESS_CENTER_X  = 40;
    private static final int THERMO_CENTER_X = 80;

    /**
     * Gauge left edges: 40 - 6 = 34 and 80 - 6 = 74.
     */
    private static final int PRESS_X        = PRESS_CENTER_X  - GAUGE_W / 2;
    private static final int THERMO_X       = THERMO_CENTER_X - GAUGE_W / 2;

    private static final int CENTRE_READOUT_X = 130;
    private static final int ROTOR_CX       = 180;
    private static final int ROTOR_CY       = 44;
    private static final int ROTOR_R        = 12;

    private static final int BUTTON_X = 150, BUTTON_Y = 76, BUTTON_W = 56, BUTTON_H = 14;

    // Gauge icon colours (pressure, thermometer).
    private static final int ICON_COLOR_PRESS  = 0xFFB89A4A;
    private static final int ICON_COLOR_THERMO = 0xFFC65A2A;

    private Button onOffButton;

    public SteamTurbineControllerScreen(SteamTurbineControllerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Vanilla title and inventory labels are pushed off-screen; the title is drawn manually.
        this.titleLabelY = -1000;
        // The vanilla inventory label goes to y -1000 too, off the frame.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // Sends button id 0 to the server-side menu; the label follows isOn() and is refreshed
        // every tick.
        this.onOffButton = Button.builder(onOffLabel(),
                        b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0))
                .bounds(leftPos + BUTTON_X, topPos + BUTTON_Y, BUTTON_W, BUTTON_H)
                .build();
        addRenderableWidget(onOffButton);
    }

    private Component onOffLabel() {
        return menu.isOn()
                ? Component.translatable("sylenix.menu.steam_turbine_controller.on")
                : Component.translatable("sylenix.menu.steam_turbine_controller.off");
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Keeps the caption in step with the synced on/off state; the button is null only before
        // init has run.
        if (onOffButton != null) onOffButton.setMessage(onOffLabel());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(gfx, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(gfx, leftPos, topPos, imageWidth, imageHeight);
        // Single full-width rule under the header.
        theme.paintRule(gfx, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // Inventory slots as inset bezels: 3 rows of mains (27 slots) + 1 row of hotbar.
        for (int row = 0; row < 3; row++) {
            int y = topPos + INV_Y + row * 18;
            for (int col = 0; col < 9; col++) {
                theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, y);
            }
        }
        for (int col = 0; col < 9; col++) {
            theme.paintSlotInset(gfx, leftPos + INV_X + col * 18, topPos + HOTBAR_Y);
        }

        // Instruments: pressure and temperature gauges on the left, the output readout in the
        // centre and the rotor cage on the right.

        // Pressure instrument: icon at top, gauge, readout underneath.
        paintPressureIcon(gfx, leftPos + PRESS_X + 6 - 2, topPos + ICON_Y + 1, ICON_COLOR_PRESS);
        // Full scale is 30 tenths (3.0 shown), so 15 tenths fills half. The dial icon above sits
        // at 34 + 4 = 38, spanning 38..42 around centre 40, one row lower than the thermometer.
        float pressFrac = clamp(menu.inletPressureTenths() / 30.0F);
        theme.paintVerticalProgress(gfx, leftPos + PRESS_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H, pressFrac);
        {
            int dec = menu.inletPressureTenths();
            // Shown with one decimal, e.g. 15 tenths as 1.5. String.format uses the default
            // locale, so the decimal separator follows it.
            Component pressReadout = Component.translatable(
                    "sylenix.menu.steam_turbine_controller.gauge.pressure.readout",
                    String.format("%.1f", dec / 10.0));
            int prw = font.width(pressReadout);
            gfx.text(font, pressReadout, leftPos + PRESS_CENTER_X - prw / 2, topPos + READOUT_Y, theme.mutedColor(), shadow);
        }

        // Thermometer instrument.
        paintThermometerIcon(gfx, leftPos + THERMO_X + 6 - 2, topPos + ICON_Y, ICON_COLOR_THERMO);
        // The kelvin offset is an int divided as a float: 500 K gives 0.5. Anything at or below
        // 300 K shows empty, and anything at or above 700 K shows full.
        float thermoFrac = clamp((menu.inletTempK() - 300) / 400f); // 300 K ... 700 K
        theme.paintVerticalProgress(gfx, leftPos + THERMO_X, topPos + GAUGE_Y, GAUGE_W, GAUGE_H, thermoFrac);
        {
            Component tempReadout = Component.translatable(
                    "sylenix.menu.steam_turbine_controller.gauge.temperature.readout",
                    menu.inletTempK());
            int trw = font.width(tempReadout);
            gfx.text(font, tempReadout, leftPos + THERMO_CENTER_X - trw / 2, topPos + READOUT_Y, theme.mutedColor(), shadow);
        }

        // Output rate readout (centre).
        int rpm = menu.outputRpm();
        int su  = menu.outputSU();
        Component suLabel;
        // Idle shows whenever the turbine is off or RPM is 0, even if outputSU is non-zero.
        if (!menu.isOn() || rpm == 0) {
            suLabel = Component.translatable("sylenix.menu.steam_turbine_controller.idle");
        } else {
            suLabel = Component.translatable(
                    "sylenix.menu.steam_turbine_controller.output", su, rpm);
        }
        // Drawn on the gauge row, centred on x 130 in the title colour.
        gfx.text(font, suLabel, leftPos + CENTRE_READOUT_X - font.width(suLabel) / 2, topPos + GAUGE_Y, theme.titleColor(), shadow);

        // Rotor cage — outlined square with 4 spinning spokes at angular velocity ∝ rpm.
        renderRotorChip(gfx, theme, partialTick);

        // Inventory divider: two rules at SATCHEL_Y with the label centred between them,
        // 3 px above the rule line.
        Component inventory = Component.translatable(
                "sylenix.menu.steam_turbine_controller.divider");
        int invW = font.width(inventory);
        int totalW = imageWidth - 16;
        // Two equal rules with a 4 px gap either side of the centred label; e.g. a 60 px label
        // gives (208 - 60 - 8) / 2 = 70 px per rule.
        int eachRule = (totalW - invW - 8) / 2;
        theme.paintRule(gfx, leftPos + 8, topPos + SATCHEL_Y, eachRule);
        theme.paintRule(gfx, leftPos + imageWidth - 8 - eachRule, topPos + SATCHEL_Y, eachRule);
        gfx.text(font, title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        renderStatus(gfx, theme);

        gfx.text(font, inventory, leftPos + (imageWidth - invW) / 2,
                topPos + SATCHEL_Y - 3, theme.mutedColor(), shadow);

        // Called last so slots, items and the button draw over the panel.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Rotating rotor cage: a square outline frames the
     * instrument, and 4 spokes (90° apart) rotate around the
     * centre at angular velocity ∝ RPM. When the RPM is zero
     * the spokes sit at 0° (still); otherwise they cycle.
     */
    private void renderRotorChip(GuiGraphicsExtractor gfx, MenuTheme theme, float partialTick) {
        int color = theme.accentColor();
        int dim   = theme.mutedColor();

        // Cage outline (a static rect — frames the spoke rotation).
        int x0 = leftPos + ROTOR_CX - ROTOR_R;
        // The cage is 24 px square around (180, 44). fill's right and bottom edges are exclusive,
        // so the border columns sit at cx - 12 and cx + 11.
        int y0 = topPos  + ROTOR_CY - ROTOR_R;
        int x1 = leftPos + ROTOR_CX + ROTOR_R;
        int y1 = topPos  + ROTOR_CY + ROTOR_R;
        gfx.fill(x0, y0, x1, y0 + 1, dim); // N
        gfx.fill(x0, y1 - 1, x1, y1, dim); // S
        gfx.fill(x0, y0, x0 + 1, y1, dim); // W
        gfx.fill(x1 - 1, y0, x1, y1, dim); // E

        // Spokes — the rotor spins on System.currentTimeMillis() at a rate that tracks the RPM.
        int rpm = menu.outputRpm();
        // The angle comes from wall-clock time, not partialTick, so the spin rate does not depend
        // on frame or tick rate. At 120 RPM t is doubled before the modulo, giving two full
        // 0..360° sweeps per second. Zero or negative RPM keeps the spokes at 0°.
        long t = System.currentTimeMillis();
        // 60 RPM = 1 revolution/sec. Spoke angle in degrees = (t * rpm/60 mod 1000) * 0.36.
        double angle = rpm > 0 ? t * (rpm / 60.0) % 1000.0 * 0.36 : 0.0;
        // Draw 4 spokes at 90° intervals from the rotating angle.
        int cx = leftPos + ROTOR_CX;
        int cy = topPos  + ROTOR_CY;
        for (int spoke = 0; spoke < 4; spoke++) {
            double ang = Math.toRadians(angle + spoke * 90);
            // Spokes are ROTOR_R - 2 = 10 px long, so their tips stay inside the cage border.
            // Screen y grows downward, so a rising angle turns the spokes clockwise.
            int dx = (int) Math.round(Math.cos(ang) * (ROTOR_R - 2));
            int dy = (int) Math.round(Math.sin(ang) * (ROTOR_R - 2));
            // One-pixel spoke line from the hub outwards.
            paintLineToCenter(gfx, cx, cy, cx + dx, cy + dy, color);
        }
        // Hub jewel.
        gfx.fill(cx - 1, cy - 1, cx + 2, cy + 2, color);
    }

    /** Bresenham line painter — used for the rotor spokes. */
    private static void paintLineToCenter(GuiGraphicsExtractor gfx, int cx, int cy, int x1, int y1, int color) {
        // Integer Bresenham from (cx, cy) to (x1, y1) that draws both end pixels; dy is kept
        // negative so one error term serves both axes.
        int dx = Math.abs(x1 - cx);
        int sx = cx < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - cy);
        int sy = cy < y1 ? 1 : -1;
        int err = dx + dy;
        int x = cx, y = cy;
        while (true) {
            gfx.fill(x, y, x + 1, y + 1, color);
            if (x == x1 && y == y1) break;
            // Each pass moves x, y or both one step toward the end point, so the loop always
            // reaches (x1, y1) and stops.
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x += sx; }
            if (e2 <= dx) { err += dx; y += sy; }
        }
    }

    /** Top-right status dot + caption. */
    private void renderStatus(GuiGraphicsExtractor gfx, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        int outputSU = menu.outputSU();
        Component label;
        int dotColor;
        // The first match wins: unformed, then off, then disagreement, then the output bands. 0 is
        // idle, and above 64 is high pressure. Every other value up to 64, negatives included,
        // takes the low-pressure branch.
        if (!menu.isFormed()) {
            label = Component.translatable("sylenix.menu.steam_turbine_controller.status.unformed");
            dotColor = theme.mutedColor();
        } else if (!menu.isOn()) {
            label = Component.translatable("sylenix.menu.steam_turbine_controller.status.off");
            dotColor = theme.mutedColor();
        } else if (menu.inDisagreement()) {
            label = Component.translatable("sylenix.menu.steam_turbine_controller.status.disagreement");
            dotColor = 0xFFFF3030;
        } else if (outputSU == 0) {
            label = Component.translatable("sylenix.menu.steam_turbine_controller.status.idle");
            dotColor = 0xFF4A82B8;
        } else if (outputSU <= 64) {
            label = Component.translatable("sylenix.menu.steam_turbine_controller.status.low_pressure", outputSU);
            dotColor = 0xFFB89A4A;
        } else {
            label = Component.translatable("sylenix.menu.steam_turbine_controller.status.high_pressure", outputSU);
            dotColor = 0xFFC65A2A;
        }
        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX  = rightX - labelW;
        // The 3 px dot ends 4 px before the caption.
        int dotX   = textX - 7;
        int dotY   = topPos + 9;
        gfx.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        gfx.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /** 5×5 pressure-dial icon — a ring with a centre dot. */
    private static void paintPressureIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        // Ring.
        gfx.fill(x + 1, y + 0, x + 4, y + 1, color);
        gfx.fill(x + 0, y + 1, x + 1, y + 4, color);
        gfx.fill(x + 4, y + 1, x + 5, y + 4, color);
        gfx.fill(x + 1, y + 4, x + 4, y + 5, color);
        // Centre dot.
        gfx.fill(x + 2, y + 2, x + 3, y + 3, color);
    }

    /** 4×7 thermometer icon — narrow stem with a bulb at the bottom. */
    private static void paintThermometerIcon(GuiGraphicsExtractor gfx, int x, int y, int color) {
        // Stem.
        gfx.fill(x + 1, y + 0, x + 3, y + 4, color);
        // Bulb.
        gfx.fill(x + 0, y + 4, x + 4, y + 6, color);
        gfx.fill(x + 1, y + 6, x + 3, y + 7, color);
    }

    /**
     * Limits a gauge fraction to 0..1.
     */
    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
