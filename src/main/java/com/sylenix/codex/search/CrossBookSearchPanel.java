package com.sylenix.codex.search;

import com.sylenix.codex.tab.Tab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Invocable overlay panel for multi-tab search. Self-contained — does not
 * implement {@code Renderable} or extend any vanilla widget. The caller
 * calls {@link #render}/{@link #keyPressed}/{@link #mouseClicked}/
 * {@link #mouseScrolled} during its own render/input dispatch when
 * {@link #visible}.
 *
 * <p>The panel owns an {@link EditBox} widget; the caller mounts it
 * through the consumer passed to {@link #open} and unmounts it through the
 * one passed to {@link #close}. {@link #open} does not add the widget to a
 * screen itself.
 *
 * <p>Two scope modes are supported: {@link Scope#TAB} (the active tab only)
 * and {@link Scope#JOURNAL} (every tab via {@link Searcher#findInJournal}).
 * Results are rendered grouped by a section header (top-level breadcrumb
 * segment), a page row (title + optional tab badge in journal mode), then
 * indented body-match snippets below.
 */
public final class CrossBookSearchPanel {

    public enum Scope {
        /** Search only the active tab. */
        TAB,
        /** Search every tab's pages. */
        JOURNAL
    }

    /** Height of the panel header (search box and scope toggle) above the result rows. */
    private static final int HEADER_H = 26;

    /** Pixel height of a section-divider label row. */
    private static final int ROW_SECTION_H = 14;

    /** Pixel height of a page row (title + optional tab badge). */
    private static final int ROW_PAGE_H = 14;

    /** Pixel height of a body-snippet row beneath a page. */
    private static final int ROW_SNIPPET_H = 12;

    /** Horizontal inset for snippet rows. */
    private static final int INDENT_SNIPPET = 28;

    /** Horizontal inset for page rows. */
    private static final int INDENT_PAGE = 14;

    /** Padding from panel edges. */
    private static final int PAD = 6;

    /** Width of the scope-toggle button. */
    private static final int TOGGLE_W = 78;

    /** Height of the scope-toggle button. */
    private static final int TOGGLE_H = 16;

    private final EditBox input;
    private final Font font;
    private final Consumer<Searcher.Match> onPick;

    private boolean visible = false;
    private List<Searcher.Match> rawResults = List.of();
    private List<Row> rows = List.of();
    private int selected = -1;
    private int scrollOffset = 0;
    private int x;
    private int y;
    private int width;
    private int maxVisibleRows = 16;
    private Scope scope = Scope.JOURNAL;
    private Tab tabScope = Tab.PAGES;

    // Current toggle bounds (in screen coords) — recomputed on every render.
    private int toggleX;
    private int toggleY;

    /**
     * @param font   the Minecraft font
     * @param onPick called when the user selects a result row (Enter key on
     *               selection, or mouse click). For {@link Scope#TAB} every
     *               match's tab equals the panel's current tab; for
     *               {@link Scope#JOURNAL} the tab varies.
     */
    public CrossBookSearchPanel(Font font, Consumer<Searcher.Match> onPick) {
        this.font = font;
        this.onPick = onPick;
        this.input = new EditBox(font, 0, 0, 220, 18,
                Component.translatable("sylenix.codex.search.panel.placeholder"));
        this.input.setMaxLength(64);
        // Every edit re-runs the search.
        this.input.setResponder(this::onQueryChanged);
    }

    public AbstractWidget widget() {
        return input;
    }

    /**
     * Update the panel's static geometry. Must be called once the screen's
     * content rect is known. Internally repositions the EditBox.
     */
    public void layout(int x, int y, int width, int maxVisibleRows) {
        this.x = x;
        this.y = y;
        this.width = width;
        // At least 4 rows are shown, whatever the caller asks for.
        this.maxVisibleRows = Math.max(4, maxVisibleRows);
        this.input.setX(x + PAD);
        this.input.setY(y + PAD);
        // The box gets what is left after both paddings, the toggle and a 6 px gap; a 300 px panel
        // gives 300 - 12 - 78 - 6 = 204 px.
        this.input.setWidth(width - PAD * 2 - TOGGLE_W - 6);
    }

    public boolean visible() {
        return visible;
    }

    public Scope scope() {
        return scope;
    }

    /**
     * Mount the panel in journal-wide mode.
     * {@code mount} is called only when the panel was not yet visible.
     */
    public void open(Consumer<net.minecraft.client.gui.components.AbstractWidget> mount) {
        open(Scope.JOURNAL, Tab.PAGES, mount);
    }

    /**
     * Opens (or refocuses) the panel with an explicit scope and the active tab.
     * When already visible the panel just flips its scope, refocuses and
     * re-runs the query.
     */
    public void open(Scope scope, Tab tab, Consumer<net.minecraft.client.gui.components.AbstractWidget> mount) {
        // Already mounted: mount is not called again, so the widget is never added twice. The new
        // scope takes effect by re-running the current query.
        if (visible) {
            this.scope = scope;
            this.tabScope = tab;
            input.setFocused(true);
            onQueryChanged(input.getValue());
            return;
        }
        this.scope = scope;
        this.tabScope = tab;
        this.visible = true;
        mount.accept(input);
        input.setFocused(true);
        // An empty query would only clear the rows, so the search runs only when text is left in
        // the EditBox from an earlier session; close does not clear it.
        if (!input.getValue().isEmpty()) onQueryChanged(input.getValue());
    }

    /** Unmount the panel. Safe to call repeatedly. */
    public void close(Consumer<net.minecraft.client.gui.components.AbstractWidget> unmount) {
        // The visible flag makes unmount run at most once per open.
        if (!visible) return;
        visible = false;
        input.setFocused(false);
        unmount.accept(input);
    }

    /**
     * Pre-fills the search query and re-runs the search so the panel shows
     * text already typed.
     *
     * @param query the seed query; {@code null} is ignored.
     */
    public void setQuery(String query) {
        if (query == null) return;
        input.setValue(query);
        onQueryChanged(query);
    }

    /** Expose the EditBox's current value. */
    public String currentQuery() {
        return input.getValue();
    }

    /**
     * Render the panel. No-op when not visible. The panel draws on top of
     * whatever the caller drew before it, so the caller should call this
     * method last inside its own render flow.
     */
    public void render(GuiGraphicsExtractor gfx) {
        if (!visible) return;
        int height = computeHeight();
        gfx.fill(x, y, x + width, y + height, 0xF0_151515);
        gfx.fill(x, y + height - 1, x + width, y + height, 0xFF_C8883E);

        // Scope toggle (top-right) — clickable; label reflects the current scope.
        // Cache its bounds so mouseClicked can hit-test without re-laying out.
        toggleX = x + width - PAD - TOGGLE_W;
        toggleY = y + PAD;
        boolean tabMode = scope == Scope.TAB;
        int toggleFill = tabMode ? 0x80_B96A28 : 0x80_405A45;
        Component toggleLabel = tabMode
                ? Component.translatable("sylenix.codex.search.scope.tab", tabScope.displayName())
                : Component.translatable("sylenix.codex.search.scope.journal");
        gfx.fill(toggleX, toggleY, toggleX + TOGGLE_W, toggleY + TOGGLE_H, toggleFill);
        gfx.fill(toggleX, toggleY, toggleX + TOGGLE_W, toggleY + 1, 0xFF_C8883E);
        gfx.fill(toggleX, toggleY + TOGGLE_H - 1, toggleX + TOGGLE_W, toggleY + TOGGLE_H, 0xFF_C8883E);
        gfx.fill(toggleX, toggleY, toggleX + 1, toggleY + TOGGLE_H, 0xFF_C8883E);
        gfx.fill(toggleX + TOGGLE_W - 1, toggleY, toggleX + TOGGLE_W, toggleY + TOGGLE_H, 0xFF_C8883E);
        int labelW = font.width(toggleLabel);
        // Centers the label, but never less than 2 px from the toggle's left edge; a 90 px label
        // gives (78 - 90) / 2 = -6, clamped to 2.
        int labelX = toggleX + Math.max(2, (TOGGLE_W - labelW) / 2);
        gfx.text(font, toggleLabel, labelX, toggleY + 4, 0xFF_F0C878, false);

        // Result rows starting under the search box.
        int rowsTop = y + HEADER_H;
        // Clamped at 0 so an offset past the end draws no rows.
        int visibleCount = Math.min(maxVisibleRows, Math.max(0, rows.size() - scrollOffset));
        int curY = rowsTop;
        for (int i = 0; i < visibleCount; i++) {
            int idx = scrollOffset + i;
            Row r = rows.get(idx);
            int rowH = r.height();
            if (idx == selected && r.selectable()) {
                gfx.fill(x + PAD, curY, x + width - PAD, curY + rowH, 0x40_FFD060);
            }
            renderRow(gfx, r, curY);
            curY += rowH;
        }

        // Only a non-empty query with no rows shows this line; computeHeight reserves 16 px for
        // it.
        if (rows.isEmpty() && !input.getValue().isEmpty()) {
            gfx.text(font, Component.translatable("sylenix.codex.search.crossbook.no_match"),
                    x + PAD + 4, rowsTop + 4, 0xFF_D8C394, false);
        }
    }

    private void renderRow(GuiGraphicsExtractor gfx, Row r, int rowY) {
        int textX = x + PAD + 4 + r.indent();
        switch (r.kind()) {
            case SECTION -> gfx.text(font, Component.literal(r.label()),
                    textX, rowY + 3, 0xFF_E0B670, false);
            case PAGE -> {
                gfx.text(font, Component.literal(r.label()),
                        textX, rowY + 3, 0xFF_C8883E, false);
                // Tab badge right of the page title (journal mode only).
                if (r.tabBadge() != null) {
                    // The 30 must equal badgeW in drawTabBadge so the badge ends 4 px inside the
                    // right padding.
                    drawTabBadge(gfx, r.tabBadge(),
                            x + width - PAD - 30 - 4, rowY + 1);
                }
            }
            case SNIPPET -> gfx.text(font, Component.literal(r.label()),
                    textX, rowY + 2, 0xFF_D8C394, false);
        }
    }

    private void drawTabBadge(GuiGraphicsExtractor gfx, Tab tab, int bx, int by) {
        int badgeW = 30;
        int badgeH = 11;
        // Both switches cover every Tab with no default, so a new Tab constant fails compilation
        // until both get a case.
        int fill = switch (tab) {
            case PAGES -> 0x80_B96A28;
            case RESEARCH_MAP -> 0x80_405A45;
            case CORRESPONDENCE -> 0x80_8F4E18;
            case HOME, QUESTS, SETTINGS -> 0x80_606060;
        };
        String label = switch (tab) {
            case PAGES -> "PAGES";
            case RESEARCH_MAP -> "MAP";
            case CORRESPONDENCE -> "MAIL";
            case HOME -> "HOME";
            case QUESTS -> "QUESTS";
            case SETTINGS -> "SETUP";
        };
        gfx.fill(bx, by, bx + badgeW, by + badgeH, fill);
        int labelW = font.width(label);
        gfx.text(font, Component.literal(label),
                bx + (badgeW - labelW) / 2, by + 2, 0xFF_F0C878, false);
    }

    // -- Input dispatch -----------------------------------------------------

    /**
     * Returns {@code true} when the panel consumed the event so the caller
     * does not also dispatch it upstream. Up/Down move the row selection;
     * Enter picks the selected result; Esc is left to the caller.
     */
    public boolean keyPressed(int keyCode, int modifiers) {
        if (!visible) return false;
        if (keyCode == 256) {
            // Esc — let the caller close the panel.
            return false;
        }
        // 264 and 265 are GLFW's Down and Up arrow key codes.
        if (keyCode == 264) {
            moveSelection(1);
            return true;
        }
        if (keyCode == 265) {
            moveSelection(-1);
            return true;
        }
        // 257 is GLFW's Enter. With no selection (-1) Enter is not consumed, so the caller may
        // handle it.
        if (keyCode == 257 && selected >= 0 && selected < rows.size()) {
            Row r = rows.get(selected);
            if (r.selectable() && r.match() != null) onPick.accept(r.match());
            return true;
        }
        return false;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || button != 0) return false;
        // Scope toggle hit-test: flip between TAB and JOURNAL on click.
        if (mouseX >= toggleX && mouseX < toggleX + TOGGLE_W
                && mouseY >= toggleY && mouseY < toggleY + TOGGLE_H) {
            // Only the scope flips; tabScope keeps the tab set by the last open, and the current
            // query re-runs under the new scope.
            scope = (scope == Scope.TAB) ? Scope.JOURNAL : Scope.TAB;
            onQueryChanged(input.getValue());
            return true;
        }
        // Hit-test rows; clicking a selectable row fires onPick.
        int rowsTop = y + HEADER_H;
        int curY = rowsTop;
        int visibleCount = Math.min(maxVisibleRows, Math.max(0, rows.size() - scrollOffset));
        for (int i = 0; i < visibleCount; i++) {
            int idx = scrollOffset + i;
            Row r = rows.get(idx);
            int rowH = r.height();
            if (mouseX >= x + PAD && mouseX < x + width - PAD
                    && mouseY >= curY && mouseY < curY + rowH) {
                if (r.selectable() && r.match() != null) {
                    onPick.accept(r.match());
                    return true;
                }
                // A section row picks nothing but the click still counts as consumed, so it does
                // not fall through to widgets beneath the panel.
                return isPointInside(mouseX, mouseY);
            }
            curY += rowH;
        }
        // Clicks on the header or blank panel area are consumed; clicks outside the panel return
        // false.
        return isPointInside(mouseX, mouseY);
    }

    public boolean isPointInside(double mouseX, double mouseY) {
        if (!visible) return false;
        int height = computeHeight();
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (!visible || !isPointInside(mouseX, mouseY)) return false;
        int maxOffset = Math.max(0, rows.size() - maxVisibleRows);
        // One row per wheel event whatever the delta's magnitude; a positive delta moves toward
        // the top. The clamp keeps the last rows filling the window.
        scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset - (int) Math.signum(delta)));
        return true;
    }

    private int computeHeight() {
        int rowsArea = 0;
        int visibleCount = Math.min(maxVisibleRows, Math.max(0, rows.size()));
        for (int i = 0; i < visibleCount; i++) {
            rowsArea += rows.get(scrollOffset + i).height();
        }
        // +16 placeholder when empty + search hint needs vertical space.
        if (rowsArea == 0 && !input.getValue().isEmpty()) rowsArea = 16;
        // Header, then rows area (at least 8 px), then 2 px. A section, page and snippet row give
        // 26 + 14 + 14 + 12 + 2 = 68; an empty query gives 26 + 8 + 2 = 36.
        return HEADER_H + Math.max(rowsArea, 8) + 2;
    }

    // -- Query handling + grouping -----------------------------------------

    private void onQueryChanged(String query) {
        // An empty query clears everything without calling Searcher, leaving only the header.
        if (query.isEmpty()) {
            rawResults = List.of();
            rows = List.of();
            selected = -1;
            scrollOffset = 0;
            return;
        }
        rawResults = (scope == Scope.TAB)
                ? Searcher.INSTANCE.findInTab(tabScope, query)
                : Searcher.INSTANCE.findInJournal(query);
        rebuildRows();
    }

    /**
     * Group raw matches into Row tuples keyed by top-level breadcrumb
     * section, then page, then body snippet. Page rows prefer the
     * title-row match as their anchor (heading > first body).
     */
    private void rebuildRows() {
        // Order-preserving two-level grouping: section → page → matches.
        LinkedHashMap<String, LinkedHashMap<String, PageBucket>> grouped = new LinkedHashMap<>();
        // Sections and pages keep the order in which Searcher first returned them. Later matches
        // of an earlier section are pulled back under its header, so row order can differ from
        // rawResults order.
        for (Searcher.Match m : rawResults) {
            String section = sectionOf(m.breadcrumb(), m.tab());
            // The key joins tab name and page id, so the same page id found under two tabs in
            // journal mode gets two separate page rows.
            String pageKey = m.tab().name() + ":" + m.pageId().toString();
            Map<String, PageBucket> pages = grouped.computeIfAbsent(section, s -> new LinkedHashMap<>());
            PageBucket bucket = pages.get(pageKey);
            if (bucket == null) {
                pages.put(pageKey, new PageBucket(m, new ArrayList<>()));
            } else {
                bucket.add(m);
            }
        }

        List<Row> built = new ArrayList<>();
        for (Map.Entry<String, LinkedHashMap<String, PageBucket>> sec : grouped.entrySet()) {
            built.add(Row.section(sec.getKey()));
            for (PageBucket bucket : sec.getValue().values()) {
                // Pick the title-row match (blockIndex == -1) when present,
                // otherwise the first body match.
                Searcher.Match anchor = bucket.titleOrFirst();
                // In TAB mode every match shares tabScope, so a badge would add nothing.
                Tab badge = (scope == Scope.JOURNAL) ? anchor.tab() : null;
                built.add(Row.page(anchor.pageTitle(), anchor, badge));
                // Body-match snippets in the order the bucket received them.
                for (Searcher.Match snippet : bucket.bodyMatches()) {
                    built.add(Row.snippet(snippet.snippet(), snippet));
                }
            }
        }
        rows = built;
        selected = -1;
        // Pre-select the first selectable row so Enter has a target.
        for (int i = 0; i < rows.size(); i++) {
            // Every section row is followed by at least one page row, so a non-empty row list
            // always gets a selection here.
            if (rows.get(i).selectable()) {
                selected = i;
                break;
            }
        }
        scrollOffset = 0;
    }

    /**
     * Top-level breadcrumb section segment: everything before the first
     * {@code " › "}. Falls back to the tab display name when there is no
     * breadcrumb.
     */
    private static String sectionOf(String breadcrumb, Tab tab) {
        if (breadcrumb == null || breadcrumb.isEmpty()) return tab.displayName();
        // A breadcrumb without the separator is its own section; "Alchemy › Tinctures" yields
        // "Alchemy".
        int sep = breadcrumb.indexOf(" › ");
        return sep < 0 ? breadcrumb : breadcrumb.substring(0, sep);
    }

    private void moveSelection(int delta) {
        if (rows.isEmpty()) return;
        int next = selected;
        // The loop is capped at rows.size() steps so it always ends, even if no row were
        // selectable; the selection is then left as it was.
        for (int safety = 0; safety < rows.size(); safety++) {
            // Adding rows.size() before the modulo keeps the dividend non-negative, since Java's %
            // keeps the dividend's sign. With 5 rows, selected 0 and delta -1 gives (0 - 1 + 5) %
            // 5 = 4, wrapping to the last row.
            next = (next + delta + rows.size()) % rows.size();
            if (rows.get(next).selectable()) {
                selected = next;
                break;
            }
        }
        // Scrolls just enough to keep the selection in the window; with 16 visible rows, selecting
        // row 20 sets the offset to 20 - 16 + 1 = 5.
        if (selected < scrollOffset) scrollOffset = selected;
        if (selected >= scrollOffset + maxVisibleRows) scrollOffset = selected - maxVisibleRows + 1;
    }

    // -- Internal types ----------------------------------------------------

    /** Render row kinds. */
    private enum RowKind { SECTION, PAGE, SNIPPET }

    /** Render row. {@code match} is {@code null} on SECTION rows. */
    private record Row(RowKind kind, String label, int indent, int height,
                       boolean selectable, Searcher.Match match, Tab tabBadge) {
        static Row section(String label) {
            // Section rows are never selectable and carry no match, which is why the pick paths
            // check both.
            return new Row(RowKind.SECTION, label, 0, ROW_SECTION_H, false, null, null);
        }
        static Row page(String label, Searcher.Match anchor, Tab tabBadge) {
            return new Row(RowKind.PAGE, label, INDENT_PAGE, ROW_PAGE_H, true, anchor, tabBadge);
        }
        static Row snippet(String label, Searcher.Match m) {
            return new Row(RowKind.SNIPPET, label, INDENT_SNIPPET, ROW_SNIPPET_H, true, m, null);
        }
    }

    /**
     * Aggregation bucket for one page's matches. Holds the best title
     * match anchor (preferring {@code blockIndex == -1}), then the
     * remaining body matches.
     */
    private static final class PageBucket {
        private Searcher.Match anchor;
        private final List<Searcher.Match> all;

        PageBucket(Searcher.Match first, List<Searcher.Match> all) {
            // A later title match replaces this anchor; otherwise the first
            // match anchors the page row.
            this.anchor = first;
            this.all = all;
            this.all.add(first);
        }

        /**
         * Once a title match anchors the page, later title matches go into the list and
         * bodyMatches drops them; only a body anchor is ever replaced.
         */
        void add(Searcher.Match m) {
            if (anchor.blockIndex() == -1) {
                // Already anchored on the title — append body matches.
                all.add(m);
            } else if (m.blockIndex() == -1) {
                // Late title match — promote it to the anchor.
                anchor = m;
            } else {
                all.add(m);
            }
        }

        Searcher.Match titleOrFirst() {
            return anchor;
        }

        /**
         * Matches are dropped by identity with the current anchor and by blockIndex, so title
         * matches never become snippets. A body match that anchored the page before a title was
         * promoted stays in the list and shows as a snippet.
         */
        List<Searcher.Match> bodyMatches() {
            List<Searcher.Match> body = new ArrayList<>();
            for (Searcher.Match m : all) {
                if (m == anchor) continue;
                if (m.blockIndex() < 0) continue;
                body.add(m);
            }
            return body;
        }
    }
}
