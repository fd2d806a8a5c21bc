package com.sylenix.tier.t2_steam.client.screen;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_steam.menu.SteamEngineMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Engine panel. Gauges and output are read from the menu each frame, and the only input is the
 * ON/OFF button.
 */
public class SteamEngineScreen extends AbstractContainerScreen<SteamEngineMenu> {

    // 224 x 108 menu panel.
    private static final int IMG_W = 224, IMG_H = 108;

    // Layout
    private static final int RULE_HEAD_Y = 18;

    private static final int PRESS_X = 30, PRESS_Y = 22, PRESS_W = 6, PRESS_H = 60;
    private static final int THERMO_X = 188, THERMO_Y = 22, THERMO_W = 6, THERMO_H = 60;

    /** Flywheel chip - small square in the centre. Painted via
     * {@code g.fill(...)} as an outline plus four radial spokes. */
    private static final int FLY_CX = 112, FLY_CY = 56, FLY_R = 12;

    /** Headline output read-out sits ABOVE the flywheel chip. */
    private static final int OUTPUT_Y = 28;

    /** ON/OFF button sits below the flywheel. */
    private static final int BUTTON_W = 40, BUTTON_H = 14;
    private static final int BUTTON_Y = 72;

    private static final int LABEL_Y  = 92;

    /**
     * Kept as a field so containerTick can rewrite its label.
     */
    private Button onOffButton;

    public SteamEngineScreen(SteamEngineMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMG_W, IMG_H);
        // Moves the built-in title and inventory labels far off the panel. The title is drawn by
        // hand near the top instead.
        this.titleLabelY     = -1000;
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        int buttonX = leftPos + (IMG_W - BUTTON_W) / 2;
        // Button id 0 goes to the server with the menu's container id. The on state is not flipped
        // locally, so the label changes only once the synced state comes back.
        this.onOffButton = Button.builder(onOffLabel(), btn ->
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0))
            .bounds(buttonX, topPos + BUTTON_Y, BUTTON_W, BUTTON_H)
            .build();
        addRenderableWidget(this.onOffButton);
    }

    private Component onOffLabel() {
        return menu.isOn()
                ? Component.translatable("sylenix.menu.steam_engine.on")
                : Component.translatable("sylenix.menu.steam_engine.off");
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Refreshes the label every tick from synced state. The null check skips this while the
        // button has not been built.
        if (this.onOffButton != null) {
            this.onOffButton.setMessage(onOffLabel());
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        MenuTheme theme = MenuThemes.current();
        boolean shadow = theme.dropShadow();

        theme.paintPanel(g, leftPos, topPos, imageWidth, imageHeight);
        theme.paintCornerBrackets(g, leftPos, topPos, imageWidth, imageHeight);
        theme.paintRule(g, leftPos + 8, topPos + RULE_HEAD_Y, imageWidth - 16);

        // --- Pressure gauge bar (left) - input pressure relative to 3000 mbar ceiling.
        float pressFrac = clamp(menu.inputPressureMillibar() / 3000f);
        theme.paintVerticalProgress(g, leftPos + PRESS_X, topPos + PRESS_Y, PRESS_W, PRESS_H, pressFrac);

        // --- Thermometer bar (right) - 300 K to 700 K.
        float tempFrac = clamp((menu.inputTemperatureK() - 300) / 400f);
        theme.paintVerticalProgress(g, leftPos + THERMO_X, topPos + THERMO_Y, THERMO_W, THERMO_H, tempFrac);

        // --- Output read-out above the flywheel (SU and RPM). When the
        // engine is off or not turning, the read-out switches to a single
        // "IDLE" line so the player isn't left staring at zeroes.
        int rpm = menu.rpm();
        int su  = menu.outputSU();
        Component suLabel;
        // Idle here is decided by RPM, while the status pill keys on outputSU. The two can
        // disagree when one is zero and the other is not.
        if (!menu.isOn() || rpm == 0) {
            suLabel = Component.translatable("sylenix.menu.steam_engine.idle");
        } else {
            suLabel = Component.translatable(
                    "sylenix.menu.steam_engine.output", su, rpm);
        }
        int suW = font.width(suLabel);
        g.text(font, suLabel,
                leftPos + (IMG_W - suW) / 2, topPos + OUTPUT_Y,
                theme.titleColor(), shadow);

        // --- Flywheel chip - a square outline with a 4-spoke pattern
        // rotating at a rate proportional to the current RPM. The
        // rotation is a client-side animation derived from
        // {@code System.currentTimeMillis()} so it doesn't depend on the
        // server tick to look smooth.
        renderFlywheelChip(g, theme);

        // --- Pressure / temperature labels.
        Component pressureLabel = Component.translatable(
                "sylenix.menu.steam_engine.pressure_label",
                String.format("%.1f", menu.inputPressureMillibar() / 1000.0));
        g.text(font, pressureLabel, leftPos + 8, topPos + LABEL_Y, theme.mutedColor(), shadow);

        Component tempLabel = Component.translatable(
                "sylenix.menu.steam_engine.temperature_label",
                menu.inputTemperatureK());
        int tempW = font.width(tempLabel);
        g.text(font, tempLabel, leftPos + imageWidth - 8 - tempW, topPos + LABEL_Y,
                theme.mutedColor(), shadow);

        // --- Title.
        g.text(font, title, leftPos + 8, topPos + 6, theme.titleColor(), shadow);

        // --- Status pill - top-right.
        renderStatus(g, theme);

        // Runs last, so the button and whatever the superclass draws land on top of the painted
        // panel.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /**
     * Paints the flywheel chip: an outlined square plus four radial spokes
     * that rotate based on the current RPM. The animation uses
     * {@code System.currentTimeMillis()} for a smooth spin that doesn't
     * depend on the server tick. At 0 RPM the spokes freeze.
     */
    private void renderFlywheelChip(GuiGraphicsExtractor g, MenuTheme theme) {
        int color = theme.accentColor();
        int dim   = theme.mutedColor();

        // Outline square
        int x0 = leftPos + FLY_CX - FLY_R;
        int y0 = topPos  + FLY_CY - FLY_R;
        int x1 = leftPos + FLY_CX + FLY_R;
        int y1 = topPos  + FLY_CY + FLY_R;
        // The square spans 2 * FLY_R = 24 px. Each edge is a 1 px fill, and the corners overlap.
        g.fill(x0,         y0,         x1,         y0 + 1,     dim); // top
        g.fill(x0,         y1 - 1,     x1,         y1,         dim); // bottom
        g.fill(x0,         y0,         x0 + 1,     y1,         dim); // left
        g.fill(x1 - 1,     y0,         x1,         y1,         dim); // right

        // 4 radial spokes - rotate when RPM > 0. Each spoke is drawn as a
        // 1-px-wide Bresenham line from the centre outwards.
        int rpm = menu.rpm();
        // Zero or negative RPM leaves angle at 0, so the spokes rest axis-aligned.
        double angle = 0;
        if (rpm > 0) {
            long t = System.currentTimeMillis();
            // RPM-driven rotor speed. 60 RPM = 1 full rev/sec - slow enough to read.
            double revPerSecond = rpm / 60.0;
            // t * revPerSecond counts thousandths of a revolution. % 1000 keeps the current
            // revolution, and * 0.36 maps it to 0..360 degrees. At 120 RPM and t = 1250 ms: 2500 %
            // 1000 = 500, giving 180 degrees.
            angle = (t * revPerSecond) % 1000.0 * 0.36; // 0..360 per revolution
        }
        int cx = leftPos + FLY_CX;
        int cy = topPos  + FLY_CY;
        // Four spokes 90 degrees apart. Screen y grows downward, so a growing angle turns them
        // clockwise.
        for (int spoke = 0; spoke < 4; spoke++) {
            double ang = Math.toRadians(angle + spoke * 90);
            // Spokes reach FLY_R - 2 = 10 px, so their tips stay inside the outline. At angle 0
            // the first spoke ends at (+10, 0).
            int dx = (int) Math.round(Math.cos(ang) * (FLY_R - 2));
            int dy = (int) Math.round(Math.sin(ang) * (FLY_R - 2));
            paintLineToCenter(g, cx, cy, cx + dx, cy + dy, color);
        }
        // Hub dot
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, color);
    }

    /** 1-px Bresenham line painter from (cx, cy) to (x1, y1) - used by the
     * flywheel chip's spokes. */
    private static void paintLineToCenter(GuiGraphicsExtractor g,
                                          int cx, int cy, int x1, int y1, int color) {
        // Integer Bresenham. dx is the positive run, dy the negated rise, and err their sum. Each
        // step moves x, y or both depending on the doubled error.
        int dx = Math.abs(x1 - cx);
        int sx = cx < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - cy);
        int sy = cy < y1 ? 1 : -1;
        int err = dx + dy;
        int x = cx, y = cy;
        // The loop always ends on (x1, y1) and paints both endpoints. A zero-length line paints
        // one pixel.
        while (true) {
            g.fill(x, y, x + 1, y + 1, color);
            if (x == x1 && y == y1) break;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x += sx; }
            if (e2 <= dx) { err += dx; y += sy; }
        }
    }

    /** Status pill - top-right corner, driven off the engine's on state and output. */
    private void renderStatus(GuiGraphicsExtractor g, MenuTheme theme) {
        boolean shadow = theme.dropShadow();
        Component label;
        int dotColor;
        int outputSU = menu.outputSU();
        // Order matters: off first, then 0 SU as idle, then any other value up to 16 as low
        // pressure, and above 16 as high pressure.
        if (!menu.isOn()) {
            label    = Component.translatable("sylenix.menu.steam_engine.status.off");
            dotColor = theme.mutedColor();
        } else if (outputSU == 0) {
            label    = Component.translatable("sylenix.menu.steam_engine.status.idle");
            dotColor = 0xFF4A82B8;
        } else if (outputSU <= 16) {
            label    = Component.translatable(
                    "sylenix.menu.steam_engine.status.low_pressure", outputSU);
            dotColor = 0xFFB89A4A;
        } else {
            label    = Component.translatable(
                    "sylenix.menu.steam_engine.status.high_pressure", outputSU);
            dotColor = 0xFFC65A2A;
        }
        int labelW = font.width(label);
        int rightX = leftPos + imageWidth - 8;
        int textX  = rightX - labelW;
        int dotX   = textX - 7;
        int dotY   = topPos + 9;
        g.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
        g.text(font, label, textX, topPos + 7, theme.mutedColor(), shadow);
    }

    /**
     * Keeps gauge fractions within 0..1.
     */
    private static float clamp(float v) { return Math.max(0f, Math.min(1f, v)); }
}
