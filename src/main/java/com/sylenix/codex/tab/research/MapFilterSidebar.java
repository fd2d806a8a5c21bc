package com.sylenix.codex.tab.research;

import com.sylenix.codex.CodexTheme;
import com.sylenix.research.NodeState;

import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Left collapsible filter sidebar for the Research &amp; Technology map.
 *
 * <p>Two render modes:
 * <ul>
 *   <li><em>Collapsed</em>: a slim 18 px rail with stacked letters and a
 *       chevron. Clicking anywhere on the rail flips back to the
 *       expanded view.</li>
 *   <li><em>Expanded</em>: a 110 px column with three filter groups —
 *       <strong>TIER</strong> (8 chips, one per tier), <strong>STATE</strong>
 *       (one chip per node state), and <strong>VIEW</strong>
 *       (a single tier-bands toggle). The chevron collapses the sidebar.</li>
 * </ul>
 *
 * <p>This class is a stateless helper — the {@code State} class holds
 * everything the renderer + click handler need: the expanded flag,
 * tier filters, state filters and the tier-bands toggle. The renderer
 * reads from the state; the click handler mutates it.
 */
public final class MapFilterSidebar {

    /** Width of the collapsed rail. */
    public static final int RAIL_WIDTH = 18;

    /** Width of the expanded sidebar. */
    public static final int EXPANDED_WIDTH = 110;

    /** Eight per-tier hue slots — one per tier. */
    private static final int[] TIER_DOT_COLORS = {
        0xFF7E8791, 0xFFC8843E, 0xFF8A8786, 0xFFA07050,
        0xFF5B9BD5, 0xFFA3D15B, 0xFF9A67C2, 0xFFE07A4C
    };

    /** Toggle chip pixel size — small squares the user can toggle individually. */
    private static final int CHIP_SIZE = 12;

    /** Pixel gap between chips. */
    private static final int CHIP_GAP = 2;

    /** Vertical gap between filter groups. */
    private static final int GROUP_GAP = 8;

    /** Persistent UI state. The sidebar reads + mutates it. */
    public static final class State {
        public boolean expanded = false;
        /** All eight tier indices are on by default. */
        public final Set<Integer> tierFilters = new TreeSet<>();
        /**
         * Every state starts visible. The tiers are filled in by the constructor because TreeSet
         * has no bulk-initial form here.
         */
        public final Set<NodeState> stateFilters = EnumSet.allOf(NodeState.class);
        public boolean showTierBands = true;

        /**
         * Adds tiers 0–7, matching the eight chips drawn and the eight rows tested.
         */
        public State() {
            // Default: every tier visible, every state visible, tier bands on.
            for (int i = 0; i < 8; i++) tierFilters.add(i);
        }
    }

    private MapFilterSidebar() {}

    // -- Surface ----------------------------------------------------------

    /** Current column width given the expanded flag. */
    public static int width(State state) {
        return state.expanded ? EXPANDED_WIDTH : RAIL_WIDTH;
    }

    /**
     * Render the sidebar.
     *
     * @param gfx      graphics context
     * @param font     font for labels + chip glyphs
     * @param x        x of the sidebar's outer edge
     * @param y        y of the sidebar's outer edge
     * @param h        sidebar outer height
     * @param state    current filter / expanded state
     */
    public static void draw(GuiGraphicsExtractor gfx, Font font,
                            int x, int y, int h, State state) {
        int w = width(state);

        // Opaque background.
        gfx.fill(x, y, x + w, y + h, 0xFFEAD9B0);
        // 1 px right edge — visually separates the sidebar from the canvas.
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFFBFA672);

        if (state.expanded) {
            drawExpanded(gfx, font, x, y, h, state);
        } else {
            drawRail(gfx, font, x, y, h);
        }
    }

    /** Collapsed-state rail rendering — vertical "FILTERS" text + chevron. */
    private static void drawRail(GuiGraphicsExtractor gfx, Font font, int x, int y, int h) {
        // Vertical text via stacked letters — each character on its own line.
        // FILTERS becomes F-I-L-T-E-R-S top-to-bottom.
        String text = "F\nI\nL\nT\nE\nR\nS";
        int cy = y + 8;
        for (String line : text.split("\n")) {
            gfx.text(font, Component.literal(line),
                x + 6, cy, 0xFF7A6648, false);
            cy += font.lineHeight + 1;
        }
        // Chevron pointing left.
        gfx.text(font, Component.literal("◀"),
            x + 5, y + h - 16, 0xFF231510, false);
    }

    /** Expanded-state rendering — three filter groups + collapse chevron. */
    private static void drawExpanded(GuiGraphicsExtractor gfx, Font font,
                                     int x, int y, int h, State state) {
        int curY = y + 6;

        // "FILTERS" header + chevron pointing right.
        gfx.text(font, Component.literal("FILTERS"),
            x + 6, curY, 0xFF7A6648, false);
        // Positioned from EXPANDED_WIDTH, not from w. This method only runs when expanded, and
        // that is when the two are equal.
        gfx.text(font, Component.literal("▶"),
            x + EXPANDED_WIDTH - 14, curY, 0xFF231510, false);
        curY += font.lineHeight + 4;

        gfx.fill(x + 4, curY, x + EXPANDED_WIDTH - 4, curY + 1, 0xFFD4C094);
        curY += 4;

        // -- TIER group --------------------------------------------------
        gfx.text(font, Component.literal("TIER"), x + 6, curY, 0xFF7A6648, false);
        curY += font.lineHeight + 2;
        for (int t = 0; t < 8; t++) {
            // The row pitch is CHIP_SIZE + CHIP_GAP = 14 px, and hitTest uses the same value.
            int chipY = curY + t * (CHIP_SIZE + CHIP_GAP);
            // Per-tier colour swatch.
            int dot = t < TIER_DOT_COLORS.length ? TIER_DOT_COLORS[t] : 0xFF6E7682;
            // Draws a 6 × 6 swatch inset 3 px from the row top.
            gfx.fill(x + 6, chipY + 3, x + 6 + (CHIP_SIZE - 6), chipY + CHIP_SIZE - 3, dot);
            // Toggle chip on the right.
            boolean on = state.tierFilters.contains(t);
            // The chip hugs the right edge: x + 110 − 12 − 6 = x + 92.
            int chipX = x + EXPANDED_WIDTH - CHIP_SIZE - 6;
            drawToggleChip(gfx, chipX, chipY, on);
            // Tier label — short tier name pulled from CodexTheme.TIER_NAMES.
            String tierName = t < CodexTheme.TIER_NAMES.length ? CodexTheme.TIER_NAMES[t] : "—";
            gfx.text(font, Component.literal("T" + t + " " + tierName),
                x + 6 + (CHIP_SIZE - 6) + 4, chipY + 2, 0xFF231510, false);
        }
        // Skips all eight rows plus the group gap: 8 × 14 + 8 = 120 px.
        curY += 8 * (CHIP_SIZE + CHIP_GAP) + GROUP_GAP;

        // -- STATE group -------------------------------------------------
        gfx.text(font, Component.literal("STATE"), x + 6, curY, 0xFF7A6648, false);
        curY += font.lineHeight + 2;
        // Rows follow enum declaration order, and hitTest maps rows to states in that same order.
        NodeState[] states = NodeState.values();
        for (int i = 0; i < states.length; i++) {
            int chipY = curY + i * (CHIP_SIZE + CHIP_GAP);
            String label = switch (states[i]) {
                case LOCKED   -> "Locked";
                case HINTED   -> "Ready";
                case UNLOCKED -> "Unlocked";
            };
            boolean on = state.stateFilters.contains(states[i]);
            int chipX = x + EXPANDED_WIDTH - CHIP_SIZE - 6;
            drawToggleChip(gfx, chipX, chipY, on);
            gfx.text(font, Component.literal(label),
                x + 6, chipY + 2, 0xFF231510, false);
        }
        curY += states.length * (CHIP_SIZE + CHIP_GAP) + GROUP_GAP;

        // -- VIEW group --------------------------------------------------
        gfx.text(font, Component.literal("VIEW"), x + 6, curY, 0xFF7A6648, false);
        curY += font.lineHeight + 2;
        boolean on = state.showTierBands;
        int chipX = x + EXPANDED_WIDTH - CHIP_SIZE - 6;
        drawToggleChip(gfx, chipX, curY, on);
        gfx.text(font, Component.literal("Tier bands"),
            x + 6, curY + 2, 0xFF231510, false);
    }

    /** Toggle-chip rendering — square with amber fill when on, hairline outline always. */
    private static void drawToggleChip(GuiGraphicsExtractor gfx, int x, int y, boolean on) {
        // Outer hairline.
        gfx.fill(x,         y,         x + CHIP_SIZE, y + 1,             0xFF7A6648);
        gfx.fill(x,         y + CHIP_SIZE - 1, x + CHIP_SIZE, y + CHIP_SIZE, 0xFF7A6648);
        gfx.fill(x,         y,         x + 1,         y + CHIP_SIZE,    0xFF7A6648);
        gfx.fill(x + CHIP_SIZE - 1, y, x + CHIP_SIZE, y + CHIP_SIZE,    0xFF7A6648);
        if (on) {
            // Inset amber fill — reads as "checked".
            gfx.fill(x + 2, y + 2, x + CHIP_SIZE - 2, y + CHIP_SIZE - 2, 0xFFD9A347);
        }
    }

    // -- Input ------------------------------------------------------------

    /**
     * Hit-test a mouse click against the sidebar's surface.
     *
     * <p>Returns a typed {@link Hit} so the caller can dispatch without
     * inspecting the input again — the sidebar owns the geometry math.
     *
     * @param localX  panel-local x of the click
     * @param localY  panel-local y
     * @param h       sidebar outer height (unused)
     * @param state   current state (decides which geometry to test)
     * @return one of the {@link Hit} variants
     */
    public static Hit hitTest(int localX, int localY, int h, State state) {
        if (!state.expanded) {
            // Collapsed rail — any click toggles expand.
            return new Hit.ChevronToggle();
        }
        // Chevron at top-right of the expanded sidebar.
        if (localY < 18 && localX > EXPANDED_WIDTH - 18) {
            return new Hit.ChevronToggle();
        }

        // TIER group — eight rows from y=34 each (CHIP_SIZE+CHIP_GAP) tall.
        int tierTop = 34;
        // The 34 equals 6 + 4 + 4 + 2 plus two line heights when font.lineHeight is 9. These hit
        // offsets are fixed numbers and must be edited by hand whenever the draw layout changes.
        int tierRowH = CHIP_SIZE + CHIP_GAP;
        // Only Y is tested, so a click anywhere across the row toggles it, including the swatch or
        // label.
        for (int t = 0; t < 8; t++) {
            int rowY = tierTop + t * tierRowH;
            if (localY >= rowY && localY < rowY + tierRowH) {
                return new Hit.TierToggle(t);
            }
        }

        // STATE group — one row per state below.
        int stateTop = tierTop + 8 * tierRowH + GROUP_GAP + 11;
        for (int i = 0; i < NodeState.values().length; i++) {
            int rowY = stateTop + i * tierRowH;
            if (localY >= rowY && localY < rowY + tierRowH) {
                return new Hit.StateToggle(NodeState.values()[i]);
            }
        }

        // VIEW group — single tier-bands row.
        int viewTop = stateTop + NodeState.values().length * tierRowH + GROUP_GAP + 11;
        if (localY >= viewTop && localY < viewTop + tierRowH) {
            return new Hit.TierBandsToggle();
        }

        return new Hit.None();
    }

    /**
     * Apply a {@link Hit} to the supplied state.
     */
    public static void apply(Hit hit, State state) {
        // The switch over the sealed Hit must stay exhaustive, so a new variant needs a case here.
        // Toggles flip membership: a present value is removed, an absent one is added.
        switch (hit) {
            case Hit.ChevronToggle ignored -> state.expanded = !state.expanded;
            case Hit.TierToggle t -> {
                // tier() is boxed for Set.remove(Object), so this removes by value, not by
                // position.
                if (state.tierFilters.contains(t.tier())) state.tierFilters.remove(t.tier());
                else                                       state.tierFilters.add(t.tier());
            }
            case Hit.StateToggle s -> {
                if (state.stateFilters.contains(s.state())) state.stateFilters.remove(s.state());
                else                                         state.stateFilters.add(s.state());
            }
            case Hit.TierBandsToggle ignored -> state.showTierBands = !state.showTierBands;
            case Hit.None ignored -> { /* miss */ }
        }
    }

    /**
     * Click-target variants returned by {@link #hitTest}. Sealed so the
     * caller's switch is exhaustive.
     */
    public sealed interface Hit {
        record None()              implements Hit {}
        record ChevronToggle()     implements Hit {}
        record TierToggle(int tier) implements Hit {}
        record StateToggle(NodeState state) implements Hit {}
        record TierBandsToggle()   implements Hit {}
    }
}
