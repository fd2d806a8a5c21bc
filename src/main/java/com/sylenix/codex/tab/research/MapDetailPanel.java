package com.sylenix.codex.tab.research;

import com.sylenix.codex.CodexAccess;
import com.sylenix.codex.CodexTheme;
import com.sylenix.codex.registry.CodexDocumentRegistry;
import com.sylenix.research.NodeState;
import com.sylenix.research.client.ClientResearchState;
import com.sylenix.research.tree.ResearchNode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * Collapsible detail panel for the Research &amp; Technology map.
 *
 * <p>Two render modes:
 * <ul>
 *   <li><b>Rail</b> (18 px) — narrow vertical strip with stacked letters
 *       ("D E T A I L") and a {@code ▶} chevron. Any click on it
 *       expands the panel.</li>
 *   <li><b>Expanded</b> (200 px) — full node detail: chevron tucked
 *       into the upper-left, node name, state chip, tier label,
 *       prerequisites/unlocks/builds-on link lists, trigger hint
 *       paragraph, "Open page" CTA, and "Clear" button. Each link is a
 *       clickable target recorded in a click-rect list during render so
 *       {@link #hitTest} can resolve clicks.</li>
 * </ul>
 *
 * <p>{@link Hit} returns a typed sealed-interface action so the
 * caller doesn't have to inspect input fields directly.
 *
 * <p>The click-rect state is kept in static fields and refreshed on
 * every draw.
 */
public final class MapDetailPanel {

    /** Width of the collapsed rail. */
    public static final int RAIL_WIDTH = 18;

    /** Width when expanded. */
    public static final int EXPANDED_WIDTH = 200;

    // -- Persistent UI state --------------------------------------------------

    public static final class State {
        /** {@code true} → expanded view rendered; {@code false} → collapsed rail. */
        public boolean expanded = false;
    }

    /** Hit-test result — typed enum-of-cases. */
    public sealed interface Hit {
        record None() implements Hit {}
        record ChevronToggle() implements Hit {}
        record OpenPage() implements Hit {}
        record LinkClick(Identifier targetNode) implements Hit {}
        record ClearPin() implements Hit {}
    }

    // -- Click rects recorded each frame for hit testing ---------------------

    /** Each entry: int[]{x0, y0, x1, y1}; the same index in {@link #linkTargets} holds its target. */
    private static final List<int[]>      linkRects    = new ArrayList<>();
    private static final List<Identifier> linkTargets  = new ArrayList<>();
    /** Mutable rect for the "Open page" CTA. */
    private static int openPageX, openPageY, openPageW, openPageH;
    /** Mutable rect for the "Clear" button. */
    private static int clearBtnX,  clearBtnY,  clearBtnW,  clearBtnH;

    // -- Public surface --------------------------------------------------------

    private MapDetailPanel() {}

    /** Current column width given the expanded flag. */
    public static int width(State state) {
        return state.expanded ? EXPANDED_WIDTH : RAIL_WIDTH;
    }

    /**
     * Render the panel with the width determined from the expanded flag.
     *
     * @param gfx          graphics context
     * @param font         font for text rendering
     * @param x            panel origin X
     * @param y            panel origin Y
     * @param h            panel height
     * @param state        the panel's persistent flags
     * @param displayedNodeId the node currently shown. May be null.
     */
    public static void draw(GuiGraphicsExtractor gfx, Font font,
                            int x, int y, int h, State state,
                            @Nullable Identifier displayedNodeId) {
        draw(gfx, font, x, y, width(state), h, state, displayedNodeId);
    }

    /**
     * Clears the click targets recorded by the previous draw before drawing anything, so hitTest
     * only ever sees rects from the latest frame. Setting openPageW and clearBtnW to 0 turns those
     * two buttons off unless this frame redraws them. That covers the rail, a null node and an
     * unknown node.
     */
    public static void draw(GuiGraphicsExtractor gfx, Font font,
                            int x, int y, int w, int h, State state,
                            @Nullable Identifier displayedNodeId) {
        // Opaque panel background.
        gfx.fill(x, y, x + w, y + h, 0xFFEAD9B0);
        // Left border.
        gfx.fill(x, y, x + 1, y + h, 0xFFBFA672);

        linkRects.clear();
        linkTargets.clear();
        openPageW  = 0;
        clearBtnW  = 0;

        if (state.expanded) {
            // All rects are recorded in screen coordinates from x and y. hitTest converts them
            // with the origin passed to recordPanelOrigin, so both calls must receive the same x
            // and y.
            drawExpanded(gfx, font, x, y, w, h, displayedNodeId);
        } else {
            drawRail(gfx, font, x, y, h);
        }
    }

    private static void drawRail(GuiGraphicsExtractor gfx, Font font, int x, int y, int h) {
        // Vertical label via stacked letters, one per line.
        String label = "D\nE\nT\nA\nI\nL";
        int cy = y + 8;
        for (String line : label.split("\n")) {
            gfx.text(font, Component.literal(line), x + 6, cy, 0xFF7A6648, false);
            cy += font.lineHeight + 1;
        }
        // Chevron pointing right.
        gfx.text(font, Component.literal("▶"), x + 5, y + h - 16, 0xFF231510, false);
    }

    /**
     * Lays out the sections top to bottom with curY as a running cursor. A section with nothing to
     * show adds no height. The two early returns leave the Open page and Clear widths at 0, so
     * neither button can be hit.
     */
    private static void drawExpanded(GuiGraphicsExtractor gfx, Font font,
                                     int x, int y, int w, int h, @Nullable Identifier id) {
        int curY = y + 6;
        gfx.text(font, Component.literal("◀"), x + 6, curY, 0xFF231510, false);

        if (id == null) {
            curY += 24;
            gfx.text(font, Component.literal("Hover or click a node"),
                    x + 8, curY, 0xFF7A6648, false);
            return;
        }

        // The node can be missing from the client map even with a non-null id. That case shows an
        // error line instead of throwing.
        ResearchNode node = ClientResearchState.INSTANCE.nodes().get(id);
        if (node == null) {
            curY += 24;
            gfx.text(font, Component.literal("Unknown node"),
                    x + 8, curY, 0xFFA8281A, false);
            return;
        }
        NodeState state = ClientResearchState.INSTANCE.state(id);

        // ── Name ─────────────────────────────────────────────────
        curY += 12;
        Component name = Component.translatable(ResearchNode.nameKey(id));
        gfx.text(font, name, x + 8, curY, 0xFF1B1008, false);
        curY += font.lineHeight + 4;

        // ── State chip ───────────────────────────────────────────
        String chipLabel = switch (state) {
            case UNLOCKED -> "UNLOCKED";
            case HINTED   -> "READY";
            case LOCKED   -> "LOCKED";
        };
        // These switches have no default, so a new NodeState constant stops compilation until each
        // one handles it.
        int chipColor = switch (state) {
            case UNLOCKED -> 0xFF2F7A66;
            case HINTED   -> 0xFFD9A347;
            case LOCKED   -> 0xFFD4C098;
        };
        // Adds 6 px of padding on each side, matching the text offset (x + 14 = chip left + 6). A
        // 40 px label gives a 52 px chip.
        int chipW = font.width(chipLabel) + 12;
        gfx.fill(x + 8, curY, x + 8 + chipW, curY + 14, chipColor);
        gfx.text(font, Component.literal(chipLabel), x + 14, curY + 4, 0xFF231510, false);
        curY += 18;

        // ── Tier ─────────────────────────────────────────────────
        curY = drawSectionLabel(gfx, font, x, w, curY, "TIER");
        // Only indexes past the end of TIER_NAMES fall back to "—". The numeric tier is still
        // printed.
        String tierName = node.tier() < CodexTheme.TIER_NAMES.length
                ? CodexTheme.TIER_NAMES[node.tier()] : "—";
        gfx.text(font, Component.literal(node.tier() + " · " + tierName),
                x + 8, curY, 0xFF231510, false);
        curY += font.lineHeight + 4;

        // ── Prerequisites ────────────────────────────────────────
        if (!node.dependencies().isEmpty()) {
            curY = drawSectionLabel(gfx, font, x, w, curY, "REQUIRES");
            for (Identifier prereq : node.dependencies()) {
                NodeState prereqState = ClientResearchState.INSTANCE.state(prereq);
                // Only UNLOCKED earns the check mark. A HINTED prerequisite still shows ✗.
                String suffix = prereqState == NodeState.UNLOCKED ? " ✓" : " ✗";
                Component prereqName = Component.translatable(ResearchNode.nameKey(prereq))
                        .copy().append(Component.literal(suffix));
                int textW = font.width(prereqName);
                gfx.text(font, prereqName, x + 8, curY, 0xFF8F4E18, false);
                // The link rect covers the rendered text width and one line height, suffix
                // included. It is half-open on the right and bottom edges to match hitTest.
                linkRects.add(new int[] {x + 8, curY, x + 8 + textW, curY + font.lineHeight});
                linkTargets.add(prereq);
                curY += font.lineHeight + 1;
            }
            curY += 4;
        }

        // ── Unlocks ──────────────────────────────────────────────
        // Compute by scanning every node's deps for this one.
        List<Identifier> children = new ArrayList<>();
        // Children are found by a full scan on every frame, so the cost grows with the node count.
        // Their order follows the map's iteration order.
        for (var e : ClientResearchState.INSTANCE.nodes().entrySet()) {
            if (e.getValue().dependencies().contains(id)) children.add(e.getKey());
        }
        if (!children.isEmpty()) {
            curY = drawSectionLabel(gfx, font, x, w, curY, "UNLOCKS");
            for (Identifier child : children) {
                Component childName = Component.translatable(ResearchNode.nameKey(child));
                int textW = font.width(childName);
                gfx.text(font, childName, x + 8, curY, 0xFF8F4E18, false);
                linkRects.add(new int[] {x + 8, curY, x + 8 + textW, curY + font.lineHeight});
                linkTargets.add(child);
                curY += font.lineHeight + 1;
            }
            curY += 4;
        }

        // ── Builds on ────────────────────────────────────────────
        if (!node.buildsOn().isEmpty()) {
            curY = drawSectionLabel(gfx, font, x, w, curY, "BUILDS ON");
            for (Identifier ref : node.buildsOn()) {
                Component refName = Component.translatable(ResearchNode.nameKey(ref));
                int textW = font.width(refName);
                gfx.text(font, refName, x + 8, curY, 0xFF8F4E18, false);
                linkRects.add(new int[] {x + 8, curY, x + 8 + textW, curY + font.lineHeight});
                linkTargets.add(ref);
                curY += font.lineHeight + 1;
            }
            gfx.text(font, Component.literal("(real-world prerequisites — not required to unlock)"),
                    x + 8, curY, 0xFF7A6648, false);
            curY += font.lineHeight + 4;
        }

        // ── Trigger hint ─────────────────────────────────────────
        if (state == NodeState.LOCKED || state == NodeState.HINTED) {
            String hint = node.triggerHint().orElse("");
            if (!hint.isEmpty()) {
                curY = drawSectionLabel(gfx, font, x, w, curY, "HOW TO DISCOVER");
                // Translucent amber wash so the section reads as a callout.
                int boxX = x + 8;
                int boxW = w - 16;
                // Wraps to boxW - 8 because text starts 6 px in past the 2 px amber rail. The box
                // height is lines × (lineHeight + 1) + 6. For 3 lines at lineHeight 9 that is 36
                // px.
                List<FormattedCharSequence> lines = font.split(Component.literal(hint), boxW - 8);
                int boxH = lines.size() * (font.lineHeight + 1) + 6;
                // The alpha byte 0x2E keeps the wash translucent over the panel background.
                gfx.fill(boxX, curY, boxX + boxW, curY + boxH, 0x2ED9A347);
                gfx.fill(boxX, curY, boxX + 2, curY + boxH, 0xFFD9A347); // amber left rail
                int lineY = curY + 4;
                for (FormattedCharSequence line : lines) {
                    gfx.text(font, line, boxX + 6, lineY, 0xFF231510, false);
                    lineY += font.lineHeight + 1;
                }
                curY += boxH + 6;
            }
        }

        // ── Open page CTA ────────────────────────────────────────
        Identifier pageId = CodexAccess.pageIdForResearchNode(id);
        // A page counts as present only when the registry returns non-null front matter. Otherwise
        // openPageW stays 0 and the button cannot be hit.
        boolean pageExists = CodexDocumentRegistry.INSTANCE.frontMatterFor(pageId) != null;
        if (pageExists) {
            openPageX = x + 8;
            openPageY = curY;
            openPageW = w - 16;
            openPageH = 18;
            int ctaFill = switch (state) {
                case UNLOCKED -> 0xFF2F7A66;        // green ink
                case HINTED   -> 0xFFD9A347;        // amber
                case LOCKED   -> 0xFFD4C098;
            };
            int ctaShadow = switch (state) {
                case UNLOCKED -> 0xFF1F3D34;
                case HINTED   -> 0xFF6A4D2C;
                case LOCKED   -> 0xFF6A4D2C;
            };
            gfx.fill(openPageX, openPageY, openPageX + openPageW, openPageY + openPageH, ctaFill);
            // Bevel shadow at the bottom.
            gfx.fill(openPageX, openPageY + openPageH - 1, openPageX + openPageW,
                    openPageY + openPageH, ctaShadow);
            Component cta = Component.literal("Open page →");
            int ctaW = font.width(cta);
            int ctaInk = (state == NodeState.LOCKED) ? 0xFF7A6648 : 0xFFF3E9D2;
            // Centers the label inside the button. With w = 200 the button is 184 px, so a 60 px
            // label starts 62 px in.
            gfx.text(font, cta, openPageX + (openPageW - ctaW) / 2, openPageY + 5, ctaInk, false);
        } else {
            gfx.text(font, Component.literal("No codex page yet"),
                    x + 8, curY + 5, 0xFF7A6648, false);
        }

        // ── Clear button (bottom-right) ──────────────────────────
        Component clearLabel = Component.literal("✕ Clear");
        int clearTextW = font.width(clearLabel);
        clearBtnW  = clearTextW + 12;
        clearBtnH  = 14;
        // Anchored to the panel's bottom-right corner from w and h, not from curY. Its position
        // does not depend on how much content sits above it.
        clearBtnX  = x + w - clearBtnW - 8;
        clearBtnY  = y + h - clearBtnH - 8;
        gfx.fill(clearBtnX, clearBtnY, clearBtnX + clearBtnW, clearBtnY + clearBtnH, 0xFFD4C094);
        gfx.fill(clearBtnX, clearBtnY + clearBtnH - 1, clearBtnX + clearBtnW, clearBtnY + clearBtnH, 0xFFBFA672);
        gfx.text(font, clearLabel, clearBtnX + 6, clearBtnY + 3, 0xFF231510, false);
    }

    private static int drawSectionLabel(GuiGraphicsExtractor gfx, Font font,
                                        int x, int w, int y, String label) {
        gfx.text(font, Component.literal(label), x + 8, y, 0xFF7A6648, false);
        gfx.fill(x + 8, y + font.lineHeight + 1, x + w - 8, y + font.lineHeight + 2, 0xFFD4C094);
        // The label line, a 1 px rule at lineHeight + 1, and a gap make y + lineHeight + 5 the
        // next free row.
        return y + font.lineHeight + 5;
    }

    // -- Input ------------------------------------------------------------------

    /**
     * Hit-test a click against the panel's regions.
     *
     * @param localX    panel-local click X
     * @param localY    panel-local click Y
     * @param state     panel state (expanded flag)
     * @param displayedNodeId currently-shown node
     * @return typed result describing what was clicked
     */
    public static Hit hitTest(int localX, int localY, State state,
                              @Nullable Identifier displayedNodeId) {
        // Tests run in a fixed order and the first match wins: chevron, then Clear, then Open
        // page, then links. displayedNodeId is not consulted; only rects from the last draw
        // matter.
        if (!state.expanded) {
            // Anywhere on the rail toggles the panel.
            return new Hit.ChevronToggle();
        }
        // Chevron — top-left corner of the expanded panel.
        if (localY < 14 && localX < 18) return new Hit.ChevronToggle();

        // A width of 0 means the last draw placed no button, so the stale coordinates are ignored.
        if (clearBtnW > 0) {
            // Converts the stored screen rect to panel-local space using the recorded origin.
            int clearLocalX = clearBtnX - getPanelX();
            int clearLocalY = clearBtnY - getPanelY();
            if (localX >= clearLocalX && localY >= clearLocalY
                    && localX <  clearLocalX + clearBtnW
                    && localY <  clearLocalY + clearBtnH) {
                return new Hit.ClearPin();
            }
        }
        if (openPageW > 0) {
            int openLocalX = openPageX - getPanelX();
            int openLocalY = openPageY - getPanelY();
            if (localX >= openLocalX && localY >= openLocalY
                    && localX <  openLocalX + openPageW
                    && localY <  openLocalY + openPageH) {
                return new Hit.OpenPage();
            }
        }
        for (int i = 0; i < linkRects.size(); i++) {
            int[] r = linkRects.get(i);
            // Link rects go the other way: the click is shifted into screen space instead. Both
            // approaches need the recorded origin to match the draw origin.
            if (localX + getPanelX() >= r[0] && localX + getPanelX() < r[2]
                    && localY + getPanelY() >= r[1] && localY + getPanelY() < r[3]) {
                return new Hit.LinkClick(linkTargets.get(i));
            }
        }
        return new Hit.None();
    }

    // The panel origin recorded via {@link #recordPanelOrigin} lets
    // {@code hitTest} convert between panel-local coordinates and the
    // rects recorded during draw.
    private static int panelDrawX = 0, panelDrawY = 0;
    private static int getPanelX() { return panelDrawX; }
    private static int getPanelY() { return panelDrawY; }

    /** Records the panel's screen origin used by {@link #hitTest}. */
    public static void recordPanelOrigin(int x, int y) {
        // Must be called with the same x and y passed to draw. Otherwise every rect test in
        // hitTest is off by the difference.
        panelDrawX = x;
        panelDrawY = y;
    }
}
