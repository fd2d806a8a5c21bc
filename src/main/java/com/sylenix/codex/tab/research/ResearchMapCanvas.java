package com.sylenix.codex.tab.research;

import com.sylenix.research.NodeState;
import com.sylenix.research.client.ClientResearchState;
import com.sylenix.research.tree.ResearchNode;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the spatial research map. Each {@link ResearchNode} is drawn as a
 * square at its {@link ResearchMapLayout} position; dependency parents are
 * joined to each child by an orthogonally routed arrow.
 *
 * <p>Pan/zoom come from panel state. World coordinates are mapped to canvas
 * pixels via {@code canvasPos = canvasOrigin + worldPos * zoom + pan}.
 */
public final class ResearchMapCanvas {

    /** Pixels between adjacent grid positions at 1.0 zoom (see ResearchMapLayout). */
    public static final int GRID_PX = 40;

    /** Side length (in pixels) of a node square at 1.0 zoom. */
    public static final int NODE_SIZE = 20;

    /** Number of tiers the canvas can stack vertically. */
    public static final int TIER_COUNT = 8;

    /**
     * Pixel slack around an edge the mouse can drift from without snapping
     * off hover.
     */
    private static final int EDGE_HOVER_SLOP_PX = 4;

    /**
     * Slack on the band edges: center-of-outermost row to band edge at 1.0
     * zoom. Keeps first/last rows from sitting clipped against the divider
     * lines.
     */
    private static final int BAND_EDGE_TO_OUTER_ROW_CENTRE_PX = 20;

    public static final double ZOOM_MIN = 0.25;
    public static final double ZOOM_MAX = 4.0;
    public static final double ZOOM_STEP = 0.15;

    // Background + grid overlay
    private static final int COLOR_BACKGROUND = 0xFFF3E9D2;          // cream paper
    private static final int COLOR_GRID = 0x0D785220;                // grid lines (faint)

    // Tier-band striping (same tint, alternating opacity).
    private static final int COLOR_TIER_BAND_A = 0x2EDCC494;
    private static final int COLOR_TIER_BAND_B = 0x0DDCC494;
    private static final int COLOR_TIER_DIVIDER = 0x476C481E;        // divider hairline

    // Node — state-driven fills
    private static final int COLOR_NODE_LOCKED = 0xFFD4C098;
    private static final int COLOR_NODE_HINTED = 0xFFD9A347;
    private static final int COLOR_NODE_UNLOCKED = 0xFF2F7A66;

    // Per-state outline / decoration colours
    private static final int COLOR_NODE_OUTLINE_LOCKED = 0xFF6A4D2C;
    private static final int COLOR_NODE_OUTLINE_READY = 0xFF6A4D2C;     // same hue as locked, just "available now"
    private static final int COLOR_NODE_OUTLINE_UNLOCKED = 0xFF1F3D34;
    private static final int COLOR_NODE_HOVER = 0xFFF2D06B;          // hover ring

    // Node — pinned node / trunk outline.
    private static final int COLOR_NODE_PIN = 0xFFC8843E;

    // Node — cross-hatch overlay for LOCKED
    private static final int COLOR_HATCH_INK = 0x522B1D14;

    // Tier label
    private static final int COLOR_TIER_LABEL = 0x8C6C481E;

    // Edge colors
    private static final int COLOR_EDGE = 0x8C2B1D14;
    private static final int COLOR_EDGE_HOVER = 0xFFE07A1F;
    private static final int COLOR_EDGE_DIM = 0x402B1D14;

    /**
     * Per-category node tint, drawn as a small outer-ring accent around the
     * fill square and used for the column headers and legend.
     */
    public static final java.util.Map<String, Integer> CATEGORY_TINT = java.util.Map.of(
            "civic", 0xFF3A5878,
            "metallurgy", 0xFFB07830,
            "drivetrain", 0xFF8E5E22,
            "chemistry", 0xFF4A7A38,
            "thermal", 0xFFB04A28,
            "infra", 0xFF6A6E78);

    /**
     * The class is static-only. All caches and hit zones below are shared class state, so a second
     * canvas drawn in the same frame overwrites what pickEdge and tierAtScreenPos read.
     */
    private ResearchMapCanvas() {}

    /**
     * A single dependency edge identified by its parent/child node IDs
     * together with its precomputed orthogonal routing polyline. Returned
     * by {@link #pickEdge}.
     */
    public record RoutedEdge(Identifier parentId, Identifier childId,
            OrthogonalEdgeRouter.Polyline polyline) {
    }

    // World-px polylines (no pan applied — O(1) mapping at render time).
    // Rebuilt only when zoom or the node map changes; panning shifts the mapping constants only.
    private static double cachedRouteZoom = -1.0;
    /**
     * null here, together with the -1.0 zoom, guarantees that the first call rebuilds.
     */
    private static java.util.Map<Identifier, ResearchNode> cachedRouteNodes = null;
    private static java.util.List<OrthogonalEdgeRouter.Polyline> cachedWorldPolylines = java.util.List.of();
    private static java.util.List<Identifier[]> cachedRouteEdgeIds = java.util.List.of();
    private static java.util.List<Boolean> cachedRouteTrunkEdges = java.util.List.of();
    // Render parameters stored so pickEdge can reproduce the same screen-space mapping.
    private static int lastRenderCanvasX;
    private static int lastRenderCanvasY;
    private static int lastRenderPanXRounded;
    private static int lastRenderPanYRounded;
    // Hit-test list rebuilt each frame from cachedWorldPolylines.
    private static final java.util.List<RoutedEdge> lastRoutedEdges = new java.util.ArrayList<>();

    /**
     * Draws the canvas (background, tier bands, edges, nodes) inside the
     * provided bounding box. Caller is responsible for clipping overflow.
     *
     * @param g          destination context
     * @param font       font for tier labels
     * @param x          canvas x in absolute screen coords
     * @param y          canvas y in absolute screen coords
     * @param w          canvas width in pixels
     * @param h          canvas height in pixels
     * @param panX       pan offset X (screen pixels)
     * @param panY       pan offset Y (screen pixels)
     * @param zoom       linear scale (1.0 = GRID_PX pixels per grid step)
     * @param hoveredNodeId id of hovered node or null
     * @param pinnedNodeId id of pinned node (spotlight ring) or null
     * @param showTierBands whether the tier band fills are drawn (the filter sidebar's switch)
     */
    public static void draw(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h,
            double panX, double panY, double zoom,
            @Nullable Identifier hoveredNodeId, @Nullable Identifier pinnedNodeId,
            @Nullable Predicate<Identifier> hideFilter,
            @Nullable Predicate<Identifier> glowFilter,
            @Nullable RoutedEdge hoveredEdge, boolean showTierBands) {
        // Paint order is the stacking order. Nodes cover edges and tier labels, and the header
        // strip, compass and legend cover nodes.
        g.fill(x, y, x + w, y + h, COLOR_BACKGROUND);
        drawGraphPaperGrid(g, x, y, w, h, panX, panY);
        if (showTierBands) {
            drawTierBands(g, x, y, w, h, panY, zoom);
        }
        drawTierLabels(g, font, x, y, h, panY, zoom);
        // This call also records the mapping and the visible-edge list that pickEdge reads, so
        // pickEdge reflects the last drawn frame.
        drawDependencyEdges(g, x, y, panX, panY, zoom, hideFilter, hoveredEdge);
        drawNodes(g, x, y, panX, panY, zoom, hoveredNodeId, pinnedNodeId, hideFilter, glowFilter);
        drawColumnHeaders(g, font, x, y, w, panX, zoom);
        drawCompassRose(g, x, y, h);
        drawLegend(g, font, x, y, w, h);
    }

    /**
     * Returns the nearest routed edge whose polyline passes within
     * {@link #EDGE_HOVER_SLOP_PX} screen pixels of (mouseX, mouseY).
     * Returns {@code null} when no edge is close enough.
     *
     * <p>Operates on the polylines produced by the most recent
     * {@link #draw} call so hover and paint share identical geometry.
     */
    @Nullable
    public static RoutedEdge pickEdge(int mouseX, int mouseY) {
        // Reproduce the same world-px → screen mapping used in drawDependencyEdges.
        int worldMouseX = mouseX - lastRenderCanvasX - lastRenderPanXRounded;
        int worldMouseY = mouseY - lastRenderCanvasY - lastRenderPanYRounded;
        // Cached polylines are in world-px with zoom already applied and only pan missing.
        // Subtracting the canvas origin and the rounded pan puts the mouse in the same space, so
        // the slop stays in screen pixels.
        RoutedEdge best = null;
        // Hit slop in screen px.
        double bestDistSq = (double) EDGE_HOVER_SLOP_PX * EDGE_HOVER_SLOP_PX;
        // Holds only the edges that were visible at the last draw, so hidden edges can never be
        // picked. Before the first draw the list is empty and the result is null.
        for (RoutedEdge re : lastRoutedEdges) {
            for (int[] seg : re.polyline().segments()) {
                double d2 = pointSegDistSq(worldMouseX, worldMouseY, seg[0], seg[1], seg[2], seg[3]);
                // With <= a later edge wins an exact tie. The limit starts at 16 (4 squared), so
                // nothing farther than 4 px is ever returned.
                if (d2 <= bestDistSq) {
                    bestDistSq = d2;
                    best = re;
                }
            }
        }
        return best;
    }

    /**
     * Squared distance from point (px, py) to segment (x0,y0)→(x1,y1).
     * Standard parametric projection clamped to [0,1].
     */
    private static double pointSegDistSq(int px, int py, int x0, int y0, int x1, int y1) {
        double dx = x1 - x0;
        double dy = y1 - y0;
        double lenSq = dx * dx + dy * dy;
        if (lenSq < 1e-6) {
            double ddx = px - x0;
            double ddy = py - y0;
            return ddx * ddx + ddy * ddy;
        }
        double t = ((px - x0) * dx + (py - y0) * dy) / lenSq;
        if (t < 0) {
            t = 0;
        } else if (t > 1) {
            t = 1;
        }
        double cx = x0 + t * dx;
        double cy = y0 + t * dy;
        double ddx = px - cx;
        double ddy = py - cy;
        return ddx * ddx + ddy * ddy;
    }

    /** Small cross-hair mark in the bottom-left of the visible canvas area; only drawn on tall canvases. */
    private static void drawCompassRose(GuiGraphicsExtractor g, int x, int y, int h) {
        // Skipped on canvases shorter than 400 px.
        if (h < 400) {
            return;
        }
        int cx = x + 18;
        int cy = y + h - 18;
        int color = 0x736C481E;
        // 4-arm cross (11px each direction).
        g.fill(cx - 1, cy - 11, cx + 1, cy + 11, color);
        g.fill(cx - 11, cy - 1, cx + 11, cy + 1, color);
        // Filled square over the centre.
        g.fill(cx - 6, cy - 6, cx + 6, cy + 6, color);
    }

    /**
     * Horizontal column headers aligned with each vertical column. Pinned
     * to the canvas top edge. Only draws columns within the visible x-range.
     */
    private static void drawColumnHeaders(GuiGraphicsExtractor g, Font font,
            int x, int y, int w, double panX, double zoom) {
        // Headers are spaced four grid steps apart: 160 px at zoom 1 and 40 px at 0.25.
        int columnPitchPx = (int) Math.round(GRID_PX * zoom * 4.0);
        int dx = (int) Math.round(panX);
        int headerY = y + 4;
        int h = font.lineHeight + 6;
        g.fill(x, y, x + w, y + h, 0xCCEAD9B0);
        g.fill(x, y + h, x + w, y + h + 1, 0xFFD4C094);
        java.util.List<String> domains = ResearchMapLayout.CANONICAL_DOMAIN_ORDER;
        for (int i = 0; i < domains.size(); i++) {
            String domain = domains.get(i);
            String label = capitalize(domain);
            int columnCenterX = x + dx + i * columnPitchPx;
            int labelW = font.width(label);
            int lx = columnCenterX - labelW / 2;
            // Only labels entirely off either side are skipped; partly visible ones are still
            // drawn.
            if (lx + labelW < x || lx > x + w) {
                continue;
            }
            // Unknown domains fall back to the tier-label colour.
            int tint = CATEGORY_TINT.getOrDefault(domain, COLOR_TIER_LABEL);
            g.text(font, Component.literal(label), lx, headerY, tint, false);
        }
    }

    private static String capitalize(String s) {
        // null or empty input is returned unchanged; only the first character is upper-cased.
        if (s == null || s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Two-row legend in the bottom-right of the canvas: node-state swatches on
     * top (unlocked / ready / locked) and per-domain tint accents below, in
     * canonical domain order. Both rows are left-aligned inside one shared box.
     */
    private static void drawLegend(GuiGraphicsExtractor g, Font font,
            int x, int y, int w, int h) {
        final int chip = 10;
        final int gap = 6;
        final int pad = 6;
        final int rowGap = 4;
        final int textPad = 4;
        final int rowH = Math.max(chip, font.lineHeight);
        final String[] stateLabels = {"Unlocked", "Ready", "Locked"};
        // The HINTED fill is labelled Ready here.
        final int[] stateColors = {COLOR_NODE_UNLOCKED,
                COLOR_NODE_HINTED,
                COLOR_NODE_LOCKED};
        // Build category-name + accent color lists once, in domain order.
        java.util.List<String> domains = ResearchMapLayout.CANONICAL_DOMAIN_ORDER;
        String[] catLabels = new String[domains.size()];
        int[] catColors = new int[domains.size()];
        for (int i = 0; i < domains.size(); i++) {
            String d = domains.get(i);
            catLabels[i] = capitalize(d);
            catColors[i] = CATEGORY_TINT.getOrDefault(d, COLOR_TIER_LABEL);
        }
        // Box width fits the wider of the two rows.
        int stateW = rowWidth(font, stateLabels, chip, textPad, gap);
        int catW = rowWidth(font, catLabels, chip, textPad, gap);
        int contentW = Math.max(stateW, catW);
        int boxW = contentW + pad * 2;
        int boxH = rowH * 2 + rowGap + pad * 2;
        // The box is anchored 4 px in from the bottom-right corner of the canvas.
        int bx = x + w - boxW - 4;
        int by = y + h - boxH - 4;
        g.fill(bx, by, bx + boxW, by + boxH, COLOR_BACKGROUND);
        g.fill(bx, by, bx + boxW, by + 1, 0xFF7A6648);
        g.fill(bx, by + boxH - 1, bx + boxW, by + boxH, 0xFF7A6648);
        g.fill(bx, by, bx + 1, by + boxH, 0xFF7A6648);
        g.fill(bx + boxW - 1, by, bx + boxW, by + boxH, 0xFF7A6648);
        // Row 1: state-coded swatches.
        int row1Y = by + pad;
        drawLegendRow(g, font, bx + pad, row1Y, stateLabels, stateColors, chip, textPad, gap, rowH);
        // Row 2: per-domain category tint.
        int row2Y = row1Y + rowH + rowGap;
        drawLegendRow(g, font, bx + pad, row2Y, catLabels, catColors, chip, textPad, gap, rowH);
    }

    private static int rowWidth(Font font, String[] labels, int chip, int textPad, int gap) {
        int total = 0;
        for (String label : labels) {
            total += chip + textPad + font.width(label) + gap;
        }
        // This drops the gap after the last entry. With no labels it returns -gap.
        return total - gap;
    }

    private static void drawLegendRow(GuiGraphicsExtractor g, Font font,
            int rx, int ry, String[] labels, int[] colors,
            int chip, int textPad, int gap, int rowH) {
        // With a chip of 10 and a 9 px line height, rowH is 10. The chip offset is 0, and integer
        // division also makes the text offset 0.
        int chipYOffset = (rowH - chip) / 2;
        int textYOffset = (rowH - font.lineHeight) / 2;
        int curX = rx;
        for (int i = 0; i < labels.length; i++) {
            // colors must have at least as many entries as labels.
            g.fill(curX, ry + chipYOffset, curX + chip, ry + chipYOffset + chip, colors[i]);
            g.text(font, Component.literal(labels[i]),
                    curX + chip + textPad, ry + textYOffset, 0xFF231510, false);
            // This advance must match the per-entry sum in rowWidth, or the box will not fit the
            // row.
            curX += chip + textPad + font.width(labels[i]) + gap;
        }
    }

    /** Graph-paper grid pinned to world coordinates so it scrolls with pan. */
    private static void drawGraphPaperGrid(GuiGraphicsExtractor g, int x, int y, int w, int h,
            double panX, double panY) {
        final int pitch = 16;
        // Java % keeps the sign of the dividend, and shifting positive results down puts the first
        // line in (-16, 0]. Example: pan 20 gives 4, then -12, so lines land at 4, 20 and so on.
        // Pan -20 gives -4, so lines land at 12, 28 and so on. The pitch ignores zoom; the grid
        // follows pan only.
        int firstCol = ((int) Math.round(panX)) % pitch;
        if (firstCol > 0) {
            firstCol -= pitch;
        }
        int firstRow = ((int) Math.round(panY)) % pitch;
        if (firstRow > 0) {
            firstRow -= pitch;
        }
        for (int col = firstCol; col <= w; col += pitch) {
            if (col < 0) {
                continue;
            }
            g.fill(x + col, y, x + col + 1, y + h, COLOR_GRID);
        }
        for (int row = firstRow; row <= h; row += pitch) {
            if (row < 0) {
                continue;
            }
            g.fill(x, y + row, x + w, y + row + 1, COLOR_GRID);
        }
    }

    /**
     * Per-tier horizontal bands in alternating opacity, each topped by a
     * dotted divider. The band height grows with the tier's row count so
     * crowded tiers aren't squished.
     */
    private static void drawTierBands(GuiGraphicsExtractor g, int x, int y, int w, int h,
            double panY, double zoom) {
        ensureLayout();
        for (int tier = 0; tier < TIER_COUNT; tier++) {
            double tierTop = tierTopYLocal(tier, panY, zoom);
            double bandH = tierBandHeight(tier, zoom);
            // Standardise the row rect to integer screen-px so neighbouring
            // bands lay out pixel-perfect (no double-stripe seams). The top
            // uses floor and the bottom uses floor of (top + bandH) so adjacent
            // bands get the same boundary y per tier index.
            int y0 = Math.max(y, (int) Math.floor(y + tierTop));
            int y1 = Math.min(y + h, (int) Math.floor(y + tierTop + bandH));
            // A band fully outside the canvas, or less than a pixel tall after flooring, draws
            // nothing.
            if (y1 <= y0) {
                continue;
            }
            int color = (tier % 2 == 0) ? COLOR_TIER_BAND_A : COLOR_TIER_BAND_B;
            g.fill(x, y0, x + w, y1, color);
            // Dotted 1px divider along the top of each band.
            for (int px = x; px < x + w; px += 12) {
                g.fill(px, y0, px + 1, y0 + 1, COLOR_TIER_DIVIDER);
            }
        }
    }

    // Hit zones for tier labels captured during the most recent drawTierLabels pass. [x0,y0,x1,y1] per tier; null when no label was drawn.
    private static final int[][] lastTierLabelRects = new int[TIER_COUNT][];

    private static void drawTierLabels(GuiGraphicsExtractor g, Font font,
            int x, int y, int h, double panY, double zoom) {
        ensureLayout();
        for (int tier = 0; tier < TIER_COUNT; tier++) {
            // This is reset first, so a tier scrolled out of view does not keep a stale hit zone
            // from the previous frame.
            lastTierLabelRects[tier] = null;
            int y0 = (int) Math.floor(y + tierTopYLocal(tier, panY, zoom));
            // Labels whose band top is above the canvas, or within 12 px of its bottom, are
            // skipped and keep a null hit zone.
            if (y0 < y || y0 > y + h - 12) {
                continue;
            }
            String label = "T" + tier;
            int labelW = font.width(label);
            int labelH = font.lineHeight;
            int lx = x + 6;
            int ly = y0 + 4;
            g.text(font, Component.literal(label), lx, ly, COLOR_TIER_LABEL, false);
            lastTierLabelRects[tier] = new int[] { lx, ly, lx + labelW, ly + labelH };
        }
    }

    /** Returns the tier index whose T# label sits at (mouseX,mouseY), or -1 when the cursor isn't over any label. */
    public static int tierAtScreenPos(int mouseX, int mouseY) {
        for (int tier = 0; tier < TIER_COUNT; tier++) {
            int[] r = lastTierLabelRects[tier];
            if (r == null) {
                continue;
            }
            // The test is half-open: the label's right and bottom edges are outside it.
            if (mouseX >= r[0] && mouseX < r[2] && mouseY >= r[1] && mouseY < r[3]) {
                return tier;
            }
        }
        return -1;
    }

    // Edges touching a hidden node are skipped.
    private static void drawDependencyEdges(GuiGraphicsExtractor g, int x, int y,
            double panX, double panY, double zoom,
            @Nullable Predicate<Identifier> hideFilter,
            @Nullable RoutedEdge hoveredEdge) {
        int halfSize = nodeHalfSize(zoom);

        // Rebuild polyline cache when zoom changes (world-px, no pan).
        ensureRoutedPolylines(zoom);

        // Map world-px polylines to canvas-local screen coords via a pre-computed
        // offset (O(1) per edge — no per-pixel work until the segment primitive).
        int dx = (int) Math.round(panX);
        int dy = (int) Math.round(panY);

        // Store render parameters for pickEdge so it can reproduce same mapping.
        lastRenderCanvasX = x;
        lastRenderCanvasY = y;
        lastRenderPanXRounded = dx;
        lastRenderPanYRounded = dy;

        // Rebuild the hit-test list each frame (lastRoutedEdges is cleared+refilled).
        // We also track the visible-index of the hovered edge so the second pass can
        // paint it on top. Build the list first (O(n_edges) small) then paint in two passes.
        lastRoutedEdges.clear();
        int hoveredIdx = -1;
        Identifier hoverParentId = hoveredEdge != null ? hoveredEdge.parentId() : null;
        Identifier hoverChildId = hoveredEdge != null ? hoveredEdge.childId() : null;
        // Assumes OrthogonalEdgeRouter.route returns one polyline per input edge, in input order,
        // so index i lines up with cachedRouteEdgeIds and cachedRouteTrunkEdges.
        for (int i = 0; i < cachedWorldPolylines.size(); i++) {
            Identifier[] ids = cachedRouteEdgeIds.get(i);
            if (hideFilter != null && (hideFilter.test(ids[0]) || hideFilter.test(ids[1]))) {
                continue;
            }
            // A non-null hoverParentId means hoveredEdge was non-null. Edges are matched by ids,
            // not by instance, so a hovered edge survives a route-cache rebuild.
            if (hoverParentId != null && hoverParentId.equals(ids[0]) && hoverChildId.equals(ids[1])) {
                hoveredIdx = lastRoutedEdges.size();
            }
            lastRoutedEdges.add(new RoutedEdge(ids[0], ids[1], cachedWorldPolylines.get(i)));
        }

        // While an edge is hovered, all other non-trunk edges are dimmed.
        boolean dimOthers = hoveredIdx >= 0;
        int visIdx = 0;
        // This pass must walk the same filtered sequence as the first loop. visIdx only matches
        // the index saved in hoveredIdx if hideFilter gives the same answer for every edge in both
        // passes.
        for (int i = 0; i < cachedWorldPolylines.size(); i++) {
            Identifier[] ids = cachedRouteEdgeIds.get(i);
            if (hideFilter != null && (hideFilter.test(ids[0]) || hideFilter.test(ids[1]))) {
                continue;
            }
            boolean isTrunk = cachedRouteTrunkEdges.get(i);
            boolean isHovered = (visIdx == hoveredIdx);
            // Precedence is hovered, then trunk, then dim or normal, so trunk edges are never
            // dimmed.
            int color = isHovered ? COLOR_EDGE_HOVER
                    : isTrunk ? COLOR_NODE_PIN
                    : (dimOthers ? COLOR_EDGE_DIM : COLOR_EDGE);
            // Line width: trunk = 2px, others = 1px.
            OrthogonalEdgeRouter.Polyline pl = cachedWorldPolylines.get(i);
            int strokeWidth = isTrunk ? 2 : 1;
            // Assumes each polyline has at least one segment. The arrowhead below reads the last
            // segment, and an empty polyline would throw.
            for (int[] seg : pl.segments()) {
                int x0 = x + seg[0] + dx;
                int y0 = y + seg[1] + dy;
                int x1 = x + seg[2] + dx;
                int y1 = y + seg[3] + dy;
                drawOrthSegment(g, x0, y0, x1, y1, strokeWidth, color);
            }
            // Arrowhead: always at the last segment's direction (toward child centre) so
            // it sits cleanly outside the child square, even on bent (orthogonal) routes.
            // Respects the visible child half-size so the tip touches but doesn't
            // pierce the square.
            int[] last = pl.segments().get(pl.segments().size() - 1);
            drawArrowHead(g, x + last[0] + dx, y + last[1] + dy,
                    x + last[2] + dx, y + last[3] + dy, halfSize, color);
            visIdx++;
        }
        // Second pass: paint the hovered edge as a 2px polyline on top.
        if (hoveredIdx >= 0) {
            OrthogonalEdgeRouter.Polyline pl = lastRoutedEdges.get(hoveredIdx).polyline();
            for (int[] seg : pl.segments()) {
                int x0 = x + seg[0] + dx;
                int y0 = y + seg[1] + dy;
                int x1 = x + seg[2] + dx;
                int y1 = y + seg[3] + dy;
                drawOrthSegment(g, x0, y0, x1, y1, 2, COLOR_EDGE_HOVER);
            }
        }
    }

    /**
     * Rebuilds the world-px route cache for all tree edges.
     *
     * <p>Called when {@code zoom != cachedRouteZoom || nodes object changed}.
     * The produced polylines are in world-px; render-time maps them to screen
     * coords via a single pre-computed offset (O(1) per edge).
     */
    private static void ensureRoutedPolylines(double zoom) {
        var nodes = ClientResearchState.INSTANCE.nodes();
        // The key is the exact zoom plus the identity of the node map. Pan is not part of it
        // because routes are built at pan 0. Every zoom step produces a new double, so each step
        // reroutes. In-place edits to the same map are not seen.
        if (zoom == cachedRouteZoom && nodes == cachedRouteNodes) {
            return;
        }
        cachedRouteZoom = zoom;
        cachedRouteNodes = nodes;

        int halfSize = nodeHalfSize(zoom);

        // Build EdgeInput list and matching ID/trunk lists (all same index).
        java.util.List<OrthogonalEdgeRouter.EdgeInput> edges = new java.util.ArrayList<>();
        java.util.List<Identifier[]> edgeIds = new java.util.ArrayList<>();
        java.util.List<Boolean> trunkEdges = new java.util.ArrayList<>();

        // Build obstacle list — one node-sized square per tree node
        // at world-px (panX=0, panY=0, no pan offset).
        java.util.List<OrthogonalEdgeRouter.Obstacle> obstacles = new java.util.ArrayList<>();

        long key = 0L;
        for (var nodeEntry : nodes.entrySet()) {
            Identifier childId = nodeEntry.getKey();
            ResearchNode node = nodeEntry.getValue();
            // A pan of 0.0 gives world-px at this zoom. This call also runs ensureLayout, so the
            // layout matches this node map before any centre is read.
            int childCx = nodeCenterXLocal(childId, node, 0.0, zoom); // panX=0 → world-px
            int childCy = nodeCenterYLocal(childId, node, 0.0, zoom);
            // Every node becomes an obstacle, including ones hideFilter hides later, so routes do
            // not change when filtering.
            obstacles.add(new OrthogonalEdgeRouter.Obstacle(childCx, childCy, halfSize));
            for (Identifier depId : node.dependencies()) {
                ResearchNode dep = nodes.get(depId);
                // A dependency missing from the map produces no edge and no error.
                if (dep == null) {
                    continue;
                }
                int parentCx = nodeCenterXLocal(depId, dep, 0.0, zoom);
                int parentCy = nodeCenterYLocal(depId, dep, 0.0, zoom);
                int parentTier = dep.tier();
                int childTier = node.tier();
                edges.add(new OrthogonalEdgeRouter.EdgeInput(
                        parentCx, parentCy, parentTier,
                        childCx, childCy, childTier,
                        key++));
                edgeIds.add(new Identifier[] { depId, childId });
                // An edge counts as trunk only when both its ends are on the main chain.
                trunkEdges.add(dep.chain().isMain() && node.chain().isMain());
            }
        }

        // Tier tops are floored at pan 0, matching the floor drawTierBands applies to band edges
        // when pan is a whole number.
        OrthogonalEdgeRouter.TierGeometry geom = tier ->
                (int) Math.floor(tierTopYLocal(tier, 0.0, zoom));
        cachedWorldPolylines = OrthogonalEdgeRouter.route(edges, geom, obstacles);
        cachedRouteEdgeIds = edgeIds;
        cachedRouteTrunkEdges = trunkEdges;
    }

    private static void drawNodes(GuiGraphicsExtractor g, int x, int y, double panX, double panY, double zoom,
            @Nullable Identifier hoveredNodeId, @Nullable Identifier pinnedNodeId,
            @Nullable Predicate<Identifier> hideFilter,
            @Nullable Predicate<Identifier> glowFilter) {
        var nodes = ClientResearchState.INSTANCE.nodes();
        int halfSize = nodeHalfSize(zoom);

        for (var entry : nodes.entrySet()) {
            Identifier id = entry.getKey();
            ResearchNode node = entry.getValue();
            if (hideFilter != null && hideFilter.test(id)) {
                continue;
            }
            int cx = x + nodeCenterXLocal(id, node, panX, zoom);
            int cy = y + nodeCenterYLocal(id, node, panY, zoom);

            NodeState state = ClientResearchState.INSTANCE.state(id);
            // Per-state fills and outlines so each state has a single
            // canonical color the eye can pick out at a glance.
            int fill = switch (state) {
                case UNLOCKED -> COLOR_NODE_UNLOCKED;
                case HINTED   -> COLOR_NODE_HINTED;
                case LOCKED   -> COLOR_NODE_LOCKED;
            };
            int outline = switch (state) {
                case UNLOCKED -> COLOR_NODE_OUTLINE_UNLOCKED;
                case HINTED   -> COLOR_NODE_OUTLINE_READY;
                case LOCKED   -> COLOR_NODE_OUTLINE_LOCKED;
            };

            boolean isTrunk = node.chain().isMain();
            // Trunk nodes grow by +2 px around the fill square.
            int eff = isTrunk ? halfSize + 2 : halfSize;
            // Trunk nodes get a double pin-coloured ring.
            if (isTrunk) {
                drawOutlineRing(g, cx, cy, eff + 3, COLOR_NODE_PIN);
                drawOutlineRing(g, cx, cy, eff + 2, COLOR_NODE_PIN);
            }
            // Outline (1px box drawn at eff-1..eff+1; fill at eff). For trunk
            // pins, eff is already +2 so the outline ring sits cleanly outside
            // the square at eff+1.
            // Per-domain colour accent painted just outside the state outline
            // so node state stays readable.
            g.fill(cx - eff - 1, cy - eff - 1, cx + eff + 1, cy + eff + 1, outline);
            if (!isTrunk) {
                Integer tint = CATEGORY_TINT.get(node.domain());
                if (tint != null) {
                    // Only non-trunk nodes get this ring; at eff + 2 it sits directly outside the
                    // 1 px state outline.
                    drawOutlineRing(g, cx, cy, eff + 2, tint);
                }
            }
            g.fill(cx - eff, cy - eff, cx + eff, cy + eff, fill);

            // State-coded glyph above the fill: unlocked = checkmark in background cream,
            // hinted = filled dot, locked = cross-hatch bands + padlock silhouette in
            // dark outline ink.
            switch (state) {
                // The two switch expressions above stop compiling if NodeState gains a constant.
                // This statement switch would simply draw no glyph for it.
                case UNLOCKED -> drawCheckmark(g, cx, cy, eff, COLOR_BACKGROUND);
                case HINTED -> drawCopperDot(g, cx, cy, eff, COLOR_NODE_OUTLINE_LOCKED);
                case LOCKED -> {
                    // "No trespassing" pattern: diagonal stripes + small padlock glyph.
                    drawCrossHatch(g, cx - eff, cy - eff, eff * 2, eff * 2);
                    drawPadlockGlyph(g, cx, cy, eff, COLOR_NODE_OUTLINE_LOCKED);
                }
            }

            // glowFilter (drawn before the selection ring) is a thin
            // translucent outline marking highlighted nodes.
            if (glowFilter != null && glowFilter.test(id)) {
                // This uses halfSize, not eff. On non-trunk nodes it paints over the category
                // ring; on trunk nodes it falls inside the enlarged square.
                drawOutlineRing(g, cx, cy, halfSize + 2, 0x80F2D06B);
            }

            // Hover & selection halos. Pinned = three solid pin rings plus two
            // fading outer rings. Hovered = single ring just outside the fill.
            // The pinned halo takes precedence over the hover ring.
            if (id.equals(pinnedNodeId)) {
                // Reached only when pinnedNodeId is non-null and matches, because equals(null) is
                // false. This halo replaces the hover ring.
                drawOutlineRing(g, cx, cy, eff + 1, COLOR_NODE_PIN);
                drawOutlineRing(g, cx, cy, eff + 2, COLOR_NODE_PIN);
                drawOutlineRing(g, cx, cy, eff + 3, COLOR_NODE_PIN);
                drawOutlineRing(g, cx, cy, eff + 5, 0x80C8843E);
                drawOutlineRing(g, cx, cy, eff + 7, 0x40C8843E);
            } else if (id.equals(hoveredNodeId)) {
                // This is also based on halfSize, so on trunk nodes the hover ring lands inside
                // the fill rather than around it.
                drawOutlineRing(g, cx, cy, halfSize + 1, COLOR_NODE_HOVER);
            }
        }
    }

    /** Diagonal cross-hatch overlay confined to {@code [x, y] × [w, h]} rect. */
    private static void drawCrossHatch(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // Diagonal stripes: each pixel inside the rect whose (dx + dy) mod 8 == 0 paints one stripe ink.
        for (int i = 0; i < w + h; i += 8) {
            // Each i is one anti-diagonal where dx + dy = i, and running i up to w + h covers the
            // whole rect. A 20×20 rect gets diagonals 0, 8, 16, 24 and 32, with one fill call per
            // pixel.
            for (int dy = 0; dy < h; dy++) {
                int dx = i - dy;
                if (dx < 0 || dx >= w) {
                    continue;
                }
                g.fill(x + dx, y + dy, x + dx + 1, y + dy + 1, COLOR_HATCH_INK);
            }
        }
    }

    /** Tiny padlock glyph: U-shaped shackle above a solid body with an inverted-colour keyhole. */
    private static void drawPadlockGlyph(GuiGraphicsExtractor g, int cx, int cy, int halfSize, int color) {
        // halfSize 10 gives s = 6 and t = 2: a 12×6 body below cy and a shackle 6 px tall above
        // it. At halfSize 4, s = 2 and t = 1 make the keyhole zero height, so it is not drawn.
        // Trunk nodes pass eff, so they get a larger glyph.
        int s = Math.max(2, (halfSize * 2) / 3);
        int t = Math.max(1, halfSize / 5);
        // Shackle: U-shaped pair of vertical bars above the body.
        g.fill(cx - s + t, cy - s, cx - s + 2 * t, cy, color);
        g.fill(cx + s - 2 * t, cy - s, cx + s - t, cy, color);
        g.fill(cx - s + t, cy - s, cx + s - t, cy - s + t, color);
        // Body.
        g.fill(cx - s, cy, cx + s, cy + s, color);
        // Inner keyhole (subtle contrast).
        g.fill(cx - t, cy + t, cx + t, cy + s - t, color ^ 0x00FFFFFF);
    }

    /** Small filled square dot for {@code hinted} nodes, scaled with the node size. */
    private static void drawCopperDot(GuiGraphicsExtractor g, int cx, int cy, int halfSize, int color) {
        int r = Math.max(2, halfSize / 3);
        g.fill(cx - r, cy - r, cx + r, cy + r, color);
    }

    /** Checkmark glyph for {@code unlocked} nodes — short leg down-right + long leg up-right. */
    private static void drawCheckmark(GuiGraphicsExtractor g, int cx, int cy, int halfSize, int color) {
        // halfSize 10 gives t = 2, shortLen 5 and longLen 8. The two legs share the corner pixel
        // at (cx, cy + shortLen - 1).
        int t = Math.max(1, halfSize / 4);
        int shortLen = Math.max(2, halfSize / 2);
        int longLen = Math.max(3, (halfSize * 4) / 5);
        // Short leg: from (cx - shortLen + 1, cy) diagonally down to (cx, cy + shortLen - 1).
        int sx = cx - shortLen + 1;
        int sy = cy;
        for (int i = 0; i < shortLen; i++) {
            g.fill(sx + i, sy + i, sx + i + t, sy + i + t, color);
        }
        // Long leg: from (cx, cy + shortLen - 1) diagonally up to (cx + longLen - 1, cy + shortLen - longLen).
        int ex = cx;
        int ey = cy + shortLen - 1;
        for (int i = 0; i < longLen; i++) {
            g.fill(ex + i, ey - i, ex + i + t, ey - i + t, color);
        }
    }

    /** 1px outline rect at the given half-size around (cx, cy). */
    private static void drawOutlineRing(GuiGraphicsExtractor g, int cx, int cy, int halfSize, int color) {
        // The ring spans from cx - halfSize up to cx + halfSize exclusive, so it is 2 × halfSize
        // wide. Corner pixels are covered by two fills.
        int x0 = cx - halfSize;
        int y0 = cy - halfSize;
        int x1 = cx + halfSize;
        int y1 = cy + halfSize;
        g.fill(x0, y0, x1, y0 + 1, color);
        g.fill(x0, y1 - 1, x1, y1, color);
        g.fill(x0, y0, x0 + 1, y1, color);
        g.fill(x1 - 1, y0, x1, y1, color);
    }

    /** Node square half-size scaled with canvas zoom. Caps at min 4 px so zoom-out never collapses the square to a single pixel. */
    public static int nodeHalfSize(double zoom) {
        // Math.round returns a long, hence 4L. Zoom 1 gives 10 and zoom 4 gives 40. Zoom 0.25
        // would give 3 and is raised to 4.
        return (int) Math.max(4L, Math.round((NODE_SIZE * zoom) / 2.0));
    }

    /** X coord in canvas-local space (not yet offset by absolute canvas origin). */
    public static int nodeCenterXLocal(Identifier id, ResearchNode node, double panX, double zoom) {
        var pos = ensureLayout().get(id);
        // A node missing from the layout falls in column 0.
        int columnX = pos != null ? pos.columnX() : 0;
        return (int) Math.round(panX + columnX * GRID_PX * zoom);
    }

    /**
     * Y coord in canvas-local space. The node is centered within its tier's
     * band so multi-row tiers stay vertically coherent.
     *
     * <p>Row spacing is {@link #GRID_PX} (40 px) at 1.0 zoom.
     */
    public static int nodeCenterYLocal(Identifier id, ResearchNode node, double panY, double zoom) {
        ensureLayout();
        int tier = node.tier();
        double tierCenter = tierCenterYLocal(tier, panY, zoom);
        // Out-of-range tiers and nodes with no layout position sit on the tier centre. For
        // out-of-range tiers, tierCenterYLocal returns panY.
        if (tier < 0 || tier >= TIER_COUNT) {
            return (int) Math.round(tierCenter);
        }
        var pos = cachedLayout.get(id);
        if (pos == null) {
            return (int) Math.round(tierCenter);
        }
        int tierMaxRanks = cachedPerTierMaxRanks[tier];
        if (tierMaxRanks <= 1) {
            // Single row in this tier — centre vertically in the band.
            return (int) Math.round(tierCenter);
        }
        double rowSpacing = GRID_PX * zoom;
        // Rows are centred on the band centre. Example: three rows at zoom 1 give mid 1 and
        // offsets of -40, 0 and +40. In a 120 px band that leaves 20 px between each outer row and
        // the band edge.
        double mid = (tierMaxRanks - 1) / 2.0;
        double rowOffset = (pos.rankWithinTier() - mid) * rowSpacing;
        return (int) Math.round(tierCenter + rowOffset);
    }

    /** Tier center Y in canvas-local space. */
    public static double tierCenterYLocal(int tier, double panY, double zoom) {
        ensureLayout();
        if (tier < 0 || tier >= TIER_COUNT) {
            // An out-of-range tier maps to panY, the layout centre.
            return panY;
        }
        double topRel = cachedTierTopsAt1xRelative[tier] * zoom;
        double bandH = cachedTierBandHeightsAt1x[tier] * zoom;
        return panY + topRel + bandH / 2.0;
    }

    /**
     * Top edge of a tier's band in canvas-local coords. Tiers below range map
     * to the first band's top, tiers above range to the last band's bottom.
     */
    public static double tierTopYLocal(int tier, double panY, double zoom) {
        ensureLayout();
        if (tier < 0) return panY + cachedTierTopsAt1xRelative[0] * zoom;
        // Index 7 is the last band only while TIER_COUNT is 8.
        if (tier >= TIER_COUNT)
            return panY + (cachedTierTopsAt1xRelative[7] + cachedTierBandHeightsAt1x[7]) * zoom;
        return panY + cachedTierTopsAt1xRelative[tier] * zoom;
    }

    /** Height of a tier's band at the active zoom level. */
    public static double tierBandHeight(int tier, double zoom) {
        ensureLayout();
        if (tier < 0 || tier >= TIER_COUNT) {
            // An out-of-range tier has zero height.
            return 0;
        }
        return cachedTierBandHeightsAt1x[tier] * zoom;
    }

    /** Largest tier band height at the given zoom, used as pan slack. */
    public static double maxTierBandHeight(double zoom) {
        ensureLayout();
        double max = 0;
        for (double h : cachedTierBandHeightsAt1x) {
            if (h > max) {
                max = h;
            }
        }
        return max * zoom;
    }

    /**
     * Cached layout snapshot plus the per-tier row count derived from
     * the latest {@link ClientResearchState#nodes()} map. The cache
     * invalidates when the node map reference changes, so the hot path
     * is a single identity check.
     */
    private static Map<Identifier, ResearchMapLayout.Position> cachedLayout = Map.of();
    /**
     * Holds one more than the highest rank seen per tier, and 0 for tiers with no nodes.
     */
    private static int[] cachedPerTierMaxRanks = new int[TIER_COUNT];

    /** Per-tier band heights and band tops (relative to the layout centre) at 1.0 zoom. */
    private static double[] cachedTierBandHeightsAt1x = new double[TIER_COUNT];
    /**
     * Tops are relative to the layout centre, so the early tiers are negative.
     */
    private static double[] cachedTierTopsAt1xRelative = new double[TIER_COUNT];

    /** Cached source identity of the most-recent nodes map (for stale-cache detection). */
    private static Map<Identifier, ResearchNode> cachedLayoutNodes = null;

    /** Returns the current layout, recomputing if the source tree changed. */
    private static Map<Identifier, ResearchMapLayout.Position> ensureLayout() {
        var nodes = ClientResearchState.INSTANCE.nodes();
        // Only a new map reference triggers a rebuild; edits to the same map are not seen.
        if (nodes == cachedLayoutNodes) {
            return cachedLayout;
        }
        cachedLayoutNodes = nodes;
        cachedLayout = ResearchMapLayout.compute(nodes);
        int[] perTierMax = new int[TIER_COUNT];
        for (var entry : cachedLayout.entrySet()) {
            // Assumes every key of the computed layout is present in nodes. A missing key would
            // throw on n.tier().
            ResearchNode n = nodes.get(entry.getKey());
            int t = n.tier();
            if (t < 0 || t >= TIER_COUNT) {
                continue;
            }
            int rank = entry.getValue().rankWithinTier();
            if (rank + 1 > perTierMax[t]) {
                perTierMax[t] = rank + 1;
            }
        }
        cachedPerTierMaxRanks = perTierMax;
        // Pre-walk band heights so tierTopYLocal/tierBandHeight are O(1)
        // (used inside the hot drawNodes loop).
        double total = 0;
        for (int t = 0; t < TIER_COUNT; t++) {
            // A tier with no nodes still gets the height of one row.
            int rows = Math.max(1, perTierMax[t]);
            // Top margin + (rows-1) row gaps + bottom margin.
            // Generous top/bottom margins so outer rows don't clip the tier line.
            // Pitch = GRID_PX, top/bottom margin = BAND_EDGE_TO_OUTER_ROW_CENTRE_PX
            // (20 px at 1.0 zoom).
            double bandH = (rows - 1) * GRID_PX + 40.0;
            cachedTierBandHeightsAt1x[t] = bandH;
            total += bandH;
        }
        // The band stack is centred on 0, which makes panY the screen y of the layout centre.
        // Eight one-row tiers total 320, so T0 starts at -160.
        double cum = -total / 2.0;
        for (int t = 0; t < TIER_COUNT; t++) {
            cachedTierTopsAt1xRelative[t] = cum;
            cum += cachedTierBandHeightsAt1x[t];
        }
        return cachedLayout;
    }

    /** Orthogonal segment — horizontal or vertical line drawn as a rect of the given width. Falls back to drawLine if neither. */
    private static void drawOrthSegment(GuiGraphicsExtractor g,
            int x0, int y0, int x1, int y1, int width, int color) {
        if (x0 == x1) {
            int yMin = Math.min(y0, y1);
            int yMax = Math.max(y0, y1);
            // The +1 makes the far endpoint inclusive. The width grows right or down from the line
            // rather than being centred on it.
            g.fill(x0, yMin, x0 + width, yMax + 1, color);
        } else if (y0 == y1) {
            int xMin = Math.min(x0, x1);
            int xMax = Math.max(x0, x1);
            g.fill(xMin, y0, xMax + 1, y0 + width, color);
        } else {
            // Non-orthogonal input ignores width and draws a 1 px line.
            drawLine(g, x0, y0, x1, y1, color);
        }
    }

    /** Bresenham-lite 1px line. Sized for short elbow segments where width=1 is acceptable. */
    private static void drawLine(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0);
        int sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        int x = x0;
        int yp = y0;
        // Bound the loop against degenerate input (zero-length segments, etc.).
        int guard = 4096;
        // Output is capped at 4096 pixels, so a longer line stops early.
        while (guard-- > 0) {
            g.fill(x, yp, x + 1, yp + 1, color);
            if (x == x1 && yp == y1) {
                return;
            }
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x += sx;
            }
            if (e2 <= dx) {
                err += dx;
                yp += sy;
            }
        }
    }

    /**
     * Arrow-tip at the endpoint pointing along the incoming direction.
     * Used for the final segment of an {@link OrthogonalEdgeRouter.Polyline}
     * so the arrowhead always touches the child square regardless of how many
     * bends the route has. Paints 2 short lines at ±30° forming a chevron
     * at the tip. Skips painting when the segment is shorter than 1 px.
     *
     * @param childHalfSize distance to keep the tip clear of the end point
     *                      (the centre of the child square)
     */
    private static void drawArrowHead(GuiGraphicsExtractor g,
            int fromX, int fromY, int toX, int toY, int childHalfSize, int color) {
        double dx = (double) toX - fromX;
        double dy = (double) toY - fromY;
        double len = Math.sqrt(dx * dx + dy * dy);
        // A zero-length final segment has no direction, so no arrowhead is drawn.
        if (len < 1.0) {
            return;
        }
        double ux = dx / len;
        double uy = dy / len;
        // Stand the arrow off just outside the child square so its tip touches the edge instead of piercing the center.
        double tipX = toX - ux * childHalfSize;
        double tipY = toY - uy * childHalfSize;
        // V-arrow: the two side strokes run back from the tip at ±30° to the incoming direction.
        double backLen = 4.0;
        double cos30 = 0.8660254;
        double sin30 = 0.5;
        // Example: heading straight down (0, 1) into (100, 200) with half-size 10 puts the tip at
        // (100, 190). The side strokes end near (98, 187) and (102, 187).
        double leftX = tipX - (backLen * (ux * cos30 + uy * sin30));
        double leftY = tipY - (backLen * (uy * cos30 - ux * sin30));
        double rightX = tipX - (backLen * (ux * cos30 - uy * sin30));
        double rightY = tipY - (backLen * (uy * cos30 + ux * sin30));
        drawLine(g, (int) Math.round(tipX), (int) Math.round(tipY),
                (int) Math.round(leftX), (int) Math.round(leftY), color);
        drawLine(g, (int) Math.round(tipX), (int) Math.round(tipY),
                (int) Math.round(rightX), (int) Math.round(rightY), color);
    }

    /** Reverse-hit test for the mouse: returns the {@link Identifier} of the node square the cursor sits on, or null. */
    @Nullable
    public static Identifier pickNode(int mouseX, int mouseY, int canvasX, int canvasY,
            double panX, double panY, double zoom) {
        var nodes = ClientResearchState.INSTANCE.nodes();
        int halfSize = nodeHalfSize(zoom);
        for (var entry : nodes.entrySet()) {
            ResearchNode node = entry.getValue();
            int cx = canvasX + nodeCenterXLocal(entry.getKey(), node, panX, zoom);
            int cy = canvasY + nodeCenterYLocal(entry.getKey(), node, panY, zoom);
            // The bounds are inclusive, so the hit square is 2 × halfSize + 1 wide. It uses
            // halfSize, not the trunk-enlarged size, and the first match in map order wins.
            if (mouseX >= cx - halfSize && mouseX <= cx + halfSize
                    && mouseY >= cy - halfSize && mouseY <= cy + halfSize) {
                return entry.getKey();
            }
        }
        return null;
    }

    // Multiplicative zoom pivoting on the cursor: the world point under the cursor stays under the cursor across the zoom step.
    public static double[] zoomAroundCursor(double oldZoom, double scrollY, double cursorX, double cursorY,
            double panX, double panY) {
        if (scrollY == 0.0) {
            return new double[] { panX, panY, oldZoom };
        }
        // Only the sign of scrollY matters. Starting from 1.0, nine steps up reach about 3.52 and
        // the tenth reaches about 4.05, which clamps to 4.0. Nine steps down reach about 0.28, and
        // the tenth clamps to 0.25.
        double factor = scrollY > 0 ? (1 + ZOOM_STEP) : (1.0 / (1 + ZOOM_STEP));
        double next = Mth.clamp(oldZoom * factor, ZOOM_MIN, ZOOM_MAX);
        // At a limit the clamp returns the old zoom, and pan is left untouched.
        if (next == oldZoom) {
            return new double[] { panX, panY, oldZoom };
        }
        // Adjust the effective factor by the clamp so the anchor stays exact.
        double effectiveFactor = next / oldZoom;
        // The cursor must be canvas-local, the same space pan lives in. Example: zooming from 1 to
        // 1.15 with panX 100 and cursorX 300 gives a new pan of 300 - 200 × 1.15 = 70. World point
        // (300 - 100) / 1 = 200 stays at (300 - 70) / 1.15 = 200.
        double newPanX = cursorX - (cursorX - panX) * effectiveFactor;
        double newPanY = cursorY - (cursorY - panY) * effectiveFactor;
        return new double[] { newPanX, newPanY, next };
    }

    // Vertical: pan may run one tallest-band height past the layout (or past centre when the layout fits). Horizontal: ±2× canvas width.
    public static double[] clampPan(double panX, double panY, int canvasW, int canvasH, double zoom) {
        ensureLayout();
        double layoutH = 0;
        for (double h : cachedTierBandHeightsAt1x) {
            layoutH += h;
        }
        layoutH *= zoom;
        // Example: at zoom 1 with eight one-row tiers, layoutH is 320. In a 200 px canvas panY is
        // held to [0, 200]; in a 400 px canvas it is held to [160, 240].
        if (layoutH > canvasH) {
            double maxSlack = maxTierBandHeight(zoom);
            double maxPanY = layoutH / 2 + maxSlack;
            double minPanY = canvasH - layoutH / 2 - maxSlack;
            panY = Math.max(minPanY, Math.min(maxPanY, panY));
        } else {
            double centeredPanY = canvasH / 2.0;
            double maxSlack = maxTierBandHeight(zoom);
            panY = Math.max(centeredPanY - maxSlack, Math.min(centeredPanY + maxSlack, panY));
        }
        // The horizontal limit depends only on canvas width, not on zoom or layout width.
        double panXLimit = canvasW * 2.0;
        double xMin = -panXLimit;
        double xMax = panXLimit;
        panX = Math.max(xMin, Math.min(xMax, panX));
        return new double[] { panX, panY };
    }
}
