package com.sylenix.codex.chrome;

import com.sylenix.codex.tab.Tab;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Horizontal strip of tabs drawn along the top edge of the paper area,
 * spanning the full width of the paper.
 *
 * <p>Tab widths are computed so the strip fits exactly within the paper
 * width. The active tab renders with the paper fill, sits slightly taller and
 * gets a gold rule along its top; inactive tabs use the strip background tone.
 */
public final class TabStripRenderer {

    public static final int TAB_HEIGHT = 22;
    private static final int SHOULDER = 4; // width of the sloped shoulder on each side of a tab

    private static final int ICON_SIZE = 10;
    private static final int ICON_PAD_X = 8;
    private static final int LABEL_PAD_X = 6;

    private TabStripRenderer() {
    }

    public static void draw(
            GuiGraphicsExtractor gfx,
            Font font,
            BookFrameRenderer.Bounds b,
            Tab activeTab
    ) {
        // draw and hitTest both take tabs from DISPLAY_ORDER and widths from computeTabWidths, so
        // clicks land on the tab drawn at that x only while the two stay in step.
        Tab[] tabs = Tab.DISPLAY_ORDER;
        // Tabs sit along the paper area's top edge, anchored at the
        // paper-area x extents so they read as bookmarks tied to the page.
        int stripX = b.paperX();
        int stripY = b.paperY();
        int stripW = b.paperW();
        // The widths always sum to exactly stripW, so the last tab ends on the paper's right edge.
        int[] widths = computeTabWidths(font, tabs, stripW);

        // Strip background across the full paper width.
        gfx.fill(stripX, stripY, stripX + stripW, stripY + TAB_HEIGHT, -2835326);

        int tx = stripX;
        for (int i = 0; i < tabs.length; i++) {
            drawTab(gfx, font, tabs[i], tx, stripY, widths[i], tabs[i] == activeTab);
            tx += widths[i];
        }

        // Hairline under the strip separates tabs from the page content below.
        gfx.fill(stripX, stripY + TAB_HEIGHT - 1, stripX + stripW, stripY + TAB_HEIGHT,
                -4217230);
    }

    private static int[] computeTabWidths(Font font, Tab[] tabs, int stripW) {
        // Natural padding is 8*2 + 10 + 6*2 = 38 px. The label starts 24 px in, which leaves 14 px
        // after it.
        int minTabPad = ICON_PAD_X * 2 + ICON_SIZE + LABEL_PAD_X * 2;
        int[] widths = new int[tabs.length];
        int totalNatural = 0;
        for (int i = 0; i < tabs.length; i++) {
            widths[i] = minTabPad + font.width(tabs[i].displayName());
            totalNatural += widths[i];
        }
        // Once the natural widths fill the strip, every tab gets the same slice, and labels may
        // overrun their tab. An empty DISPLAY_ORDER divides by zero in either branch.
        if (totalNatural >= stripW) {
            // Strip too narrow at the label-fit floor — slice evenly.
            int uniform = stripW / tabs.length;
            for (int i = 0; i < tabs.length - 1; i++) {
                widths[i] = uniform;
            }
            // The last tab takes the rounding remainder, e.g. stripW 100 over 6 tabs gives five
            // tabs of 16 and a last tab of 20.
            widths[tabs.length - 1] = stripW - uniform * (tabs.length - 1);
        } else {
            // Otherwise distribute slack so the strip exactly fills the paper width.
            int slack = stripW - totalNatural;
            int per = slack / tabs.length;
            // rem is always below tabs.length, and the first rem tabs get one extra pixel. For
            // example, a slack of 23 over 6 tabs gives per 3 and rem 5.
            int rem = slack - per * tabs.length;
            for (int i = 0; i < tabs.length; i++) {
                widths[i] += per + (i < rem ? 1 : 0);
            }
        }
        return widths;
    }

    private static void drawTab(
            GuiGraphicsExtractor gfx,
            Font font,
            Tab tab,
            int x,
            int y,
            int w,
            boolean active
    ) {
        // Each tab is a rectangle whose sides flare out into sloped shoulders
        // towards the bottom. The active tab swaps to the paper fill and gets
        // a gold rule along its top.
        int bg = active ? -792110 : -2835326;
        int inkColor = -12965608;
        int top = y + 2;        // inactive tabs start slightly lower
        if (active) top = y;    // active tab is taller for emphasis
        // The bottom row is left for the hairline that draw paints after all tabs.
        int bottom = y + TAB_HEIGHT - 1;

        // Body plus a sloped shoulder on each side.
        gfx.fill(x + SHOULDER, top, x + w - SHOULDER, bottom, bg);
        // Shoulder rows cover the SHOULDER rows above bottom. The outermost pixels reach x and x +
        // w - 1, so a tab never paints into its neighbour.
        for (int row = 0; row < SHOULDER; row++) {
            int leftXStart = x + SHOULDER - row - 1;
            int rowY = bottom - SHOULDER + row;
            gfx.fill(leftXStart, rowY, x + SHOULDER, rowY + 1, bg);
            int rightXEnd = x + w - SHOULDER + row + 1;
            gfx.fill(x + w - SHOULDER, rowY, rightXEnd, rowY + 1, bg);
        }

        // Outline along the shoulder slopes.
        for (int row = 0; row < SHOULDER; row++) {
            int rowY = bottom - SHOULDER + row;
            int leftEdgeX = x + SHOULDER - row - 1;
            gfx.fill(leftEdgeX, rowY, leftEdgeX + 1, rowY + 1, -4217230);
            // On the last row this is x + w - 1, still inside the tab.
            int rightEdgeX = x + w - SHOULDER + row;
            gfx.fill(rightEdgeX, rowY, rightEdgeX + 1, rowY + 1, -4217230);
        }
        if (active) {
            // Gold rule along the top of the active tab.
            gfx.fill(x + SHOULDER, top, x + w - SHOULDER, top + 1, -4625880);
        }

        // Icon
        int iconX = x + ICON_PAD_X;
        // The icon is centred in the TAB_HEIGHT - 2 = 20 rows below top: (20 - 10) / 2 = 5.
        // Because top moves, the icon rises with the active tab.
        int iconY = top + (TAB_HEIGHT - 2 - ICON_SIZE) / 2;
        drawTabIcon(gfx, tab, iconX, iconY, active);

        // Label
        int labelX = iconX + ICON_SIZE + LABEL_PAD_X;
        // With a 9 px line height this is (20 - 9) / 2 = 5 px below top.
        int labelY = top + (TAB_HEIGHT - 2 - font.lineHeight) / 2;
        gfx.text(font, Component.literal(tab.displayName()), labelX, labelY, inkColor, false);
    }

    /**
     * Tiny hand-placed pixel icon per tab, fits in ICON_SIZE x ICON_SIZE.
     * Active tab gets the deep-ink stroke; inactive uses a muted ink so the
     * eye reads the active tab first.
     */
    private static void drawTabIcon(GuiGraphicsExtractor gfx, Tab tab, int x, int y, boolean active) {
        int c = active ? -14478064 : -8755640;
        // A tab with no case here draws no icon.
        switch (tab) {
            case HOME -> {
                // small pitched roof + walls
                for (int r = 0; r < 4; r++) {
                    int half = r + 1;
                    gfx.fill(x + 5 - half, y + r, x + 5 + half, y + r + 1, c);
                }
                gfx.fill(x + 2, y + 4, x + 8, y + 10, c);
                // Cut-outs paint the paper fill, the same colour as the active tab background,
                // whichever tab is active.
                gfx.fill(x + 4, y + 7, x + 6, y + 10, -792110);
            }
            case PAGES -> {
                // two stacked pages
                gfx.fill(x + 1, y + 2, x + 8, y + 9, c);
                gfx.fill(x + 2, y + 1, x + 9, y + 8, c);
                gfx.fill(x + 3, y + 2, x + 8, y + 7, -792110);
            }
            case QUESTS -> {
                // box with a tick
                gfx.fill(x + 1, y + 1, x + 9, y + 9, c);
                gfx.fill(x + 2, y + 2, x + 8, y + 8, -792110);
                gfx.fill(x + 3, y + 5, x + 4, y + 6, c);
                gfx.fill(x + 4, y + 6, x + 5, y + 7, c);
                gfx.fill(x + 5, y + 5, x + 6, y + 6, c);
                gfx.fill(x + 6, y + 4, x + 7, y + 5, c);
                gfx.fill(x + 7, y + 3, x + 8, y + 4, c);
            }
            case SETTINGS -> {
                // gear-ish hub with 4 teeth
                gfx.fill(x + 2, y + 2, x + 8, y + 8, c);
                gfx.fill(x + 4, y + 0, x + 6, y + 2, c);
                gfx.fill(x + 4, y + 8, x + 6, y + 10, c);
                gfx.fill(x + 0, y + 4, x + 2, y + 6, c);
                gfx.fill(x + 8, y + 4, x + 10, y + 6, c);
                gfx.fill(x + 4, y + 4, x + 6, y + 6, -792110);
            }
            case RESEARCH_MAP -> {
                // central node with four outer nodes
                gfx.fill(x + 4, y + 0, x + 6, y + 2, c);
                gfx.fill(x + 4, y + 8, x + 6, y + 10, c);
                gfx.fill(x + 0, y + 4, x + 2, y + 6, c);
                gfx.fill(x + 8, y + 4, x + 10, y + 6, c);
                gfx.fill(x + 4, y + 4, x + 6, y + 6, c);
                gfx.fill(x + 3, y + 3, x + 4, y + 4, c);
                gfx.fill(x + 6, y + 3, x + 7, y + 4, c);
                gfx.fill(x + 3, y + 6, x + 4, y + 7, c);
                gfx.fill(x + 6, y + 6, x + 7, y + 7, c);
            }
            case CORRESPONDENCE -> {
                // envelope outline with flap
                gfx.fill(x, y + 1, x + 10, y + 2, c);
                gfx.fill(x, y + 8, x + 10, y + 9, c);
                gfx.fill(x, y + 1, x + 1, y + 9, c);
                gfx.fill(x + 9, y + 1, x + 10, y + 9, c);
                gfx.fill(x + 1, y + 2, x + 2, y + 3, c);
                gfx.fill(x + 2, y + 3, x + 3, y + 4, c);
                gfx.fill(x + 3, y + 4, x + 4, y + 5, c);
                gfx.fill(x + 4, y + 5, x + 6, y + 6, c);
                gfx.fill(x + 6, y + 4, x + 7, y + 5, c);
                gfx.fill(x + 7, y + 3, x + 8, y + 4, c);
                gfx.fill(x + 8, y + 2, x + 9, y + 3, c);
            }
        }
    }

    /** Resolve a click at (mouseX, mouseY) to a Tab, or empty if no tab is hit. */
    public static java.util.Optional<Tab> hitTest(
            Font font,
            BookFrameRenderer.Bounds b,
            int mouseX,
            int mouseY
    ) {
        int stripX = b.paperX();
        int stripY = b.paperY();
        int stripW = b.paperW();
        // The hit area is the full strip height, including the rows above inactive tabs and the
        // corners beside the shoulders.
        if (mouseY < stripY || mouseY >= stripY + TAB_HEIGHT) return java.util.Optional.empty();
        if (mouseX < stripX || mouseX >= stripX + stripW) return java.util.Optional.empty();
        Tab[] tabs = Tab.DISPLAY_ORDER;
        // This must use the same widths as draw, or clicks would resolve to a neighbouring tab.
        int[] widths = computeTabWidths(font, tabs, stripW);
        int tx = stripX;
        for (int i = 0; i < tabs.length; i++) {
            if (mouseX >= tx && mouseX < tx + widths[i]) return java.util.Optional.of(tabs[i]);
            tx += widths[i];
        }
        // The widths sum to stripW, so any x that passed the bounds check is matched in the loop.
        // This return is only a fallback.
        return java.util.Optional.of(tabs[tabs.length - 1]);
    }
}
