package com.sylenix.client.menu;

import com.sylenix.client.menu.theme.MenuTheme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Shared renderer for the rotational-load block: the live RPM /
 * rated-RPM gauge and the wear bar.
 *
 * <p>The RPM row is SKIPPED entirely when {@code ratedRpm <= 0} —
 * there is no meaningful "0/0 RPM" to show. The wear row always
 * renders.
 *
 * <p>Pure draw — no state, no input handling. The wear fill is just
 * {@code wear} as a fraction of {@code wearMax}.
 */
public final class RotationalLoadReadout {

    /** Green for the RPM-at-or-above-rated state and the wear bar in the OK regime. */
    private static final int OK_GREEN   = 0xFF4A7A3A;
    /** Amber for RPM below rated and for wear past the 256 mark. */
    private static final int AMBER      = 0xFFB89A4A;
    /** Red for wear at or above 75% of the maximum. */
    private static final int WARN_RED   = 0xFFC65A2A;
    /** Bright colour for the segment-boundary ticks on the bars. */
    private static final int MARKER     = 0xFFEDE4CE;

    private static final int LABEL_W = 28;

    private static final int VALUE_W = 24;

    private static final int BAR_H = 5;

    private static final int PITCH = 11;

    private RotationalLoadReadout() {}

    /**
     * Draw the full rotational-load block (skipping the RPM row when
     * {@code ratedRpm <= 0}). Returns the total height consumed so the
     * caller can stack it inside its bordered panel.
     */
    public static int draw(
            GuiGraphicsExtractor gfx, MenuTheme theme, Font font,
            int x, int y, int width,
            int rpm, int ratedRpm,
            int wear, int wearMax) {

        int row = y;

        boolean rpmExempt = (ratedRpm <= 0);
        if (!rpmExempt) {
            // The bar spans four times the rated RPM, so the rated marker always sits at 1/4. With
            // rated 100 and rpm 200: scale 400, fill 0.5.
            float scale      = (float) (ratedRpm * 4.0);
            float fillFrac   = (scale > 0) ? ((float) rpm / scale) : 0f;
            int rpmFillColor = (rpm >= ratedRpm) ? OK_GREEN : AMBER;
            int rpmValueColor = rpmFillColor;
            drawRow(gfx, theme, font, x, row, width,
                Component.translatable("sylenix.menu.load.rpm"),
                Component.literal(rpm + "/" + ratedRpm),
                fillFrac, rpmFillColor, rpmValueColor,
                new float[] { (float) ratedRpm / scale });
            row += PITCH;
        }

        // With wearMax at 0 the fill and percentage fall back to 0.
        float wFrac = (wearMax > 0) ? ((float) wear / (float) wearMax) : 0f;
        int wColor;
        // The 75% check comes first, so red takes precedence over the 256 amber threshold.
        if (wearMax > 0 && wear >= wearMax * 0.75)    wColor = WARN_RED;
        else if (wear >= 256)          wColor = AMBER;
        else                           wColor = OK_GREEN;
        int pct = (wearMax > 0) ? Math.round(100f * wear / wearMax) : 0;
        drawRow(gfx, theme, font, x, row, width,
            Component.translatable("sylenix.menu.load.wear"),
            Component.literal(pct + "%"),
            wFrac, wColor, wColor,
            new float[] { 256f / (float) wearMax });
        row += PITCH;

        // Height is PITCH per drawn row: 22 with the RPM row, 11 without it.
        return row - y;
    }

    private static void drawRow(
            GuiGraphicsExtractor gfx, MenuTheme theme, Font font,
            int x, int y, int width,
            Component label,
            Component value,
            float fillFrac, int fillColor, int valueColor,
            float[] markerFracs) {

        boolean shadow = theme.dropShadow();
        gfx.text(font, label, x, y, theme.mutedColor(), shadow);

        int barX = x + LABEL_W;
        // Room for label, value and a 4px gap, never less than 8px. With width 120: 120-28-24-4 =
        // 64.
        int barW = width - LABEL_W - VALUE_W - 4;
        if (barW < 8) barW = 8;

        int barY = y + 1;

        gfx.fill(barX - 1, barY - 1, barX + barW + 1, barY + BAR_H + 1, theme.bodyColor());
        gfx.fill(barX, barY, barX + barW, barY + BAR_H, theme.ruleColor());

        float clamped = clamp01(fillFrac);
        // Overfull fractions are clamped, so rpm above four times rated just fills the bar.
        int filledW = Math.round(clamped * barW);
        if (filledW > 0) {
            gfx.fill(barX, barY, barX + filledW, barY + BAR_H, fillColor);
        }

        if (markerFracs != null) {
            for (float m : markerFracs) {
                // Markers at or beyond either end are skipped so they never land on the frame.
                if (m <= 0f || m >= 1f) continue;
                int mx = barX + Math.round(m * barW);
                gfx.fill(mx, barY - 1, mx + 1, barY + BAR_H + 1, MARKER);
            }
        }

        // The value is right-aligned to the block's edge.
        int vx = x + width - font.width(value);
        gfx.text(font, value, vx, y, valueColor, shadow);
    }

    private static float clamp01(float f) { return f < 0f ? 0f : (f > 1f ? 1f : f); }
}
