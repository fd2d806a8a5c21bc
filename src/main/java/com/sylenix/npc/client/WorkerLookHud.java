package com.sylenix.npc.client;

import com.sylenix.Config;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.entity.Needs;
import com.sylenix.npc.entity.WorkerBrain;
import com.sylenix.platform.event.PlatformClientEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/**
 * Small contextual HUD box for the worker the player is looking at —
 * three need lines plus a pay-countdown line, anchored to the lower-
 * center of the screen so the player can keep their crosshair on the
 * worker while reading.
 *
 * <p>Reads only {@link SylenixWorker#clientFood()} /
 * {@link SylenixWorker#clientSleep()} /
 * {@link SylenixWorker#clientWages()} — all client-synced
 * primitives, so the HUD doesn't need server-side references.
 */
public final class WorkerLookHud {

    private WorkerLookHud() {}

    /** Visual padding inside the HUD frame, in screen pixels. */
    private static final int FRAME_PAD = 4;
    /**
     * Extra pixels between lines. It appears only between lines, so the height formula subtracts
     * one trailing gap.
     */
    private static final int LINE_GAP = 1;
    /** Bottom margin above the hotbar — keeps the HUD off the chat
     * line and the item hotbar at default GUI scale. */
    private static final int BOTTOM_MARGIN = 80;
    /**
     * Opaque ARGB colors for need lines. needLine picks them by the clamped percentage.
     */
    private static final int NEED_OK = 0xFF6CB85A;
    private static final int NEED_WARN = 0xFFD0A030;
    private static final int NEED_LOW = 0xFFB04A4A;

    public static void register() {
        // Draws the box every GUI render pass by hooking the platform render event.
        PlatformClientEvents.onRenderGui(info -> render(info.gfx()));
    }

    private static void render(GuiGraphicsExtractor gfx) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a player and level, while any screen is open, or while the
        // debug overlay shows.
        if (mc.player == null || mc.level == null) return;
        if (mc.screen != null) return;
        if (mc.getDebugOverlay().showDebugScreen()) return;
        // Only a worker under the crosshair gets a box. Any other entity or no target returns
        // early.
        if (!(mc.crosshairPickEntity instanceof SylenixWorker w)) return;

        // Build the line stack — name + 3 needs + pay line.
        List<Line> lines = new ArrayList<>(5);
        lines.add(new Line(Component.literal(w.getName().getString()), 0xFF1B1008));
        lines.add(needLine("sylenix.menu.pay_worker.need.hunger", w.clientFood()));
        lines.add(needLine("sylenix.menu.pay_worker.need.sleep", w.clientSleep()));
        lines.add(needLine("sylenix.menu.pay_worker.need.wages", w.clientWages()));
        // The pay line is derived from the same synced wages value as the wages need line above
        // it.
        lines.add(new Line(payLine(w.clientWages()), 0xFFB96A28));
        paint(gfx, mc.font, lines);
    }

    /** "Hunger: 47%" with color: green above 60, amber 31–60, red ≤ 30. */
    private static Line needLine(String labelKey, int value) {
        // Clamps synced values to 0..100, so out-of-range input shows as 0% or 100% with the
        // matching color.
        int v = Math.max(0, Math.min(100, value));
        Component c = Component.translatable(labelKey).copy()
                .append(Component.literal(": " + v + "%"));
        // Example: 61 is green, 60 and 31 are amber, 30 and 0 are red.
        int color = v > 60 ? NEED_OK : v > 30 ? NEED_WARN : NEED_LOW;
        return new Line(c, color);
    }

    /** Days since the last pay and days until the worker counts as unpaid.
     * Falls back to a "disabled" message when no pay day count is available,
     * and to an "overdue" message once the countdown has run out. */
    private static Component payLine(int wages) {
        double sev = Config.NPC_NEEDS_SEVERITY.get();
        int since = Needs.daysSincePaid(wages, sev);
        int until = Needs.daysUntilUnpaid(wages, WorkerBrain.WAGES_THRESHOLD, sev);
        // Checked before the countdown, so a negative days-since value shows "disabled" even when
        // until is also non-positive.
        if (since < 0) {
            return Component.translatable("sylenix.menu.pay_worker.pay.disabled");
        }
        if (until <= 0) {
            return Component.translatable("sylenix.menu.pay_worker.pay.overdue", since);
        }
        return Component.translatable("sylenix.menu.pay_worker.pay.line", since, until);
    }

    private static void paint(GuiGraphicsExtractor gfx, Font font, List<Line> lines) {
        int width = 0;
        for (Line l : lines) width = Math.max(width, font.width(l.text));
        width += FRAME_PAD * 2;
        // Example: 5 lines, lineHeight 9, gap 1, pad 4 gives 5*10 - 1 + 8 = 57 pixels.
        int height = lines.size() * (font.lineHeight + LINE_GAP) - LINE_GAP + FRAME_PAD * 2;

        Minecraft mc = Minecraft.getInstance();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        // Centered with integer division, so an odd leftover width puts the extra pixel on the
        // right.
        int x = (screenW - width) / 2;
        int y = screenH - height - BOTTOM_MARGIN;

        // Draw order matters because later fills paint over earlier ones. The dark rectangle
        // reaches 1 pixel past the frame on every side, then the light fill covers the inside,
        // then the outline traces the frame edge.
        gfx.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF140A04);
        gfx.fill(x, y, x + width, y + height, 0xFFF3E9D2);
        gfx.outline(x, y, width, height, 0xFFBFA672);

        int textY = y + FRAME_PAD;
        for (Line l : lines) {
            // The final false draws text without a drop shadow.
            gfx.text(font, l.text, x + FRAME_PAD, textY, l.color, false);
            textY += font.lineHeight + LINE_GAP;
        }
    }

    private record Line(Component text, int color) {}
}
