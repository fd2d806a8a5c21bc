package com.sylenix.tier.t2_transport.client.hud;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.tier.t2_transport.data.Reverser;
import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * On-screen driver HUD — visible only while the local player is mounted on a
 * {@link SteamLocomotiveEntity}. Surfaces the control-relevant
 * pieces of running state in one compact corner panel:
 *
 * <ul>
 *   <li><b>Speed</b> — wheel-rpm → bps conversion
 *       ({@code RPM/60 * topSpeedBps}), next to the frame's top speed.</li>
 *   <li><b>Throttle</b> — discrete 0..8 with a small 8-segment gauge.</li>
 *   <li><b>Reverser</b> — translated label for the current reverser position.</li>
 *   <li><b>Engine module levels</b> — steam / water / coal gauges.</li>
 * </ul>
 *
 * <p>Anchored bottom-right.
 */
public final class LocomotiveHudOverlay {

    private LocomotiveHudOverlay() {}

    private static final Identifier LAYER_ID = Identifier.parse("sylenix:locomotive_hud");

    // HUD panel dimensions.
    private static final int PANEL_W  = 156;
    private static final int PANEL_H  = 92;
    // Anchored to the bottom-right corner, 8 px from each edge.
    private static final int MARGIN   = 8;
    private static final int CONTENT_PAD = 6;
    private static final int LINE_H   = 11;
    private static final int BAR_W    = 80;
    private static final int BAR_H    = 6;

    // Engine-gauge palette.
    private static final int COLOR_COAL  = 0xFF24201E;  // dark carbon
    private static final int COLOR_WATER = 0xFF4A82B8;  // pool blue
    private static final int COLOR_STEAM = 0xFFD8D2C8;  // pale exhaust white

    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(LocomotiveHudOverlay::onRegisterGuiLayers);
    }

    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Drawn above the chat layer so chat messages never cover the panel.
        event.registerAbove(VanillaGuiLayers.CHAT, LAYER_ID, LocomotiveHudOverlay::render);
    }

    /**
     * Runs every frame. It draws nothing without a player, while the GUI is hidden, while a screen
     * is open, or while not riding a locomotive.
     */
    private static void render(GuiGraphicsExtractor gfx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.options.hideGui) return;
        // HUD stays hidden while any screen is open.
        if (mc.screen != null) return;
        // Only show the HUD while actually mounted on a locomotive.
        if (!(mc.player.getVehicle() instanceof SteamLocomotiveEntity loco)) return;

        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        // Example: a 427 px scaled width gives left = 427 - 156 - 8 = 263.
        int left = screenW - PANEL_W - MARGIN;
        int top  = screenH - PANEL_H - MARGIN;

        final MenuTheme theme = MenuThemes.current();
        final boolean shadow = theme.dropShadow();
        final Font font = mc.font;

        // Panel + corner brackets via the theme surface so the cab HUD
        // restyles alongside every menu when the player swaps themes.
        theme.paintPanel(gfx, left, top, PANEL_W, PANEL_H);
        theme.paintCornerBrackets(gfx, left, top, PANEL_W, PANEL_H);

        int x = left + CONTENT_PAD;
        int y = top  + CONTENT_PAD;

        // ---- Title row ----
        Component title = Component.translatable("sylenix.hud.locomotive.title");
        gfx.text(font, title, x, y, theme.titleColor(), shadow);

        // ---- Speed readout (right-aligned on the title row) ----
        // Wheel rpm → blocks per second, scaled by the frame's top speed.
        float bps = Math.abs(loco.wheelRpm()) / 60.0f * loco.frameSize().topSpeedBps();
        // abs() makes reverse running read as a positive speed. For example, 30 rpm on an 8.0 bps
        // frame reads 4.0. Above 60 rpm the reading exceeds the top speed.
        Component speed = Component.translatable("sylenix.hud.locomotive.speed",
                String.format("%.1f", bps),
                String.format("%.1f", loco.frameSize().topSpeedBps()));
        int sw = font.width(speed);
        // Right-aligned by subtracting the measured text width from the panel's inner right edge.
        gfx.text(font, speed, left + PANEL_W - CONTENT_PAD - sw, y, theme.mutedColor(), shadow);

        y += LINE_H;

        // ---- Throttle gauge (8 segments) ----
        int notch = loco.throttle();
        // Keeps the accent RGB but forces alpha to 0x33, about 20% opacity, for unlit segments.
        // For example, 0xFFC08040 becomes 0x33C08040.
        int dimAccent = (theme.accentColor() & 0x00FFFFFF) | 0x33000000;
        // Segments are 7 px wide on a 9 px pitch, so all eight span 70 px. A notch of 8 or more
        // lights every segment, and 0 or less lights none.
        for (int i = 0; i < 8; i++) {
            int sx = x + i * 9;
            int col = i < notch ? theme.accentColor() : dimAccent;
            gfx.fill(sx, y + 1, sx + 7, y + 6, col);
        }
        Component throttleLabel = Component.translatable(
                "sylenix.hud.locomotive.throttle", notch, 8);
        int tw = font.width(throttleLabel);
        gfx.text(font, throttleLabel, left + PANEL_W - CONTENT_PAD - tw, y, theme.mutedColor(), shadow);

        y += LINE_H;

        // ---- Reverser label ----
        Reverser r = loco.reverser();
        // The key is built from the serialized name, so every Reverser value needs a matching
        // sylenix.hud.locomotive.reverser.* translation.
        Component revLabel = Component.translatable(
                "sylenix.hud.locomotive.reverser." + r.getSerializedName());
        int revColor = theme.accentColor();
        gfx.text(font, revLabel, x, y, revColor, shadow);

        y += LINE_H;

        // ---- Engine Module gauges (steam / water / coal) ----
        // The three values are the locomotive's synced entity data; no module reads as 0.
        paintGaugeRow(gfx, font, theme, x, y, "steam", loco.steamMb(),
                loco.frameSize().steamCapMb(), COLOR_STEAM, shadow);
        y += LINE_H;
        paintGaugeRow(gfx, font, theme, x, y, "water", loco.waterMb(),
                loco.frameSize().waterTankMb(), COLOR_WATER, shadow);
        y += LINE_H;
        // Coal gauge is integer ticks remaining. The bar's full scale is
        // 600 ticks, or the remaining amount when that is larger.
        int coalLeft = loco.coalRemainingTicks();
        // Example: 150 ticks left fills 150 * 80 / 600 = 20 px. 900 ticks left gives a full bar
        // reading 900/900.
        int coalMax = Math.max(coalLeft, 600);
        paintGaugeRow(gfx, font, theme, x, y, "coal", coalLeft, coalMax, COLOR_COAL, shadow);
    }

    private static void paintGaugeRow(GuiGraphicsExtractor gfx, Font font, MenuTheme theme,
                                      int x, int y, String key, int value, int max,
                                      int barColor, boolean shadow) {
        Component label = Component.translatable("sylenix.hud.locomotive." + key);
        gfx.text(font, label, x, y, theme.mutedColor(), shadow);

        int barX = x + 36;          // leave room for the label
        // Integer division, clamped to 0..BAR_W, so negative values draw empty and over-capacity
        // values draw full. A non-positive max always yields an empty bar. Example: 3000 of 8000
        // mB gives 3000 * 80 / 8000 = 30 px.
        int frac = max <= 0 ? 0 : Math.max(0, Math.min(BAR_W, value * BAR_W / max));
        // Bar background.
        gfx.fill(barX, y + 1, barX + BAR_W, y + 1 + BAR_H,
                0xFF1A1A1A);
        gfx.fill(barX, y + 1, barX + frac, y + 1 + BAR_H, barColor);

        // Numeric readout — small "X/Y" to right of the bar.
        Component readout = Component.literal(value + "/" + max);
        // Shows the raw value and max, so the text can read beyond the bar's clamped fill.
        gfx.text(font, readout, barX + BAR_W + 4, y, theme.mutedColor(), shadow);
    }
}
