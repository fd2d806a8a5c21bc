package com.sylenix.codex.tab.research;

import com.sylenix.codex.CodexAccess;
import com.sylenix.codex.CodexNavState;
import com.sylenix.codex.CodexTheme;
import com.sylenix.codex.attachment.PlayerCodexState;
import com.sylenix.codex.chrome.content.RenderContext;
import com.sylenix.codex.client.ClientCodexState;
import com.sylenix.codex.tab.Tab;
import com.sylenix.research.NodeState;
import com.sylenix.research.client.ClientResearchState;
import com.sylenix.research.tree.ResearchNode;

import java.util.EnumSet;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

/**
 * The Research Map's content composer - draws the canvas for the active
 * paper region plus its two flanking sidebars, and routes mouse input
 * to the right subsystem.
 *
 * <p>Layout: a horizontal arrangement inside paperX..paperX+paperW
 * with the canvas filling the leftover space between the left filter
 * sidebar ({@link MapFilterSidebar#width}) and the right detail
 * panel ({@link MapDetailPanel#width}).</p>
 *
 * <p>Opens side-mounted relative to the parchment book if there's
 * room. Below 22 px of outside breathing room the chrome flips
 * inside the paper edges so the player still gets the content
 * area.</p>
 *
 * <p>State (zoom, pan, pinned node, filter selections) survives
 * across opens of the Codex within a client session via process-
 * static fields. Persisted state flushes via {@link ClientCodexState}.</p>
 */
public final class ResearchMapTabContent {

    /**
     * Static-only holder; every piece of state lives in the static fields below, so there is never
     * an instance.
     */
    private ResearchMapTabContent() {
    }

    // ---- Per-session state (lives for the JVM) -----------------------

    private static double panX = 0;
    private static double panY = 0;
    private static double zoom = 1.0;
    private static @Nullable Identifier hoveredNodeId = null;
    /** Edge under cursor - separate from node hover; only resolved
     *  when no node is hovered. Drives hover-to-highlight of
     *  parent / child edges. */
    private static @Nullable ResearchMapCanvas.RoutedEdge hoveredEdge = null;
    private static @Nullable Identifier pinnedNodeId = null;
    private static boolean dragging = false;

    private static final MapFilterSidebar.State filterState = new MapFilterSidebar.State();
    private static final MapDetailPanel.State detailState = new MapDetailPanel.State();

    // ---- Embedded-preview API ----------------------------------------

    /** Last-computed canvas bounds inside the paper. Captured during
     *  {@link #render} so input handlers can map mouse coords to
     *  world coords without recomputing layout. */
    private static int lastCanvasX = 0, lastCanvasY = 0, lastCanvasW = 0, lastCanvasH = 0;
    private static int lastFilterX = 0, lastFilterY = 0, lastFilterW = 0, lastFilterH = 0;
    private static int lastDetailX = 0, lastDetailY = 0, lastDetailW = 0, lastDetailH = 0;
    private static boolean initialised = false;

    /** Node queued for embed-deep-link centering. The map can't be
     *  centered until the canvas dimensions are known - which only
     *  happens during {@link #render}, which itself runs only when
     *  the Research Map tab is active. So we stash the request and
     *  apply it on the first render after the caller queued it. */
    private static @Nullable Identifier pendingCenterTarget = null;
    /**
     * Default radius 2 maps to zoom 1.0 in consumePendingCenter; it is used only after
     * requestCenterOn overwrites it.
     */
    private static int pendingCenterRadius = 2;

    /**
     * Embed-only: queue a deep-link centering on {@code focusNode}.
     * The next render pass applies a target zoom derived from
     * {@code radius} and re-centers the camera on the node.
     *
     * <p>Pan / zoom persistence is automatically written through the
     * existing camera paths so the player's 'current view' (before
     * they click a link elsewhere) survives a returning open.</p>
     */
    public static void requestCenterOn(Identifier focusNode, int radius) {
        // A second request before the next render replaces the first, so only the latest target is
        // centered.
        pendingCenterTarget = focusNode;
        pendingCenterRadius = radius;
    }

    /**
     * Render-pass hook: when a {@link #requestCenterOn} call has
     * been queued, apply it on this frame. Sets {@code zoom} from
     * the supplied radius (smaller radius = more zoom) and pans
     * the camera so the focus node lands at canvas-center. Pins
     * the focus node so the detail panel opens automatically.
     */
    private static void consumePendingCenter() {
        if (pendingCenterTarget == null) return;
        ResearchNode n = ClientResearchState.INSTANCE.nodes().get(pendingCenterTarget);
        if (n == null) {
            LoggerFactory.getLogger(ResearchMapTabContent.class)
                    .warn("ResearchMap embed deep-link: unknown focus node {}", pendingCenterTarget);
            // Drop the bad request so the warning is logged once, not on every frame.
            pendingCenterTarget = null;
            return;
        }
        // Zoom levels keyed on radius: radius=2 lands at 1.0,
        // radius=1 zooms in tighter, larger radii zoom out.
        double targetZoom = switch (pendingCenterRadius) {
            case 1 -> 1.5;
            case 2 -> 1.0;
            case 3 -> 0.75;
            default -> 0.5;
        };
        // Zoom has to be assigned before the node offsets are measured, because both offset
        // helpers scale by it.
        zoom = targetZoom;
        int nodeXAtZeroPan = ResearchMapCanvas.nodeCenterXLocal(pendingCenterTarget, n, 0.0, zoom);
        int nodeYAtZeroPan = ResearchMapCanvas.nodeCenterYLocal(pendingCenterTarget, n, 0.0, zoom);
        // With pan at zero the node sits at nodeXAtZeroPan, so shifting by half the canvas minus
        // that offset centers it. For example, a 300 px canvas and a node at 100 give panX = 150 -
        // 100 = 50.
        panX = lastCanvasW / 2.0 - nodeXAtZeroPan;
        panY = lastCanvasH / 2.0 - nodeYAtZeroPan;
        setPin(pendingCenterTarget);
        saveCamera();
        // Cleared last so the request applies exactly once, after the pin and camera writes have
        // gone out.
        pendingCenterTarget = null;
    }

    // ---- Render ------------------------------------------------------

    public static int render(RenderContext ctx) {
        // Compute floats relative to each other within the paper
        // column. The chrome (filter sidebar, detail panel) flanks
        // the canvas horizontally, docking against the parchment
        // book if there's room, otherwise overlaying inside the
        // paper edges.
        int paperX = ctx.bounds.paperX();
        int paperW = ctx.bounds.paperW();
        int bookX  = ctx.bounds.bookX();
        int bookW  = ctx.bounds.bookW();

        int paneY = ctx.contentTopY;
        int paneH = ctx.visibleH;

        // Float widths. When the chrome wouldn't fit outside the
        // book it flips inside the paper edges so the player still
        // sees enough canvas area.
        int filterW = MapFilterSidebar.width(filterState);
        int detailWPanel = MapDetailPanel.width(detailState);

        final int F_GAP = 2;
        final int INSIDE_INSET = 4;
        // Both panels use the filter sidebar's fit test (its own width with a gap either side), so
        // they flip inside or outside together.
        boolean filterFitsOutside = bookX >= filterW + 2 * F_GAP;
        boolean detailFitsOutside = filterFitsOutside;
        if (filterFitsOutside) {
            lastFilterX = bookX - filterW - F_GAP;
        } else {
            lastFilterX = paperX + INSIDE_INSET;
        }
        lastFilterY = paneY;
        lastFilterW = filterW;
        lastFilterH = paneH;

        if (detailFitsOutside) {
            lastDetailX = bookX + bookW + F_GAP;
            // Clamp the detail panel's width so it never collides
            // with the peeking right sidebar
            int screenW = bookX * 2 + bookW;
            int maxAvailableW = Math.max(18,
                    screenW - lastDetailX - 12);
            detailWPanel = Math.min(detailWPanel, maxAvailableW);
        } else {
            lastDetailX = paperX + paperW - detailWPanel - INSIDE_INSET;
        }
        lastDetailY = paneY;
        lastDetailW = detailWPanel;
        lastDetailH = paneH;

        // Canvas fills the leftover between the two side panels.
        int canvasLeftMargin = filterFitsOutside ? INSIDE_INSET : (INSIDE_INSET + filterW);
        int canvasRightMargin = detailFitsOutside ? INSIDE_INSET : (INSIDE_INSET + detailWPanel);
        lastCanvasX = paperX + canvasLeftMargin;
        lastCanvasY = paneY;
        lastCanvasW = paperW - canvasLeftMargin - canvasRightMargin;
        lastCanvasH = paneH;

        // First open: restore the persisted camera, pin and filters.
        if (!initialised) {
            PlayerCodexState ps = ClientCodexState.get();
            panX = ps.mapPanX();
            panY = ps.mapPanY();
            zoom = ps.mapZoom();
            var pn = ps.mapPinnedNode();
            // Restoring the pin here does not write it back; the detail panel is expanded further
            // down.
            if (pn.isPresent()) pinnedNodeId = Identifier.parse(pn.get());
            // Apply persisted filters
            filterState.expanded = ps.mapFiltersExpanded();
            filterState.tierFilters.clear();
            filterState.tierFilters.addAll(ps.mapTierFilters());
            // An empty tier set would hide every node, so empty is read as all tiers 0..7.
            if (filterState.tierFilters.isEmpty()) {
                for (int i = 0; i < 8; i++) filterState.tierFilters.add(i);
            }
            filterState.stateFilters.clear();
            for (String sname : ps.mapStateFilters()) {
                // Stored names that no longer match a NodeState constant are dropped instead of
                // failing the restore.
                try { filterState.stateFilters.add(NodeState.valueOf(sname)); }
                catch (IllegalArgumentException ignored) {}
            }
            // As with tiers, an empty state set falls back to every state, so the map never starts
            // blank.
            if (filterState.stateFilters.isEmpty()) {
                filterState.stateFilters.addAll(EnumSet.allOf(NodeState.class));
            }
            filterState.showTierBands = ps.mapShowTierBands();
            // Default-open: center the world's tier-zero / lowest
            // tier on the canvas midpoint. Slightly above center is
            // a touch nicer because there's nothing tall to fill
            // the space above tier 0.
            if (panX == 0 && panY == 0 && zoom == 1.0 && pinnedNodeId == null) {
                panX = lastCanvasW / 2.0;
                panY = lastCanvasH / 2.0 - 16 - ResearchMapCanvas.tierCenterYLocal(0, 0.0, zoom);
            }
            if (pinnedNodeId != null) {
                detailState.expanded = true;
            }
            // Don't drift outside bounds on first open
            double[] clamped = ResearchMapCanvas.clampPan(panX, panY, lastCanvasW, lastCanvasH, zoom);
            panX = clamped[0];
            panY = clamped[1];
            initialised = true;
        }

        Predicate<Identifier> hiddenByFilters = id -> {
            ResearchNode n = ClientResearchState.INSTANCE.nodes().get(id);
            if (n == null) return false;
            if (!filterState.tierFilters.contains(n.tier())) return true;
            NodeState s = ClientResearchState.INSTANCE.state(id);
            return !filterState.stateFilters.contains(s);
        };
        // Resolve hover target before drawing - only when cursor is
        // actually over the canvas
        boolean canvasHover = inCanvas(ctx.mouseX, ctx.mouseY);
        // Hover is resolved once per frame here. mouseClicked reuses this value rather than
        // picking again.
        hoveredNodeId = canvasHover
                ? ResearchMapCanvas.pickNode(ctx.mouseX, ctx.mouseY,
                        lastCanvasX, lastCanvasY, panX, panY, zoom)
                : null;
        // A node the filters hide is not drawn, so it can't be hovered (or pinned) either.
        if (hoveredNodeId != null && hiddenByFilters.test(hoveredNodeId)) hoveredNodeId = null;
        // Edge pick is the fallback under-the-cursor test - the node
        // pick wins so a player hovering dead-on a tile doesn't get
        // an edge highlighted behind it.
        hoveredEdge = (canvasHover && hoveredNodeId == null)
                ? ResearchMapCanvas.pickEdge(ctx.mouseX, ctx.mouseY)
                : null;

        // ---- Filter sidebar -----------------------------------------
        MapFilterSidebar.draw(ctx.gfx, ctx.font, lastFilterX, lastFilterY, lastFilterH, filterState);

        // ---- Canvas -------------------------------------------------
        // Scissor test to canvas bounds so panning can't spill over
        // into the sidebars
        ctx.gfx.enableScissor(lastCanvasX, lastCanvasY,
                lastCanvasX + lastCanvasW, lastCanvasY + lastCanvasH);
        ResearchMapCanvas.draw(ctx.gfx, ctx.font,
                lastCanvasX, lastCanvasY, lastCanvasW, lastCanvasH,
                panX, panY, zoom,
                hoveredNodeId, pinnedNodeId, hiddenByFilters,
                /* outgoingTarget */ null,
                /* hoveredEdge */ hoveredEdge, filterState.showTierBands);
        ctx.gfx.disableScissor();

        // ---- Detail panel -------------------------------------------
        Identifier display = pinnedNodeId != null ? pinnedNodeId : hoveredNodeId;
        // The origin is recorded before drawing, on every frame, so it follows layout flips.
        MapDetailPanel.recordPanelOrigin(lastDetailX, lastDetailY);
        MapDetailPanel.draw(ctx.gfx, ctx.font, lastDetailX, lastDetailY, lastDetailW, lastDetailH,
                detailState, display);

        // ---- Hover popup --------------------------------------------
        // Suppress the hover popup when the cursor is on the currently-
        // pinned node, the detail panel is already showing that node's
        // info, so a popup overlay is redundant.
        boolean hoveringPinned = pinnedNodeId != null && pinnedNodeId.equals(hoveredNodeId);
        // No popups while dragging, so they don't trail the cursor during a pan.
        if (hoveredNodeId != null && !dragging && !hoveringPinned) {
            drawHoverPopup(ctx, hoveredNodeId);
        } else if (!dragging && hoveredNodeId == null) {
            // Tier-band hover - show the tier name in a small popup
            // so the player can identify the row's tier at a glance.
            // Skipped when hovering a node (the node popup wins).
            int tier = ResearchMapCanvas.tierAtScreenPos(ctx.mouseX, ctx.mouseY);
            // The tier lookup can return a negative value off-band; the range check also guards
            // against tiers beyond the name table.
            if (tier >= 0 && tier < CodexTheme.TIER_NAMES.length) {
                drawTierTooltip(ctx, tier);
            }
        }

        // Apply any queued deep-link centering. Has to happen after
        // layout because centering needs the canvas size.
        consumePendingCenter();

        // Reports the full visible height as the content height, so the map never scrolls as a
        // page.
        return paneH;
    }

    /** Floating popup near the cursor showing the hovered node's
     *  display name + state. Position is clamped so it doesn't run
     *  past the canvas edge. */
    private static void drawHoverPopup(RenderContext ctx, Identifier id) {
        ResearchNode n = ClientResearchState.INSTANCE.nodes().get(id);
        if (n == null) return;
        Component name = Component.translatable(ResearchNode.nameKey(id));
        // This switch expression has no default, so adding a NodeState constant will not compile
        // until it gets a label here.
        String stateLabel = switch (ClientResearchState.INSTANCE.state(id)) {
            case UNLOCKED -> "Unlocked";
            case HINTED   -> "Ready";
            case LOCKED   -> "Locked";
        };
        int padding = 4;
        int nameW = ctx.font.width(name);
        int stateW = ctx.font.width(stateLabel);
        int boxW = Math.max(nameW, stateW) + padding * 2;
        // Two 9 px text lines with a 1 px gap, plus padding on both sides: 4*2 + 18 + 1 = 27.
        int boxH = padding * 2 + 9 * 2 + 1;
        // Only the right edge is clamped. If there is no room above the cursor, the box flips
        // below it.
        int px = Math.min(ctx.mouseX + 12, lastCanvasX + lastCanvasW - boxW - 2);
        int py = ctx.mouseY - boxH - 4;
        if (py < lastCanvasY + 2) py = ctx.mouseY + 12;
        ctx.gfx.fill(px, py, px + boxW, py + boxH, 0xF2EDE1C5);
        ctx.gfx.fill(px, py, px + boxW, py + 1, 0xFF6A4D2C);
        ctx.gfx.fill(px, py + boxH - 1, px + boxW, py + boxH, 0xFF6A4D2C);
        ctx.gfx.fill(px, py, px + 1, py + boxH, 0xFF6A4D2C);
        ctx.gfx.fill(px + boxW - 1, py, px + boxW, py + boxH, 0xFF6A4D2C);
        ctx.gfx.text(ctx.font, name, px + padding, py + padding,
                0xFF1B1008, false);
        ctx.gfx.text(ctx.font, Component.literal(stateLabel), px + padding, py + padding + 9 + 1,
                0xFF7A6648, false);
    }

    /**
     * Tier-band hover tooltip - small popup showing the tier name.
     * Helps the player track which band of the map they're under
     * when the cursor is on empty canvas space.
     */
    private static void drawTierTooltip(RenderContext ctx, int tier) {
        String name = CodexTheme.TIER_NAMES[tier];
        int padding = 4;
        int textW = ctx.font.width(name);
        int boxW = textW + padding * 2;
        int boxH = padding * 2 + ctx.font.lineHeight;
        int px = Math.min(ctx.mouseX + 12, lastCanvasX + lastCanvasW - boxW - 2);
        int py = ctx.mouseY - boxH - 4;
        if (py < lastCanvasY + 2) py = ctx.mouseY + 12;
        ctx.gfx.fill(px, py, px + boxW, py + boxH, 0xF2EDE1C5);
        ctx.gfx.fill(px, py, px + boxW, py + 1, 0xFF6A4D2C);
        ctx.gfx.fill(px, py + boxH - 1, px + boxW, py + boxH, 0xFF6A4D2C);
        ctx.gfx.fill(px, py, px + 1, py + boxH, 0xFF6A4D2C);
        ctx.gfx.fill(px + boxW - 1, py, px + boxW, py + boxH, 0xFF6A4D2C);
        ctx.gfx.text(ctx.font, Component.literal(name), px + padding, py + padding,
                0xFF1B1008, false);
    }

    // ---- Input -------------------------------------------------------

    public static boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only the left button is handled, matching mouseReleased, which ends drags only for
        // button 0.
        if (button != 0) return false;
        // Filter sidebar
        if (inFilter(mouseX, mouseY)) {
            int localX = mouseX - lastFilterX;
            int localY = mouseY - lastFilterY;
            MapFilterSidebar.Hit hit = MapFilterSidebar.hitTest(localX, localY, lastFilterH, filterState);
            MapFilterSidebar.apply(hit, filterState);
            // Saved on every click inside the sidebar, even when the hit changes nothing.
            saveFilters();
            return true;
        }
        // Detail panel (sits to the right of the canvas)
        if (inDetail(mouseX, mouseY)) {
            int localX = mouseX - lastDetailX;
            int localY = mouseY - lastDetailY;
            Identifier display = pinnedNodeId != null ? pinnedNodeId : hoveredNodeId;
            MapDetailPanel.Hit hit = MapDetailPanel.hitTest(localX, localY, detailState, display);
            return applyDetailHit(hit, display);
        }
        // Canvas - pick + drag
        if (inCanvas(mouseX, mouseY)) {
            // Clicking a node both pins it and starts a drag, so press-and-move on a tile still
            // pans.
            if (hoveredNodeId != null) {
                // Click pins the node
                setPin(hoveredNodeId);
            }
            dragging = true;
            return true;
        }
        return false;
    }

    private static boolean applyDetailHit(MapDetailPanel.Hit hit, @Nullable Identifier displayed) {
        return switch (hit) {
            case MapDetailPanel.Hit.ChevronToggle _n -> {
                detailState.expanded = !detailState.expanded;
                yield true;
            }
            case MapDetailPanel.Hit.LinkClick lc -> {
                // Pan camera so the linked node is centered; panToNode keeps the current zoom.
                // Pan before pinning: the pin's immediate write then carries the new camera, and
                // the server's echo of it can't bring back the old one.
                panToNode(lc.targetNode());
                setPin(lc.targetNode());
                yield true;
            }
            case MapDetailPanel.Hit.OpenPage _n -> {
                if (displayed != null) {
                    Identifier pageId = CodexAccess.pageIdForResearchNode(displayed);
                    // History is pushed before switching tab so going back returns to the map.
                    CodexNavState.INSTANCE.pushHistoryFromCurrent();
                    CodexNavState.INSTANCE.setActiveTab(
                            Tab.PAGES);
                    CodexNavState.INSTANCE.setCurrentPageId(pageId);
                }
                yield true;
            }
            case MapDetailPanel.Hit.ClearPin _n -> {
                clearPin();
                yield true;
            }
            // Returning false reports the click as unhandled; the canvas is not tried after a
            // detail-panel miss.
            case MapDetailPanel.Hit.None _n -> false;
        };
    }

    private static void setPin(Identifier id) {
        pinnedNodeId = id;
        detailState.expanded = true;
        savePin();
    }

    /**
     * No-op when nothing is pinned, which avoids a redundant write.
     */
    private static void clearPin() {
        if (pinnedNodeId != null) {
            pinnedNodeId = null;
            detailState.expanded = false;
            savePin();
        }
    }

    private static void saveCamera() {
        // Camera writes are debounced because drag and scroll fire many times a second. Pin and
        // filter writes happen rarely, so they go out immediately.
        ClientCodexState.writeMapCameraDebounced(panX, panY, zoom);
    }

    private static void savePin() {
        ClientCodexState.writeMapPinImmediate(pinnedNodeId);
    }

    private static void saveFilters() {
        ClientCodexState.writeMapFiltersImmediate(
                filterState.expanded,
                filterState.tierFilters,
                filterState.stateFilters.stream()
                        .map(NodeState::name)
                        .collect(Collectors.toCollection(TreeSet::new)),
                filterState.showTierBands);
    }

    private static void panToNode(Identifier id) {
        ResearchNode n = ClientResearchState.INSTANCE.nodes().get(id);
        if (n == null) return;
        double nodeOffsetX = ResearchMapCanvas.nodeCenterXLocal(id, n, 0.0, zoom);
        double nodeOffsetY = ResearchMapCanvas.nodeCenterYLocal(id, n, 0.0, zoom);
        // Center the node in the canvas
        panX = lastCanvasW / 2.0 - nodeOffsetX;
        panY = lastCanvasH / 2.0 - nodeOffsetY;
        saveCamera();
    }

    public static boolean mouseReleased(int button) {
        // Releasing any other button, or releasing with no drag active, is reported as unhandled.
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return false;
    }

    /**
     * Pans by the raw screen delta, so one pixel of mouse movement moves the map one pixel at any
     * zoom.
     */
    public static boolean mouseDragged(int mouseX, int mouseY, double deltaX, double deltaY) {
        if (!dragging) return false;
        panX += deltaX;
        panY += deltaY;
        clampPan();
        saveCamera();
        return true;
    }

    public static boolean mouseScrolled(int mouseX, int mouseY, double scrollY) {
        if (!inCanvas(mouseX, mouseY)) return false;
        double cursorLocalX = mouseX - lastCanvasX;
        double cursorLocalY = mouseY - lastCanvasY;
        // Returns {panX, panY, zoom}, with the cursor given in canvas-local coordinates so the
        // point under it stays fixed.
        double[] next = ResearchMapCanvas.zoomAroundCursor(zoom, scrollY, cursorLocalX, cursorLocalY, panX, panY);
        panX = next[0];
        panY = next[1];
        zoom = next[2];
        clampPan();
        saveCamera();
        return true;
    }

    private static void clampPan() {
        // Uses the canvas size from the last render, so input arriving before the first render
        // clamps against a 0×0 canvas.
        double[] clamped = ResearchMapCanvas.clampPan(panX, panY, lastCanvasW, lastCanvasH, zoom);
        panX = clamped[0];
        panY = clamped[1];
    }

    // ---- Hit tests ---------------------------------------------------

    private static boolean inCanvas(int mx, int my) {
        // Half-open bounds, so a point on the right or bottom edge belongs to the next region.
        return mx >= lastCanvasX && mx < lastCanvasX + lastCanvasW
                && my >= lastCanvasY && my < lastCanvasY + lastCanvasH;
    }

    private static boolean inFilter(int mx, int my) {
        return mx >= lastFilterX && mx < lastFilterX + lastFilterW
                && my >= lastFilterY && my < lastFilterY + lastFilterH;
    }

    private static boolean inDetail(int mx, int my) {
        return mx >= lastDetailX && mx < lastDetailX + lastDetailW
                && my >= lastDetailY && my < lastDetailY + lastDetailH;
    }

}
