package com.sylenix.codex.chrome;

import com.sylenix.codex.CodexNavState;
import com.sylenix.codex.registry.PageTreeNode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the left "Table of Contents" sidebar — a slim paper column listing
 * one row per visible {@link PageTreeNode}, with expanded parents' children
 * indented beneath them.
 */
public final class SidebarRenderer {

    public static final int SIDEBAR_WIDTH = 160;

    /** Vertical padding above the header text (relative to {@code topY}). */
    private static final int HEADER_PAD_Y = 6;

    /** Left/right inset for header text + rules (relative to {@code paperX}). */
    private static final int HEADER_PAD_X = 10;

    /** Row spacing between TOC entries. */
    private static final int ROW_HEIGHT = 12;

    /** Per-depth indentation for sub-rows. Each nesting level shifts in this many px. */
    private static final int INDENT_PX = 10;

    /** Width reserved for the expand/collapse chevron (▾/▸ glyph). */
    private static final int CHEVRON_W = 8;

    /** Font line height used for the header layout. */
    private static final int FONT_LINE_HEIGHT = 9;

    /** Gap between the sidebar's right divider and the scrollbar column. */
    private static final int SCROLLBAR_INSET = 3;

    private SidebarRenderer() { }

    /**
     * What the user clicked inside the sidebar.
     * <ul>
     *   <li>{@link Row} — navigate to the row's page (drill-in).
     *   <li>{@link Chevron} — toggle expand/collapse without navigating.
     * </ul>
     */
    public sealed interface HitResult permits HitResult.Chevron, HitResult.Row, HitResult.None {
        record Chevron(Identifier pageId) implements HitResult { }
        record Row(Identifier pageId)     implements HitResult { }
        record None()                     implements HitResult { public static final HitResult.None INSTANCE = new HitResult.None(); }
    }

    /** Y coordinate (screen pixels) where the first TOC row is drawn below {@code topY}. */
    public static int rowsTopY(int topY) {
        // Header text line + small gap + horizontal rule + slight spacing.
        int underlineY = topY + HEADER_PAD_Y + FONT_LINE_HEIGHT + 2;
        // Must match the layout in draw(). This uses the fixed FONT_LINE_HEIGHT while draw() uses
        // font.lineHeight, so hit-tests line up only while the font's line height is 9.
        return underlineY + 6;
    }

    /**
     * Render the sidebar over {@code [topY, bottomY]} (paper bbox), applying
     * {@code scrollY} as an upward translate over the row list.
     * Returns the "natural" total height of the row list (used by caller to
     * compute scroll bounds).
     */
    public static int draw(GuiGraphicsExtractor gfx, Font font,
                           BookFrameRenderer.Bounds b,
                           int topY, int bottomY,
                           List<PageTreeNode> roots,
                           @Nullable Identifier activePageId,
                           int scrollY) {
        final int paperHi = 0xFFEAD9B0;
        final int ruleCol = 0xFFD4C094;
        final int divider = 0xFFBFA672;
        final int textMuted = 0xFF7A6648;

        int x = b.paperX();
        int w = SIDEBAR_WIDTH;
        int h = bottomY - topY;
        // With no vertical space nothing is drawn and the height is reported as 0.
        if (h <= 0) return 0;

        // Slightly-different paper background so the sidebar reads as a panel.
        gfx.fill(x, topY, x + w, bottomY, paperHi);

        // Vertical divider on the right edge.
        gfx.fill(x + w - 1, topY, x + w, bottomY, divider);

        // "TABLE OF CONTENTS" caps-small header.
        gfx.text(font, Component.literal("TABLE OF CONTENTS"),
                x + HEADER_PAD_X, topY + HEADER_PAD_Y, textMuted, false);

        // Underline rule below the header label.
        int underlineY = topY + HEADER_PAD_Y + font.lineHeight + 2;
        gfx.fill(x + HEADER_PAD_X, underlineY, x + w - HEADER_PAD_X, underlineY + 1, ruleCol);

        // Row region starts here; total natural height = N visible rows × ROW_HEIGHT.
        int rowsTop = underlineY + 6;
        int rowsHeight = bottomY - rowsTop;
        // A null or empty tree shows a placeholder and reports height 0, so no scrollbar is drawn.
        if (roots == null || roots.isEmpty()) {
            gfx.text(font, Component.literal("(no pages)"),
                    x + HEADER_PAD_X, rowsTop + 2, 0xFFA89066, false);
            return 0;
        }
        // Counts rows the same way drawNodes and flattenVisible walk the tree. All three must
        // agree, or scroll bounds and hit rows drift from what is drawn.
        int totalRowsH = measureNodes(roots) * ROW_HEIGHT;

        // Scissor so lists overflowing rowsHeight stay inside the row region.
        // We set scissor from rowsTop → bottomY and scroll up by scrollY for the row draws.
        gfx.enableScissor(x, rowsTop, x + w, bottomY);
        int firstRowY = rowsTop - scrollY;
        drawNodes(gfx, font, x, firstRowY, w, rowsTop, bottomY, roots, 0, activePageId);
        gfx.disableScissor();

        // Decorative ink scrollbar at the right edge; rendered only when overflowing.
        int trackX = x + w - 1 - InkScrollRenderer.TRACK_WIDTH - SCROLLBAR_INSET;
        // The bar appears only when totalRowsH exceeds rowsHeight.
        InkScrollRenderer.draw(gfx, trackX, rowsTop, rowsHeight, totalRowsH, scrollY);

        return totalRowsH;
    }

    /** Total number of rows the list would render if none were clipped (measures expanded subtrees). */
    private static int measureNodes(List<PageTreeNode> nodes) {
        int count = 0;
        for (PageTreeNode n : nodes) {
            count++;
            // Expansion state is read from the shared CodexNavState on each call, so the row count
            // can change between frames.
            if (!n.isLeaf() && CodexNavState.INSTANCE.isExpanded(n.pageId())) {
                count += measureNodes(n.children());
            }
        }
        return count;
    }

    /**
     * Draws {@code nodes} starting at {@code rowY}, each row {@link #ROW_HEIGHT} tall
     * and indented {@code depth * INDENT_PX}. Children of expanded parents are
     * recursively inlined after the parent's row. Returns the y right after the
     * last drawn row.
     */
    private static int drawNodes(GuiGraphicsExtractor gfx, Font font,
                                 int sidebarX, int rowY, int sidebarW,
                                 int viewportTop, int viewportBottom,
                                 List<PageTreeNode> nodes, int depth,
                                 @Nullable Identifier activePageId) {
        final int notch     = 0xFFB96A28;
        final int lore      = 0xFF231510;
        final int faintText = 0xFF7A6648;

        for (PageTreeNode node : nodes) {
            // Off-viewport rows still advance rowY (so the scissor + translate
            // math works), but skip the actual draw calls — saves GPU work and
            // avoids drawing glyphs the scissor would clip anyway.
            if (rowY + ROW_HEIGHT < viewportTop || rowY >= viewportBottom) {
                rowY += ROW_HEIGHT;
                // Recursion is still needed so collapsed-out-of-view subtrees advance rowY past
                // their children.
                if (!node.isLeaf() && CodexNavState.INSTANCE.isExpanded(node.pageId())) {
                    rowY = drawNodes(gfx, font, sidebarX, rowY, sidebarW,
                            viewportTop, viewportBottom, node.children(), depth + 1, activePageId);
                }
                continue;
            }

            boolean isActive = activePageId != null && activePageId.equals(node.pageId());
            boolean expanded = CodexNavState.INSTANCE.isExpanded(node.pageId());

            if (isActive) {
                // The highlight is inset 2px from the sides and raised 1px to sit around the
                // glyphs.
                gfx.fill(sidebarX + 2, rowY - 1, sidebarX + sidebarW - 2, rowY + ROW_HEIGHT - 1, 0xFFE0C88A);
            }

            // Each depth indents INDENT_PX. For example, depth 2 puts the chevron at sidebarX + 10
            // + 20.
            int labelX = sidebarX + HEADER_PAD_X + depth * INDENT_PX;

            // Expand/collapse chevron. Only show on parents; leaves keep the
            // chevron column empty so their labels still line up with siblings.
            if (!node.isLeaf()) {
                String chev = expanded ? "▾" : "▸";
                gfx.text(font, Component.literal(chev), labelX, rowY, faintText, false);
            }
            // Text always starts CHEVRON_W to the right, so leaves line up with sibling parents.
            int textX = labelX + CHEVRON_W;

            int textColor = isActive ? notch : lore;
            gfx.text(font, Component.literal(node.displayLabel()), textX, rowY, textColor, false);

            rowY += ROW_HEIGHT;

            if (!node.isLeaf() && CodexNavState.INSTANCE.isExpanded(node.pageId())) {
                rowY = drawNodes(gfx, font, sidebarX, rowY, sidebarW,
                        viewportTop, viewportBottom, node.children(), depth + 1, activePageId);
            }
        }
        return rowY;
    }

    /**
     * Hit-test: returns the {@link HitResult} for a screen-space point.
     *
     * @param scrollY  same scroll offset that was passed to {@link #draw}
     */
    public static HitResult hitTest(BookFrameRenderer.Bounds b, int topY,
                                    List<PageTreeNode> roots, int mx, int my, int scrollY) {
        int x = b.paperX();
        // Points outside the sidebar column never hit, regardless of y.
        if (mx < x || mx >= x + SIDEBAR_WIDTH) return HitResult.None.INSTANCE;
        int rowsTop = rowsTopY(topY);
        if (my < rowsTop) return HitResult.None.INSTANCE;

        // Apply the same upward translate the renderer applied so we hit-test
        // against displayed coordinates, not natural ones.
        int rowY = rowsTop - scrollY;
        // Rebuilt on every call from the current expansion state, in the same order drawNodes
        // draws.
        List<Row> flat = new ArrayList<>();
        flattenVisible(roots, 0, flat);
        for (Row r : flat) {
            if (my >= rowY && my < rowY + ROW_HEIGHT) {
                int labelX = x + HEADER_PAD_X + r.depth * INDENT_PX;
                // Chevron hit zone = the CHEVRON_W px right before the label text,
                // plus a 2px buffer. Only counts on parents.
                if (!r.node.isLeaf()
                        && mx >= labelX && mx < labelX + CHEVRON_W + 2) {
                    return new HitResult.Chevron(r.node.pageId());
                }
                return new HitResult.Row(r.node.pageId());
            }
            rowY += ROW_HEIGHT;
        }
        return HitResult.None.INSTANCE;
    }

    /** A visible row during hit-test / flat list. */
    private record Row(PageTreeNode node, int depth) { }

    /**
     * A pre-order walk that descends only into expanded non-leaf nodes, matching drawNodes.
     */
    private static void flattenVisible(List<PageTreeNode> nodes, int depth, List<Row> out) {
        for (PageTreeNode n : nodes) {
            out.add(new Row(n, depth));
            if (!n.isLeaf() && CodexNavState.INSTANCE.isExpanded(n.pageId())) {
                flattenVisible(n.children(), depth + 1, out);
            }
        }
    }
}
