package com.sylenix.npc.zone.client;

import com.sylenix.client.menu.theme.MenuTheme;
import com.sylenix.client.menu.theme.MenuThemes;
import com.sylenix.npc.zone.network.WorkerPickCandidate;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Pure render + hit-test for the worker-picker overlay on a zone marker's menu.
 *
 * <p>Layout is a single centred panel with a header line and a scrollable
 * rows region. Clicking an out-of-range row is a no-op (the row renders
 * greyed and carries an {@code Out of range} hint).</p>
 */
public final class WorkerPickerOverlay {

    /**
     * The rows region is 5 × 22 = 110 px starting at 28, ending at 138 inside the 158 px panel.
     */
    private static final int PANEL_W = 200;
    private static final int PANEL_H = 158;
    private static final int ROW_H = 22;
    private static final int VISIBLE_ROWS = 5;
    private static final int LIST_TOP = 28;

    private final List<WorkerPickCandidate> rows;
    private final int role;
    /**
     * Index of the first visible row. scroll keeps it in 0..max(0, rows.size() - 5).
     */
    private int scrollIndex = 0;

    public WorkerPickerOverlay(List<WorkerPickCandidate> rows, int role) {
        this.rows = rows;
        this.role = role;
    }

    /** Role id this overlay is picking for. */
    public int role() { return role; }

    /**
     * Centres the panel. Example: imageWidth 256 gives leftPos + 28.
     */
    private int panelX(int leftPos, int imageWidth)  { return leftPos + (imageWidth  - PANEL_W) / 2; }
    private int panelY(int topPos,  int imageHeight) { return topPos  + (imageHeight - PANEL_H) / 2; }

    /* ---------------- Render ---------------- */

    public void paint(GuiGraphicsExtractor gfx, Font font, int leftPos, int topPos, int imageWidth, int imageHeight, int mouseX, int mouseY) {
        MenuTheme theme = MenuThemes.current();
        /* Dim background behind the overlay panel. */
        gfx.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xB0_000000);

        int px = panelX(leftPos, imageWidth);
        int py = panelY(topPos,  imageHeight);
        theme.paintPanel(gfx, px, py, PANEL_W, PANEL_H);
        theme.paintCornerBrackets(gfx, px, py, PANEL_W, PANEL_H);
        gfx.text(font, Component.translatable("sylenix.menu.zone_marker.picker.title"),
                px + 8, py + 7, theme.titleColor(), false);
        theme.paintRule(gfx, px + 8, py + 19, PANEL_W - 16);

        // The empty list shows a message and returns before any row or scroll bar is drawn.
        if (rows.isEmpty()) {
            gfx.text(font,
                    Component.translatable("sylenix.menu.zone_marker.picker.empty"),
                    px + 8, py + LIST_TOP + 6, theme.mutedColor(), false);
            return;
        }

        // Stops early when fewer than five rows remain after scrollIndex.
        int last = Math.min(rows.size(), scrollIndex + VISIBLE_ROWS);
        for (int i = scrollIndex; i < last; i++) {
            WorkerPickCandidate c = rows.get(i);
            int ry = py + LIST_TOP + (i - scrollIndex) * ROW_H;
            // Unreachable rows never get the hover highlight.
            boolean hovered = c.reachable() && mouseX >= px + 4 && mouseX < px + PANEL_W - 4
                    && mouseY >= ry && mouseY < ry + ROW_H;
            if (hovered) gfx.fill(px + 4, ry, px + PANEL_W - 4, ry + ROW_H, 0x30_FFFFFF);
            int nameColor = c.reachable() ? theme.titleColor() : theme.mutedColor();
            // A negative distance means none is known, and no distance text is drawn.
            String distance = (c.distanceBlocksOrNeg1() >= 0)
                    ? c.distanceBlocksOrNeg1() + "m"
                    : "";
            gfx.text(font, Component.literal(c.name()),
                    px + 8, ry + 2, nameColor, false);
            if (!distance.isEmpty())
                gfx.text(font, Component.literal(distance),
                        px + PANEL_W - 10 - font.width(distance), ry + 2, theme.mutedColor(), false);
            Component detail = c.reachable()
                    ? Component.literal(c.detail())
                    : Component.translatable("sylenix.menu.zone_marker.picker.out_of_range");
            gfx.text(font, detail, px + 8, ry + 12, theme.mutedColor(), false);
        }

        /* Scroll bar when more rows are hidden. */
        if (rows.size() > VISIBLE_ROWS) {
            int trackTop = py + LIST_TOP;
            int trackH = VISIBLE_ROWS * ROW_H;
            // Thumb height is proportional to the visible share, at least 8 px. Example: 10 rows
            // gives 110 * 5 / 10 = 55.
            int thumbH = Math.max(8, trackH * VISIBLE_ROWS / rows.size());
            // At the last scroll position the thumb bottom meets the track bottom. Example: 10
            // rows, scrollIndex 5 gives trackTop + 55.
            int thumbY = trackTop + (trackH - thumbH) * scrollIndex / Math.max(1, rows.size() - VISIBLE_ROWS);
            gfx.fill(px + PANEL_W - 6, trackTop, px + PANEL_W - 4, trackTop + trackH, 0x40_FFFFFF);
            gfx.fill(px + PANEL_W - 6, thumbY,   px + PANEL_W - 4, thumbY + thumbH,   0xA0_FFFFFF);
        }
    }

    /* ---------------- Hit-test ---------------- */

    /**
     * Returns the {@code workerId} of the clicked row, or {@code null} if
     * the click missed the list or the row is out of range.
     */
    @Nullable
    public UUID clickedWorker(double mouseX, double mouseY, int leftPos, int topPos, int imageWidth, int imageHeight) {
        int px = panelX(leftPos, imageWidth);
        int py = panelY(topPos,  imageHeight);
        // Uses the same row geometry as paint, so both must change together.
        int last = Math.min(rows.size(), scrollIndex + VISIBLE_ROWS);
        for (int i = scrollIndex; i < last; i++) {
            int ry = py + LIST_TOP + (i - scrollIndex) * ROW_H;
            if (mouseX >= px + 4 && mouseX < px + PANEL_W - 4 && mouseY >= ry && mouseY < ry + ROW_H) {
                WorkerPickCandidate c = rows.get(i);
                // A hit on an unreachable row still ends the search and yields null.
                return c.reachable() ? c.workerId() : null;
            }
        }
        return null;
    }

    /** Scrolls the list by one row per wheel step. */
    public void scroll(double deltaY) {
        int max = Math.max(0, rows.size() - VISIBLE_ROWS);
        // signum moves exactly one row per event regardless of delta size. Positive deltaY scrolls
        // toward the top.
        this.scrollIndex = Math.max(0, Math.min(max, this.scrollIndex - (int) Math.signum(deltaY)));
    }

    /** True when the click point falls inside the overlay panel. */
    public boolean withinPanel(double mouseX, double mouseY, int leftPos, int topPos, int imageWidth, int imageHeight) {
        int px = panelX(leftPos, imageWidth);
        int py = panelY(topPos,  imageHeight);
        // Right and bottom edges are exclusive.
        return mouseX >= px && mouseX < px + PANEL_W && mouseY >= py && mouseY < py + PANEL_H;
    }
}
