/*
 * Implements MenuTheme as a single shared instance with a private constructor and fixed colour
 * constants. Panel chrome reaches CHROME_W + 1 px outside the rect it is given, so callers must
 * leave that margin. The horizontal gauge draws a frame and quarter ticks, then a fill split into
 * 6px segments with 1px darker gaps.
 */
package com.sylenix.client.menu.theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The full Sylenix chrome: nested raised frames, inset slot wells
 * and a segmented progress gauge with quarter tick marks.
 */
public final class SylenixTheme implements MenuTheme {

    public static final SylenixTheme INSTANCE = new SylenixTheme();

    private static final int CHROME_W = 6;

    private SylenixTheme() {}

    @Override
    public void paintPanel(GuiGraphicsExtractor gfx, int x, int y, int w, int h) {
        int chromeW = CHROME_W;
        // Layers go from the outermost inward, each fill covering the middle of the one before.
        // With w=100 the outer layer runs from x-7 to x+107.
        gfx.fill(x - chromeW - 1, y - chromeW - 1, x + w + chromeW + 1, y + h + chromeW + 1, 0xFF140A04);
        gfx.fill(x - chromeW, y - chromeW, x + w + chromeW, y + h + chromeW, 0xFF4A3422);
        gfx.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF8A6A3E);
        gfx.fill(x, y, x + w, y + h, 0xFFF3E9D2);
        gfx.fill(x, y, x + w, y + 1, 0xFFE0CFA6);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFFE0CFA6);
    }

    @Override
    public void paintCornerBrackets(GuiGraphicsExtractor gfx, int x, int y, int w, int h) {
        // No corner brackets in this theme.
    }

    @Override
    public void paintSlotInset(GuiGraphicsExtractor gfx, int x, int y) {
        // An 18x18 dark frame around the 16x16 well. The top and left lines are then drawn inside
        // the well as its shaded edge.
        gfx.fill(x - 1, y - 1, x + 17, y + 17, 0xFF231510);
        gfx.fill(x, y, x + 16, y + 16, 0xFFC4AC74);
        gfx.fill(x, y, x + 16, y + 1, 0xFFA89066);
        gfx.fill(x, y, x + 1, y + 16, 0xFFA89066);
    }

    @Override
    public void paintHorizontalProgress(GuiGraphicsExtractor gfx, int x, int y, int w, int h, float progress) {
        gfx.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF231510);
        gfx.fill(x, y, x + w, y + h, 0xFFEAD9B0);
        gfx.fill(x, y, x + w, y + 1, 0xFFE0CFA6);

        // The ticks fill only the lower half of the gauge height.
        int md = h / 2;
        for (float p : new float[] { 0.25f, 0.5f, 0.75f }) {
            // Example: w=40 puts ticks at x+10, x+20 and x+30.
            int tx = x + (int)(p * w);
            gfx.fill(tx, y + md, tx + 1, y + h, 0xFF7A6648);
        }

        // Kept between 0 and w, so progress above 1 stops at the right edge and a negative value
        // draws no fill.
        int filled = (int) Math.min(w, Math.max(0f, progress * w));
        if (filled <= 0) return;
        int innerY = y + 1;
        int innerH = h - 2;
        // With h of 2 or less there is no room for the 1px inset, so the whole height is filled in
        // one colour.
        if (innerH <= 0) {
            gfx.fill(x, y, x + filled, y + h, 0xFFB96A28);
            return;
        }
        int xEnd = x + filled;
        // Bright 6px runs alternate with 1px dark gaps. Example: filled=15 gives bright 0-6, dark
        // 6-7, bright 7-13, dark 13-14 and bright 14-15; each step is cut off at xEnd.
        for (int fx = x; fx < xEnd; ) {
            int next = Math.min(fx + 6, xEnd);
            gfx.fill(fx, innerY, next, innerY + innerH, 0xFFB96A28);
            fx = next;
            if (fx >= xEnd) break;
            int dim = Math.min(fx + 1, xEnd);
            gfx.fill(fx, innerY, dim, innerY + innerH, 0xFF8F4E18);
            fx = dim;
        }
    }

    @Override
    public void paintRule(GuiGraphicsExtractor gfx, int x, int y, int w) {
        gfx.fill(x, y, x + w, y + 1, 0xFFB96A28);
    }

    @Override
    public int titleColor() {
        return 0xFF1B1008;
    }

    @Override
    public int bodyColor() {
        return 0xFF231510;
    }

    @Override
    public int mutedColor() {
        return 0xFF7A6648;
    }

    @Override
    public int accentColor() {
        return 0xFFB96A28;
    }

    @Override
    public int ruleColor() {
        return 0xFFBFA672;
    }
}
