package com.sylenix.codex.chrome;

import com.sylenix.codex.chrome.content.ButtonRect;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Draws the outer codex frame: leather cover gradient + border panel, brass
 * spine strip, paper body area, and the spine-embedded nav + search buttons.
 *
 * <p>Pure static helpers taking a {@link GuiGraphicsExtractor} + bounds —
 * no instance state, so renderers can mix-and-match calls.</p>
 *
 * <p>Colors are packed ARGB ints (high byte = alpha) as taken by
 * {@code gfx.fill()}.</p>
 */
public final class BookFrameRenderer {

    private BookFrameRenderer() { }

    public record Bounds(
            int bookX, int bookY, int bookW, int bookH,
            int paperX, int paperY, int paperW, int paperH) {

        public static final int EDGE = 14; // border thickness around the paper
        public static final int SPINE = 22;

        public static Bounds compute(int screenW, int screenH) {
            // 60% of screen width, clamped to 480..1200. For example, 1920 gives 1152 and 640
            // gives 384, which is raised to 480.
            int bookW = Math.max(480, Math.min(1200, (int) (screenW * 0.6)));
            // 80% of screen height, clamped to 320..900. For example, 1080 gives 864.
            int bookH = Math.max(320, Math.min(900, (int) (screenH * 0.8)));

            // Centers the book. The result is negative when the screen is smaller than the minimum
            // book size.
            int bookX = (screenW - bookW) / 2;
            int bookY = (screenH - bookH) / 2;

            int paperX = bookX + EDGE;
            int paperY = bookY + EDGE;
            int paperW = bookW - 2 * EDGE;
            // The paper has an EDGE margin on top and sides, but the spine replaces the bottom
            // margin. For example, bookH 864 gives paperH 864 - 14 - 22 = 828.
            int paperH = bookH - EDGE - SPINE;

            return new Bounds(bookX, bookY, bookW, bookH, paperX, paperY, paperW, paperH);
        }
    }

    /**
     * Draw the leather cover backdrop, brass border, spine, and paper-area
     * background. Caller must draw page content into
     * {@code [paperX, paperY, paperW, paperH]} afterward.
     */
    public static void drawCoverAndSpine(GuiGraphicsExtractor gfx, Font font, Bounds b) {
        // Order matters because later fills paint over earlier ones. The backdrop must come before
        // the border and spine.
        drawCoverBackdrop(gfx, b);
        drawCoverPanelBorder(gfx, b);
        drawSpine(gfx, font, b);
        drawPaperArea(gfx, b);
    }

    /** Vertical leather-dark gradient across the whole book bbox. */
    private static void drawCoverBackdrop(GuiGraphicsExtractor gfx, Bounds b) {
        final int top    = 0xFF4A3422; // leather-dark-deepest-top
        final int mid    = 0xFF3A2918; // darker leather at middle
        final int bottom = 0xFF241608; // near-black at base
        int total = b.bookH();
        // Filled in 8px bands. The first half blends top to mid and the second half blends mid to
        // bottom.
        for (int y = 0; y < total; y += 8) {
            float t = (float) y / total;
            int col;
            if (t < 0.5f) col = lerp(top, mid, t * 2f);
            else          col = lerp(mid, bottom, (t - 0.5f) * 2f);
            int y1 = b.bookY() + y;
            // Clips the last band so it does not run past the book's bottom edge.
            int y2 = Math.min(b.bookY() + total, y1 + 8);
            gfx.fill(b.bookX(), y1, b.bookX() + b.bookW(), y2, col);
        }
    }

    /** Brass-crossed cover inner-panel border. */
    private static void drawCoverPanelBorder(GuiGraphicsExtractor gfx, Bounds b) {
        final int brass    = 0xFF8A6A3E;
        final int darkEdge = 0xFF140A04;

        // Three nested 1px outlines at insets 8, 9 and 10, drawn as brass, dark, brass. They sit
        // inside the 14px EDGE, so the paper does not cover them.
        drawRect(gfx, b.bookX() + 8, b.bookY() + 8, b.bookW() - 16, b.bookH() - 16, brass);
        drawRect(gfx, b.bookX() + 9, b.bookY() + 9, b.bookW() - 18, b.bookH() - 18, darkEdge);
        drawRect(gfx, b.bookX() + 10, b.bookY() + 10, b.bookW() - 20, b.bookH() - 20, brass);
    }

    private static void drawSpine(GuiGraphicsExtractor gfx, Font font, Bounds b) {
        final int spineLeatherDeep = 0xFF3A2918;
        final int spineLeatherDark = 0xFF241608;
        final int brassAged        = 0xFF8A6A3E;
        final int brassBright      = 0xFFC8883E;

        // The spine is the bottom SPINE pixels of the book, directly below the paper area.
        int spineTop = b.bookY() + b.bookH() - Bounds.SPINE;

        // One fill per pixel row gives a smooth gradient. The brass line is then drawn over the
        // first row.
        for (int y = 0; y < Bounds.SPINE; y++) {
            float t = (float) y / Bounds.SPINE;
            int col = lerp(spineLeatherDeep, spineLeatherDark, t);
            gfx.fill(b.bookX(), spineTop + y, b.bookX() + b.bookW(), spineTop + y + 1, col);
        }
        gfx.fill(b.bookX(), spineTop, b.bookX() + b.bookW(), spineTop + 1, brassAged);

        Component title = Component.literal("⟡ SYLENIX · CODEX · VOL. I ⟡")
                .withStyle(ChatFormatting.GOLD);
        int titleW = font.width(title);
        // Falls back to the short title when the full one would leave less than 20px on each side.
        // The short title is not measured again.
        if (titleW > b.bookW() - 40) {
            title = Component.literal("SYLENIX · CODEX").withStyle(ChatFormatting.GOLD);
            titleW = font.width(title);
        }
        int titleX = b.bookX() + (b.bookW() - titleW) / 2;
        // Vertically centers one text line in the spine strip.
        int titleY = spineTop + (Bounds.SPINE - font.lineHeight) / 2;
        gfx.text(font, title, titleX, titleY, brassBright, false);
    }

    /**
     * Spine-embedded nav buttons (back + forward). Drawn at the left end of the
     * spine; caller passes whether back/forward are available so disabled state can be shown.
     *
     * @param onBack click handler for back; registered only when {@code canBack}
     * @param onForward click handler for forward; registered only when {@code canForward}
     * @param recordButton callback to keep the button rect for hit-testing
     */
    public static void drawNavButtons(GuiGraphicsExtractor gfx, Font font, Bounds b,
                                      boolean canBack, boolean canForward,
                                      Runnable onBack, Runnable onForward,
                                      Consumer<ButtonRect> recordButton) {
        final int brassAged   = 0xFF8B7E6A;
        final int brassBright = 0xFFC8883E;
        int spineTop = b.bookY() + b.bookH() - Bounds.SPINE;
        int x = b.bookX() + Bounds.EDGE;             // just past left border
        int y = spineTop + (Bounds.SPINE - font.lineHeight) / 2;

        int back_color = canBack ? brassBright : brassAged;
        int forward_color = canForward ? brassBright : brassAged;

        gfx.text(font, Component.literal("◀"), x, y, back_color, false);
        // The forward glyph sits 14px to the right of the back glyph.
        gfx.text(font, Component.literal("▶"), x + 14, y, forward_color, false);

        // Disabled buttons are still drawn dimmed but get no hit rect, so clicks on them hit
        // nothing.
        if (canBack) {
            // The hit rect pads the glyph by 2px on each side.
            recordButton.accept(new ButtonRect(x - 2, y - 2, 14, font.lineHeight + 4, onBack));
        }
        if (canForward) {
            recordButton.accept(new ButtonRect(x + 12, y - 2, 14, font.lineHeight + 4, onForward));
        }
    }

    /** Spine-embedded search button at the right end of the spine. */
    public static void drawSearchButton(GuiGraphicsExtractor gfx, Font font, Bounds b,
                                        Runnable onClick, Consumer<ButtonRect> recordButton) {
        final int brassBright = 0xFFC8883E;
        int spineTop = b.bookY() + b.bookH() - Bounds.SPINE;
        // Mirrors the nav buttons: just inside the right border, with 8px left for the glyph.
        int x = b.bookX() + b.bookW() - Bounds.EDGE - 8;
        int y = spineTop + (Bounds.SPINE - font.lineHeight) / 2;

        gfx.text(font, Component.literal("⚲").withStyle(ChatFormatting.GOLD),
                x, y, brassBright, false);

        recordButton.accept(new ButtonRect(x - 2, y - 2, 14, font.lineHeight + 4, onClick));
    }

    private static void drawPaperArea(GuiGraphicsExtractor gfx, Bounds b) {
        final int paper = 0xFFF3E9D2;
        final int brass = 0xFFC4AC74;

        gfx.fill(b.paperX(), b.paperY(), b.paperX() + b.paperW(), b.paperY() + b.paperH(), paper);
        // The outline is drawn over the fill, inside the paper bounds, so page content should
        // inset by at least 1px.
        drawRect(gfx, b.paperX(), b.paperY(), b.paperW(), b.paperH(), brass);
    }

    /**
     * A 1px outline covering x..x+w-1 and y..y+h-1, the same extent as a fill of those bounds.
     */
    private static void drawRect(GuiGraphicsExtractor gfx, int x, int y, int w, int h, int col) {
        gfx.fill(x, y, x + w, y + 1, col);            // top
        gfx.fill(x, y + h - 1, x + w, y + h, col);    // bottom
        gfx.fill(x, y, x + 1, y + h, col);            // left
        gfx.fill(x + w - 1, y, x + w, y + h, col);    // right
    }

    /**
     * Interpolates each ARGB channel separately and truncates toward zero. For example, a channel
     * going from 0x00 to 0xFF at t = 0.5 gives 127.
     */
    private static int lerp(int argb1, int argb2, float t) {
        int a1 = (argb1 >> 24) & 0xFF;
        int r1 = (argb1 >> 16) & 0xFF;
        int g1 = (argb1 >> 8)  & 0xFF;
        int b1 =  argb1        & 0xFF;
        int a2 = (argb2 >> 24) & 0xFF;
        int r2 = (argb2 >> 16) & 0xFF;
        int g2 = (argb2 >> 8)  & 0xFF;
        int b2 =  argb2        & 0xFF;
        // Clamping keeps every channel within 0..255, so the shifts below cannot spill into the
        // neighbouring channel.
        t = Math.max(0f, Math.min(1f, t));
        int a = (int) (a1 + (a2 - a1) * t);
        int r = (int) (r1 + (r2 - r1) * t);
        int g = (int) (g1 + (g2 - g1) * t);
        int bl = (int) (b1 + (b2 - b1) * t);
        return (a << 24) | (r << 16) | (g << 8) | bl;
    }
}
