package com.sylenix.codex.chrome;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Decorative scrollbar — a column of small ink dashes forming a line, plus a
 * brighter thumb drawn at the right position.
 *
 * <p>The renderer takes raw geometry so callers can place it anywhere.
 *
 * <p>Pure static helper.
 */
public final class InkScrollRenderer {

    private InkScrollRenderer() { }

    /** Width of the track itself in pixels. */
    public static final int TRACK_WIDTH = 4;

    private static final int DASH_LEN = 3;
    private static final int DASH_GAP = 2;

    private static final int MIN_THUMB_H = 8;

    /**
     * Draw the scrollbar in the given vertical strip.
     *
     * @param trackX  left x of the track column (caller is responsible for placing
     *                it next to the sheet content).
     * @param trackY  top y of the track (matches the sheet's top).
     * @param trackH  height of the track (matches sheet height).
     * @param contentH  total rendered content height — used to size the thumb.
     * @param scrollOffset  current scroll offset (0 = top, {@code contentH - trackH} = bottom).
     */
    public static void draw(GuiGraphicsExtractor gfx, int trackX, int trackY, int trackH,
                            int contentH, int scrollOffset) {
        // Returning here also means maxScroll below is always at least 1.
        if (contentH <= trackH) return; // no scroll → no bar

        final int faint  = 0xFF7A6648;
        final int brassB = 0xFFB96A28;

        // Draw ink line: a column of faint dashes spaced out, gives a "penciled-in"
        // vertical rule the user can read as a track at a glance. The thumb is
        // drawn over it afterwards.
        for (int y = 0; y < trackH; y += DASH_LEN + DASH_GAP) {
            // Dashes repeat every 5px. The last dash is cut off at the track bottom.
            int y2 = Math.min(trackH, y + DASH_LEN);
            gfx.fill(trackX, trackY + y, trackX + TRACK_WIDTH, trackY + y2, faint);
        }

        // Thumb height is trackH²/contentH, never less than MIN_THUMB_H. The product is computed
        // as a long to avoid int overflow. For example, trackH 200 and contentH 800 give 50.
        int thumbH = Math.max(MIN_THUMB_H, (int) ((long) trackH * trackH / contentH));
        int maxScroll = contentH - trackH;
        int maxThumbY = trackH - thumbH;
        // Maps 0..maxScroll onto 0..maxThumbY. For example, offset 300 of 600 with maxThumbY 150
        // gives 75.
        int thumbY = (maxScroll <= 0) ? 0 : (int) ((long) scrollOffset * maxThumbY / maxScroll);
        // Keeps out-of-range offsets inside the track. When the track is shorter than the thumb,
        // maxThumbY is negative and the thumb is pinned to 0.
        thumbY = Math.max(0, Math.min(maxThumbY, thumbY));

        gfx.fill(trackX, trackY + thumbY, trackX + TRACK_WIDTH, trackY + thumbY + thumbH, brassB);
    }
}
