package com.sylenix.correspondence.client.tab;

import com.sylenix.codex.chrome.content.ButtonRect;
import com.sylenix.codex.chrome.content.ContentRenderer;
import com.sylenix.codex.chrome.content.RenderContext;
import com.sylenix.codex.content.CodexDocument;
import com.sylenix.codex.registry.CodexDocumentRegistry;
import com.sylenix.correspondence.Letter;
import com.sylenix.correspondence.LetterRegistry;
import com.sylenix.correspondence.client.ClientCorrespondenceState;
import com.sylenix.quest.client.ClientQuestState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * The Mail tab's content. Two views, swapped via {@link #viewedLetter}:
 *
 * <ul>
 *   <li><b>List view</b> ({@code viewedLetter == null}) — chain tab strip
 *       + a column of {@link LetterRowWidget} rows. Title shows the unread
 *       count when there is any. Empty state shows a translatable empty-state line.</li>
 *   <li><b>Body view</b> ({@code viewedLetter != null}) — inlines a back arrow
 *       then renders the letter's Document page body via
 *       {@link ContentRenderer}. Returning to the list happens via the back
 *       arrow (button rect calls {@link #clearViewedLetter}).</li>
 * </ul>
 *
 * <h2>Storage scope</h2>
 *
 * <p>{@link #viewedLetter} is process-static; cleared by the back-arrow click
 * or when the viewed letter is no longer registered.</p>
 *
 * <h2>Tab strip semantics</h2>
 *
 * <p>Letters group by chain (Main / Side / Lore). Tabs with zero entries
 * dim to a muted color but stay clickable; if the selected tab is empty while
 * another tab has letters, the selection moves to the first non-empty tab.
 * The currently-selected tab is process-static.</p>
 */
public final class CorrespondenceTabContent {
    private CorrespondenceTabContent() {}

    private static final int PAD_X = 10;
    private static final int HEADER_PAD_Y = 8;

    /** Where the player is in the body view (null = list view). Process-static; cleared by the back-arrow. */
    @Nullable
    private static Identifier viewedLetter = null;

    /** Currently-selected chain tab; persists across opens. Defaults to Main. */
    private static Group selectedGroup = Group.MAIN;

    /** Switches to the body view for the given letter. */
    public static void setViewedLetter(Identifier letterId) {
        // Takes effect on the next render call; nothing else is reset here.
        viewedLetter = letterId;
    }

    /** Clears the body view; next render lands on the list. */
    public static void clearViewedLetter() {
        viewedLetter = null;
    }

    /**
     * Top-level renderer. Routes between list view and body view based on
     * {@link #viewedLetter}.
     *
     * @return total virtual-y consumed.
     */
    public static int render(RenderContext ctx) {
        // Because this state is static, a letter left open is still open the next time the tab
        // renders.
        if (viewedLetter != null) {
            return renderLetterBody(ctx, viewedLetter);
        }
        return renderList(ctx);
    }

    // ─── List view ───────────────────────────────────────────────────────────

    private static int renderList(RenderContext ctx) {
        int y = 0;
        int lineH = ctx.font.lineHeight;

        // ── Header — title + unread count, hairline rule underneath ──────────
        int screenY = ctx.screenY(y);
        int unread  = ClientCorrespondenceState.unreadCount();
        Component header = (unread > 0)
            ? Component.translatable("sylenix.correspondence.title_with_unread", unread)
            : Component.translatable("sylenix.correspondence.title");
        ctx.gfx.text(ctx.font, header, ctx.contentX + PAD_X, screenY, 0xFF1B1008, false);
        ctx.gfx.fill(ctx.contentX + PAD_X, screenY + lineH + 2,
                ctx.contentX + ctx.contentW - PAD_X, screenY + lineH + 3,
                0xFFD4C094);
        // Advances by one line plus HEADER_PAD_Y, leaving room for the rule drawn 2 pixels under
        // the header text.
        y += lineH + HEADER_PAD_Y;

        // ── Empty state ──────────────────────────────────────────────────────
        List<Identifier> letters = newestFirst(ClientCorrespondenceState.received());
        // With no letters at all, the tab strip is skipped and only the empty line is drawn.
        if (letters.isEmpty()) {
            int emptyY = ctx.screenY(y + lineH);
            Component empty = Component.translatable("sylenix.correspondence.empty");
            ctx.gfx.text(ctx.font, empty, ctx.contentX + PAD_X + 8, emptyY, 0xFF7A6648, false);
            y += lineH * 2 + HEADER_PAD_Y;
            return y;
        }

        // ── Group by chain ───────────────────────────────────────────────────
        Map<Group, List<Identifier>> grouped = groupByChain(letters);

        // Defensive: if the selected tab is empty, fall back to the first
        // tab that has any letters.
        if (isEmpty(grouped, selectedGroup)) {
            // Every letter lands in some group, so when letters exist this loop always finds one.
            // It runs on each render, so picking an empty tab lasts only until the next frame.
            for (Group g : Group.values()) {
                if (! isEmpty(grouped, g)) { selectedGroup = g; break; }
            }
        }

        // ── Tab strip ────────────────────────────────────────────────────────
        y += renderTabStrip(ctx, y, grouped);

        // ── Body for the selected tab ────────────────────────────────────────
        List<Identifier> bucket = grouped.getOrDefault(selectedGroup, List.of());
        if (bucket.isEmpty()) {
            int emptyY = ctx.screenY(y + lineH);
            Component empty = Component.translatable("sylenix.correspondence.empty_group");
            ctx.gfx.text(ctx.font, empty, ctx.contentX + PAD_X + 8, emptyY, 0xFF7A6648, false);
            return y + lineH * 2 + HEADER_PAD_Y;
        }
        for (Identifier letterId : bucket) {
            Letter letter = LetterRegistry.get(letterId).orElse(null);
            if (letter == null) continue;          // race: letter unregistered mid-session
            // Each row returns its own height, so rows stack without fixed spacing.
            y += LetterRowWidget.render(ctx, y, letter, ClientCorrespondenceState.isUnread(letterId));
        }
        // The returned value is the list's total virtual height.
        return y;
    }

    /**
     * Renders the Main/Side/Lore tab strip. The active tab gets a filled
     * background and dark text; inactive non-empty tabs use accent text;
     * empty tabs use a muted color so the player understands the tab is
     * "open" but with no content yet. Returns total y consumed.
     */
    private static int renderTabStrip(RenderContext ctx, int yOffset, Map<Group, List<Identifier>> grouped) {
        int lineH = ctx.font.lineHeight;
        int screenY = ctx.screenY(yOffset);
        int x = ctx.contentX + PAD_X;
        final int TAB_PAD_X = 6;
        final int TAB_PAD_Y = 2;
        final int TAB_GAP = 4;

        for (Group group : Group.values()) {
            Component label = Component.translatable(group.langKey);
            int labelW = ctx.font.width(label);
            // Tab width is the label plus 6 pixels on each side. For example, a 30-pixel label
            // gives a 42-pixel tab, followed by a 4-pixel gap.
            int tabW = labelW + TAB_PAD_X * 2;
            int tabH = lineH + TAB_PAD_Y * 2;
            boolean active = group == selectedGroup;
            boolean empty  = isEmpty(grouped, group);

            // Active tab: filled background.
            if (active) {
                ctx.gfx.fill(x, screenY, x + tabW, screenY + tabH, 0xFFD4C094);
            }
            // The active tab gets dark text on its fill, empty tabs get muted text, and all others
            // get accent text.
            int textColor = active ? 0xFF1B1008 : (empty ? 0xFF7A6648 : 0xFFB96A28);
            ctx.gfx.text(ctx.font, label, x + TAB_PAD_X, screenY + TAB_PAD_Y, textColor, false);

            // Click region — selects this tab.
            final Group target = group;
            // Click regions are rebuilt from this frame's layout, so they follow the current label
            // widths and positions.
            ctx.buttonRects.add(new ButtonRect(x, screenY, tabW, tabH, () -> selectedGroup = target));

            x += tabW + TAB_GAP;
        }

        // Hairline below the tab strip — visually separates tabs from body.
        int ruleY = screenY + lineH + TAB_PAD_Y * 2 + 1;
        ctx.gfx.fill(ctx.contentX + PAD_X, ruleY, ctx.contentX + ctx.contentW - PAD_X, ruleY + 1, 0xFFD4C094);

        // Strip height plus padding: with a 9-pixel line height this is 9 + 4 + 8 = 21, with the
        // rule sitting 14 pixels down.
        return lineH + TAB_PAD_Y * 2 + HEADER_PAD_Y;
    }

    /** True when {@code g} maps to an empty (or absent) bucket. */
    private static boolean isEmpty(Map<Group, List<Identifier>> grouped, Group g) {
        List<Identifier> b = grouped.get(g);
        return b == null || b.isEmpty();
    }

    // ─── Chain tabs ──────────────────────────────────────────────────────────

    /** Three-tab grouping by quest chain. */
    private enum Group {
        MAIN("sylenix.correspondence.group.main"),
        SIDE("sylenix.correspondence.group.side"),
        LORE("sylenix.correspondence.group.lore");

        final String langKey;

        Group(String langKey) { this.langKey = langKey; }
    }

    /**
     * Buckets letters by the chain of the quest registered under the letter's
     * id. Letters without such a quest fall to LORE; the rest land in MAIN
     * or SIDE depending on whether the chain is the main one.
     */
    private static Map<Group, List<Identifier>> groupByChain(List<Identifier> letters) {
        // The LinkedHashMap and per-bucket ArrayLists keep the input's newest-first order inside
        // each group. Tab order comes from Group.values(), not from the map.
        Map<Group, List<Identifier>> out = new LinkedHashMap<>();
        for (Identifier letterId : letters) {
            // The letter id is looked up as a quest id.
            Group g = ClientQuestState.quest(letterId)
                    .map(q -> q.chain().isMain() ? Group.MAIN : Group.SIDE)
                    .orElse(Group.LORE);
            out.computeIfAbsent(g, k -> new ArrayList<>()).add(letterId);
        }
        return out;
    }

    // ─── Body view ───────────────────────────────────────────────────────────

    /**
     * Renders the back arrow + the letter's Document page blocks. Called when
     * a letter row was clicked. Body-missing degrades to a muted line.
     */
    private static int renderLetterBody(RenderContext ctx, Identifier letterId) {
        Letter letter = LetterRegistry.get(letterId).orElse(null);
        if (letter == null) {
            // Letter vanished mid-session. Bounce back to the list.
            clearViewedLetter();
            // Clearing first means the list render does not route back here.
            return renderList(ctx);
        }

        int y = 0;
        int lineH = ctx.font.lineHeight;

        // ── Back arrow ───────────────────────────────────────────────────────
        int screenY = ctx.screenY(y);
        Component back = Component.translatable("sylenix.correspondence.back");
        ctx.gfx.text(ctx.font, back, ctx.contentX + PAD_X, screenY, 0xFFB96A28, false);
        int backW = ctx.font.width(back);
        // The back click region spans only the label width and one line height.
        ctx.buttonRects.add(new ButtonRect(
                ctx.contentX + PAD_X, screenY, backW, lineH,
                CorrespondenceTabContent::clearViewedLetter
        ));
        y += lineH + HEADER_PAD_Y;

        // Hairline rule below the back arrow.
        int ruleY = ctx.screenY(y);
        ctx.gfx.fill(ctx.contentX + PAD_X, ruleY, ctx.contentX + ctx.contentW - PAD_X, ruleY + 1, 0xFFD4C094);
        y += HEADER_PAD_Y;

        // ── Body blocks ──────────────────────────────────────────────────────
        CodexDocument doc = CodexDocumentRegistry.INSTANCE.get(letter.bodyPageId());
        // A missing body page shows an error line, but the back arrow above it still works.
        if (doc == null) {
            int errY = ctx.screenY(y);
            Component err = Component.literal("[Mail Error] Body page not found: " + letter.bodyPageId());
            ctx.gfx.text(ctx.font, err, ctx.contentX + PAD_X, errY, 0xFF7A6648, false);
            return y + lineH;
        }

        // Body blocks start below the rule, and the renderer's return value becomes this view's
        // total height.
        return ContentRenderer.render(ctx, doc.blocks(), y);
    }

    // ─── Misc helpers ────────────────────────────────────────────────────────

    /** Copy + reverse so we never mutate the underlying client cache. */
    private static List<Identifier> newestFirst(List<Identifier> received) {
        List<Identifier> out = new ArrayList<>(received);
        Collections.reverse(out);
        return out;
    }
}
