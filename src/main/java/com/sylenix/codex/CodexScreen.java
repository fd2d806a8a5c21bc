package com.sylenix.codex;

import com.sylenix.codex.chrome.BookFrameRenderer;
import com.sylenix.codex.chrome.FooterRenderer;
import com.sylenix.codex.chrome.InkScrollRenderer;
import com.sylenix.codex.chrome.SidebarRenderer;
import com.sylenix.codex.chrome.TabStripRenderer;
import com.sylenix.codex.chrome.content.ButtonRect;
import com.sylenix.codex.chrome.content.ClickableLinkRect;
import com.sylenix.codex.chrome.content.ContentRenderer;
import com.sylenix.codex.chrome.content.RenderContext;
import com.sylenix.codex.client.ClientCodexState;
import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.CodexDocument;
import com.sylenix.codex.content.HeadingBlock;
import com.sylenix.codex.content.ParagraphBlock;
import com.sylenix.codex.content.Text;
import com.sylenix.codex.content.parser.PageFrontMatter;
import com.sylenix.codex.registry.CodexDocumentRegistry;
import com.sylenix.codex.registry.PageTreeNode;
import com.sylenix.codex.search.CrossBookSearchPanel;
import com.sylenix.codex.search.Highlighter;
import com.sylenix.codex.search.Searcher;
import com.sylenix.codex.tab.Tab;
import com.sylenix.codex.tab.research.ResearchMapTabContent;
import com.sylenix.correspondence.client.tab.CorrespondenceTabContent;
import com.sylenix.quest.client.home.CurrentQuestCard;
import com.sylenix.quest.client.home.HudToggleWidget;
import com.sylenix.quest.client.home.RecentUnlocks;
import com.sylenix.quest.client.home.TipsCarouselWidget;
import com.sylenix.quest.client.home.WelcomeBanner;
import com.sylenix.quest.client.quests.QuestsTabContent;
import com.sylenix.research.client.ClientResearchState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

/**
 * Root Codex screen: cover + spine + paper + parchment + chrome.
 *
 * <p>{@link #extractRenderState(GuiGraphicsExtractor, int, int, float)} orchestrates the layer order
 * for one frame:
 *
 * <ol>
 *   <li>{@link BookFrameRenderer#drawCoverAndSpine}
 *   <li>{@link SidebarRenderer#draw} — left rail (Pages tab only).
 *   <li>{@link BookFrameRenderer#drawNavButtons} + search button + active tab's content.
 *   <li>{@link InkScrollRenderer#draw}
 *   <li>{@link TabStripRenderer#draw}
 *   <li>{@link FooterRenderer#draw} with breadcrumbs from {@link #buildCrumbs(Tab)} and {@code pct}.
 *   <li>Search panel, then {@code super.extractRenderState} for child widgets.
 * </ol>
 *
 * <p>Sidebar clicks navigate; link and button rects produced by the content render are collected
 * in {@link #currentLinkRects}/{@link #currentButtonRects} so a single click handler picks them up.
 */
public final class CodexScreen extends Screen {

    private BookFrameRenderer.Bounds bounds;

    /** Per-frame populated; cleared at the start of each render. */
    private final List<ClickableLinkRect> currentLinkRects = new ArrayList<>();
    /**
     * Per-frame populated by the chrome and the active tab's render. Walked in mouseClicked BEFORE
     * link rects so buttons win stacking precedence over inline links.
     */
    private final List<ButtonRect> currentButtonRects = new ArrayList<>();

    /** Sidebar tree; rebuilt when the research revision changes. */
    private List<PageTreeNode> sidebarTree = List.of();

    /** Last frame's total layout height — used for clamping scroll. Per active tab. */
    private int lastTotalHeight = 0;
    /** Last frame's viewport height. */
    private int lastViewportHeight = 0;
    /** Last frame's sidebar total height and viewport — for wheel-scroll routing. */
    private int lastSidebarTotalHeight = 0;
    private int lastSidebarViewportHeight = 0;
    private int lastSidebarBottomY = 0;

    /** Search panel. Created in {@link #init()}. */
    private CrossBookSearchPanel searchPanel;
    /** Last in-page query — survives panel close (Highlighter persists). */
    private String lastSearchQuery = "";
    /** Current in-page match list — populated from {@link Searcher#findInPage}. */
    private List<Searcher.Match> inPageMatches = List.of();
    /** Index into {@link #inPageMatches} of the active match; -1 = none. */
    private int inPageMatchIndex = -1;
    /** Y coord of each block in the LAST frame's content render. Used for scrollTo. */
    private final List<Integer> lastBlockYPositions = new ArrayList<>();
    /** When non-negative, applied after the next render has laid out its blocks. */
    private int pendingScrollToBlock = -1;

    /** Last research state revision — refreshed when ClientResearchState changes. */
    private long lastResearchRevision = -1L;

    public CodexScreen() {
        super(Component.literal("Sylenix Codex"));
    }

    @Override
    protected void init() {
        super.init();
        // init runs again when the window is resized, so bounds and the search panel layout are
        // recomputed for the new size.
        this.bounds = BookFrameRenderer.Bounds.compute(this.width, this.height);
        // Load pages so the Pages-tab sidebar has content.
        CodexDocumentRegistry.INSTANCE.rescanFromClient();
        this.sidebarTree = CodexDocumentRegistry.INSTANCE.buildTree();
        // Mark current research revision so we don't double-rebuild on first frame.
        this.lastResearchRevision = com.sylenix.research.client.ClientResearchState.INSTANCE.revision();
        // Seed CodexNavState from any pushed sync state if not already restored.
        if (!CodexNavState.INSTANCE.isRestored() && ClientCodexState.isLoaded()) {
            CodexNavState.INSTANCE.restoreFromSync(ClientCodexState.get());
        }
        // Search panel: anchored below the tab strip; sized to fit the visible paper area.
        this.searchPanel = new CrossBookSearchPanel(this.font, this::navigateToMatch);
        // The 22 px offset matches the tab-strip offset used for contentTop in extractRenderState,
        // plus a 4 px gap.
        final int panelTop = bounds.paperY() + 22 + 4;
        final int panelLeft = bounds.paperX() + 8;
        final int panelW = bounds.paperW() - 16;
        // The 14 px offset matches the footer offset used for contentBot, less a 4 px margin.
        final int paperBottom = bounds.paperY() + bounds.paperH() - 14 - 4;
        final int rowsArea = paperBottom - panelTop - 26;
        // Each result row takes 9 + 3 = 12 px, and at least 4 rows are kept on small windows.
        // Example: paperH 300 gives 256 - 26 = 230 px of rows area, which is 19 rows.
        final int maxRows = Math.max(4, rowsArea / (9 + 3));
        searchPanel.layout(panelLeft, panelTop, panelW, maxRows);
    }

    @Override
    public boolean isPauseScreen() {
        return false; // game remains running
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Re-resolve research overlay if revision changed (cheap when research unchanged).
        long curRev = com.sylenix.research.client.ClientResearchState.INSTANCE.revision();
        // Rebuilding the tree and dropping the search cache together keeps the sidebar and search
        // results in step with research changes.
        if (curRev != lastResearchRevision) {
            this.sidebarTree = CodexDocumentRegistry.INSTANCE.buildTree();
            Searcher.INSTANCE.invalidate();
            lastResearchRevision = curRev;
        }
        // (1) super.extractRenderState is called at the END so child widgets render on top of
        //     the book chrome.
        // (2) Cover + spine
        BookFrameRenderer.drawCoverAndSpine(gfx, this.font, this.bounds);

        // (3) Sidebar (Pages tab) OR full-bleed paper content area.
        final Tab activeTab = CodexNavState.INSTANCE.activeTab();
        final int contentTop = bounds.paperY() + 22;
        final int contentBot = bounds.paperY() + bounds.paperH() - 14;
        final int contentH = contentBot - contentTop;
        final boolean showSidebar = activeTab == Tab.PAGES;
        // The 160 px sidebar width must match the wheel-routing area in mouseScrolled.
        final int contentLeft = bounds.paperX() + (showSidebar ? 160 : 0);
        final int contentRight = bounds.paperX() + bounds.paperW();
        final int contentX = contentLeft + 16;
        // Layout: text | gap (6 px) | scroll track (4 px) | inset (16 px)
        final int scrollTrackW = 4;
        final int gapToScrollbar = 6; // text right at this+viewportW → 6 px before scrollbar track
        final int rightInset = 16;
        // Example: paperW 400 without the sidebar gives 400 - 16 - 16 - 4 - 6 = 358 px of text
        // width. With the 160 px sidebar it gives 198 px.
        final int contentW = (contentRight - contentX - rightInset - scrollTrackW - gapToScrollbar);

        // Sidebar overlay first — drawn before content so the divider sits between them.
        if (showSidebar) {
            int sidebarScroll = CodexNavState.INSTANCE.sidebarScroll();
            final int sidebarRowsTop = com.sylenix.codex.chrome.SidebarRenderer.rowsTopY(contentTop);
            final int sidebarViewportH = Math.max(0, contentBot - sidebarRowsTop);
            final int sidebarTotalH = com.sylenix.codex.chrome.SidebarRenderer.draw(gfx, this.font,
                    bounds, contentTop, contentBot, sidebarTree, CodexNavState.INSTANCE.currentPageId(),
                    sidebarScroll);
            // Clamp scroll to [0, totalH - viewportH] if the user had over-scrolled
            // (e.g. resize, or chevron-collapse shrink).
            final int sidebarMaxScroll = Math.max(0, sidebarTotalH - sidebarViewportH);
            // The sidebar was already drawn with the unclamped value this frame, so the clamped
            // scroll shows from the next frame.
            if (sidebarScroll > sidebarMaxScroll) {
                CodexNavState.INSTANCE.setSidebarScroll(sidebarMaxScroll);
            }
            lastSidebarTotalHeight = sidebarTotalH;
            lastSidebarViewportHeight = sidebarViewportH;
            lastSidebarBottomY = contentBot;
        } else {
            // With the bottom Y at 0, the sidebar routing test in mouseScrolled (mouseY <
            // lastSidebarBottomY) cannot pass for an on-screen cursor on any tab but Pages.
            lastSidebarTotalHeight = 0;
            lastSidebarViewportHeight = 0;
            lastSidebarBottomY = 0;
        }

        // (3) Reset rect collections AFTER the early sidebar render so we can clear safely.
        currentLinkRects.clear();
        currentButtonRects.clear();

        // (4) Nav button row (paper top) + search punch-out button (right of nav buttons).
        BookFrameRenderer.drawNavButtons(gfx, this.font, this.bounds,
                CodexNavState.INSTANCE.canGoBack(), CodexNavState.INSTANCE.canGoForward(),
                this::goBack, this::goForward, currentButtonRects::add);
        BookFrameRenderer.drawSearchButton(gfx, this.font, this.bounds,
                this::openSearchFromButton, currentButtonRects::add);

        // (5) Hand off to the active-tab body.
        int scroll = CodexNavState.INSTANCE.scrollFor(activeTab);
        final int viewportTopY = contentTop + 8;
        final int viewportH = contentH - 16;
        lastViewportHeight = viewportH;
        final boolean research = activeTab == Tab.RESEARCH_MAP;
        // Enable scissor on the viewport region so content outside is hard-clipped — this is what
        // makes scrolling look right. RESEARCH_MAP handles its own clipping internally; we don't
        // wrap it here.
        if (!research) {
            // The clip reaches 4 px past the text column on each side. Anything outside it,
            // including rows scrolled above or below the viewport, is not shown.
            gfx.enableScissor(contentX - 4, viewportTopY, contentX + contentW + 4, viewportTopY + viewportH);
        }

        RenderContext ctx = new RenderContext(gfx, this.font,
                this.bounds,
                contentX, viewportTopY,
                contentW, viewportH,
                scroll,
                currentLinkRects, currentButtonRects,
                mouseX, mouseY,
                activeTab == Tab.PAGES ? CodexNavState.INSTANCE.currentPageId() : null);

        // The returned height drives scroll clamping, the scroll thumb and the footer percentage.
        int totalH = renderTabContent(ctx, activeTab);

        if (!research) {
            gfx.disableScissor();
        }

        // Capture block Y positions for navigateToMatch / scrollTo, and apply pending one-shot
        // scroll if set (applied at end of frame so the next frame reflects it).
        lastBlockYPositions.clear();
        lastBlockYPositions.addAll(ctx.blockYPositions);
        // This runs after the content was already drawn with the old scroll, so the jump shows
        // next frame. An index past this frame's block list stays pending until a render lays out
        // that many blocks.
        if (pendingScrollToBlock >= 0 && pendingScrollToBlock < lastBlockYPositions.size()) {
            int targetY = lastBlockYPositions.get(pendingScrollToBlock);
            // Puts the block a third of the way down the viewport, floored at 0 for blocks near
            // the top. Example: targetY 300 with viewportH 240 gives 300 - 80 = 220.
            int center = Math.max(0, targetY - viewportH / 3);
            CodexNavState.INSTANCE.setScroll(activeTab, center);
            pendingScrollToBlock = -1;
        }

        // (6) Cache total height for mouseScrolled clamping. Clamp the stored scroll if content
        //     shrank, preventing stuck scroll.
        lastTotalHeight = totalH;
        final int maxScroll = Math.max(0, totalH - viewportH);
        // Both the stored scroll and the local copy are updated, so the thumb and the percentage
        // below use the clamped value.
        if (scroll > maxScroll) {
            CodexNavState.INSTANCE.setScroll(activeTab, maxScroll);
            scroll = maxScroll;
        }

        // (7) Inked scroll thumb, just inside the parchment's right edge.
        int trackX = contentRight - scrollTrackW - 8;
        InkScrollRenderer.draw(gfx, trackX, viewportTopY, viewportH, totalH, scroll);

        // (8) Tab strip — top of paper.
        TabStripRenderer.draw(gfx, this.font, this.bounds, activeTab);

        // (9) Footer — bottom of paper. pct = scroll position as a 0..100 percentage.
        int pct = totalH <= viewportH ? 0 : (int) ((long) scroll * 100L / (long) maxScroll);
        java.util.List<String> crumbs = buildCrumbs(activeTab);
        FooterRenderer.draw(gfx, this.font, this.bounds, crumbs, pct);

        // (10) Search panel overlays everything in the paper area. Drawn after the footer so it
        //      sits on top of the page rather than below it.
        if (searchPanel != null) {
            searchPanel.render(gfx);
        }

        // Drive vanilla widget rendering (renders our addRenderableWidget children — e.g. the
        // search panel's widgets). Drawn last so children sit on paper.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);

    }

    private int renderTabContent(RenderContext ctx, Tab tab) {
        // The switch expression must cover every Tab constant, so a new tab will not compile until
        // it has a render method here.
        return switch (tab) {
            case HOME -> renderHomeTab(ctx);
            case PAGES -> renderPagesTab(ctx);
            case QUESTS -> renderQuestsTab(ctx);
            case RESEARCH_MAP -> renderResearchMapTab(ctx);
            case CORRESPONDENCE -> renderCorrespondenceTab(ctx);
            case SETTINGS -> renderSettingsTab(ctx);
        };
    }

    /** Research Map tab — orchestrated by {@link ResearchMapTabContent}. */
    private int renderResearchMapTab(RenderContext ctx) {
        return com.sylenix.codex.tab.research.ResearchMapTabContent.render(ctx);
    }

    /** Correspondence tab via {@link CorrespondenceTabContent}. */
    private int renderCorrespondenceTab(RenderContext ctx) {
        return com.sylenix.correspondence.client.tab.CorrespondenceTabContent.render(ctx);
    }

    /** Home tab — Welcome Banner + Current Quest + Recent Unlocks + Tip + HUD toggle. */
    private int renderHomeTab(RenderContext ctx) {
        // Each section returns the height it used. The running sum is both the next section's y
        // offset and the tab's total height.
        int y = 0;
        y += com.sylenix.quest.client.home.WelcomeBanner.render(ctx, y);
        y += com.sylenix.quest.client.home.CurrentQuestCard.render(ctx, y);
        y += com.sylenix.quest.client.home.RecentUnlocks.render(ctx, y);
        y += com.sylenix.quest.client.home.TipsCarouselWidget.INSTANCE.render(ctx, y);
        y += com.sylenix.quest.client.home.HudToggleWidget.render(ctx, y);
        return y;
    }

    /**
     * Pages tab — sidebar (rendered earlier) + this. CodexNavState.currentPageId drives which
     * document we render. With no page selected, a hint placeholder is shown; an unknown page
     * shows an error paragraph.
     */
    private int renderPagesTab(RenderContext ctx) {
        final Identifier currentId = CodexNavState.INSTANCE.currentPageId();
        if (currentId == null) {
            final java.util.List<CodexBlock> blocks = java.util.List.of(
                    new HeadingBlock(1, java.util.List.of(new Text("Pages"))),
                    new ParagraphBlock(java.util.List.of(
                            new Text("Pick a topic from the Table of Contents on the left."))));
            return ContentRenderer.render(ctx, blocks);
        }
        final CodexDocument doc = CodexDocumentRegistry.INSTANCE.get(currentId);
        if (doc == null) {
            final java.util.List<CodexBlock> blocks = java.util.List.of(
                    new ParagraphBlock(java.util.List.of(new Text("[Codex Error] Page not found: "),
                            new Text(currentId.toString()))));
            return ContentRenderer.render(ctx, blocks);
        }
        return ContentRenderer.render(ctx, doc.blocks());
    }

    /** Quests tab via {@link QuestsTabContent}. */
    private int renderQuestsTab(RenderContext ctx) {
        return com.sylenix.quest.client.quests.QuestsTabContent.render(ctx, 0);
    }

    /** Settings tab — houses the HUD toggle. */
    private int renderSettingsTab(RenderContext ctx) {
        return com.sylenix.quest.client.home.HudToggleWidget.render(ctx, 0);
    }

    /**
     * Footer breadcrumbs. Pages tab adds the current page's title (or its path when untitled).
     */
    private java.util.List<String> buildCrumbs(Tab tab) {
        if (tab == Tab.PAGES) {
            final Identifier id = CodexNavState.INSTANCE.currentPageId();
            if (id != null) {
                com.sylenix.codex.content.parser.PageFrontMatter fm =
                        com.sylenix.codex.registry.CodexDocumentRegistry.INSTANCE.frontMatterFor(id);
                String label = fm != null && fm.title() != null ? fm.title() : id.getPath();
                return java.util.List.of("Codex", "Pages", label);
            }
            return java.util.List.of("Codex", "Pages");
        }
        return java.util.List.of("Codex", tab.displayName());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Search panel gets clicks first while open.
        if (searchPanel != null && searchPanel.visible()) {
            // An open panel gets every mouse button first; only clicks it does not consume fall
            // through.
            if (searchPanel.mouseClicked(event.x(), event.y(), event.button())) return true;
        }
        // Only the left button reaches the chrome and content. bounds is null until init has run.
        if (event.button() != 0 || bounds == null) {
            return super.mouseClicked(event, doubleClick);
        }
        final int mx = (int) event.x();
        final int my = (int) event.y();

        // 1) Tab strip — click on a tab name activates it.
        java.util.Optional<Tab> tabHit = TabStripRenderer.hitTest(this.font, this.bounds, mx, my);
        if (tabHit.isPresent()) {
            // History is pushed before switching, so goBack returns to the previous tab. This
            // happens even when the clicked tab is already active.
            CodexNavState.INSTANCE.pushHistoryFromCurrent();
            CodexNavState.INSTANCE.setActiveTab(tabHit.get());
            return true;
        }

        // 2) Sidebar (Pages tab only) — chevron toggle vs row click.
        if (CodexNavState.INSTANCE.activeTab() == Tab.PAGES) {
            // This must match contentTop in extractRenderState so that hit rows line up with drawn
            // rows.
            int contentTop = bounds.paperY() + 22;
            com.sylenix.codex.chrome.SidebarRenderer.HitResult sideHit =
                    SidebarRenderer.hitTest(bounds, contentTop, sidebarTree, mx, my,
                            CodexNavState.INSTANCE.sidebarScroll());
            // A chevron hit only toggles expansion; a row hit navigates.
            if (sideHit instanceof com.sylenix.codex.chrome.SidebarRenderer.HitResult.Chevron c) {
                CodexNavState.INSTANCE.toggleExpanded(c.pageId());
                return true;
            }
            if (sideHit instanceof com.sylenix.codex.chrome.SidebarRenderer.HitResult.Row r) {
                navigateTo(r.pageId());
                return true;
            }
        }

        // 2b) Research Map tab — consumes its own clicks.
        if (CodexNavState.INSTANCE.activeTab() == Tab.RESEARCH_MAP
                && com.sylenix.codex.tab.research.ResearchMapTabContent.mouseClicked(mx, my, event.button())) {
            return true;
        }

        // 3) Nav buttons + active-tab content hit-rects. Buttons first (they win stacking).
        for (ButtonRect r : currentButtonRects) {
            if (r.contains(mx, my)) {
                r.action().run();
                return true;
            }
        }
        for (ClickableLinkRect r : currentLinkRects) {
            if (r.contains(mx, my)) {
                navigateTo(r.targetPageId());
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (CodexNavState.INSTANCE.activeTab() == Tab.RESEARCH_MAP
                && com.sylenix.codex.tab.research.ResearchMapTabContent.mouseReleased(event.button())) {
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (CodexNavState.INSTANCE.activeTab() == Tab.RESEARCH_MAP
                && com.sylenix.codex.tab.research.ResearchMapTabContent.mouseDragged(
                        (int) event.x(), (int) event.y(), deltaX, deltaY)) {
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    /** Push the current state to history, navigate to {@code pageId}, expand ancestors. */
    private void navigateTo(Identifier pageId) {
        CodexNavState.INSTANCE.pushHistoryFromCurrent();
        CodexNavState.INSTANCE.setActiveTab(Tab.PAGES);
        CodexNavState.INSTANCE.setCurrentPageId(pageId);
        // A link always opens the page at the top.
        CodexNavState.INSTANCE.setScroll(Tab.PAGES, 0);
        // Expand ancestors so the row is visible in the sidebar.
        com.sylenix.codex.content.parser.PageFrontMatter fm =
                CodexDocumentRegistry.INSTANCE.frontMatterFor(pageId);
        // The walk ends only at a page with no parent or no front matter, so the parent chain must
        // not loop back on itself. Only ancestors are expanded, not the page itself.
        while (fm != null && fm.parent() != null) {
            CodexNavState.INSTANCE.setExpanded(fm.parent(), true);
            fm = CodexDocumentRegistry.INSTANCE.frontMatterFor(fm.parent());
        }
    }

    /** Pop back to the previous history entry. No-op if there is none. */
    public void goBack() {
        // popBack returns null when there is no earlier entry.
        HistoryEntry entry = CodexNavState.INSTANCE.popBack();
        if (entry == null) return;
        applyHistoryEntry(entry);
    }

    /** Toggle the search panel from a header button click. Anchors to the active tab. */
    private void openSearchFromButton() {
        if (searchPanel == null) return;
        if (searchPanel.visible()) {
            // The button toggles: a second click closes the panel and removes its widgets.
            searchPanel.close(this::removeWidget);
            return;
        }
        searchPanel.open(CrossBookSearchPanel.Scope.TAB, CodexNavState.INSTANCE.activeTab(),
                this::addRenderableWidget);
        // Focus moves to the panel's widget so typed keys reach it.
        this.setFocused(searchPanel.widget());
    }

    /** Pop forward. Symmetric to {@link #goBack()}. */
    public void goForward() {
        HistoryEntry entry = CodexNavState.INSTANCE.popForward();
        if (entry == null) return;
        applyHistoryEntry(entry);
    }

    /**
     * Apply a {@link HistoryEntry} — sets active tab, page, and scroll, and re-applies in-page
     * highlights for the last search query.
     */
    private void applyHistoryEntry(HistoryEntry entry) {
        CodexNavState.INSTANCE.setActiveTab(entry.tab());
        CodexNavState.INSTANCE.setCurrentPageId(entry.pageId());
        CodexNavState.INSTANCE.setScroll(entry.tab(), entry.scrollY());
        // With no remembered query or no page, highlights from before are left as they are.
        if (!lastSearchQuery.isEmpty() && entry.pageId() != null) {
            populateInPageHighlights(entry.pageId(), lastSearchQuery);
        }
    }

    /**
     * Search-result click handler — push history, activate the destination tab, navigate, and
     * populate in-page highlights when the destination is a Pages page.
     */
    private void navigateToMatch(Searcher.Match match) {
        if (match == null) return;
        // The query is read here because the panel is closed at the end of this method.
        lastSearchQuery = searchPanel != null ? searchPanel.currentQuery() : "";
        switch (match.tab()) {
            case PAGES -> {
                CodexNavState.INSTANCE.pushHistoryFromCurrent();
                CodexNavState.INSTANCE.setActiveTab(Tab.PAGES);
                CodexNavState.INSTANCE.setCurrentPageId(match.pageId());
                // Expand ancestors so the row is visible in the sidebar.
                com.sylenix.codex.content.parser.PageFrontMatter fm =
                        CodexDocumentRegistry.INSTANCE.frontMatterFor(match.pageId());
                while (fm != null && fm.parent() != null) {
                    CodexNavState.INSTANCE.setExpanded(fm.parent(), true);
                    fm = CodexDocumentRegistry.INSTANCE.frontMatterFor(fm.parent());
                }
                // The last render's block positions belong to the previous view, so they are
                // dropped and scrollTo defers to the next render.
                lastBlockYPositions.clear();
                if (match.blockIndex() >= 0) scrollTo(match.blockIndex());
                populateInPageHighlights(match.pageId(), lastSearchQuery);
            }
            case RESEARCH_MAP -> {
                CodexNavState.INSTANCE.pushHistoryFromCurrent();
                CodexNavState.INSTANCE.setActiveTab(Tab.RESEARCH_MAP);
                com.sylenix.codex.tab.research.ResearchMapTabContent.requestCenterOn(
                        match.pageId(), 2);
            }
            default -> { /* other tabs: nothing to navigate to */ }
        }
        // The panel closes for every match, including tabs with nothing to navigate to.
        if (searchPanel != null) searchPanel.close(this::removeWidget);
    }

    /** Compute in-page matches for {@code pageId}/{@code query} and push to Highlighter. */
    private void populateInPageHighlights(Identifier pageId, String query) {
        // A null page or an empty query clears the highlighter and match state instead of
        // searching.
        if (pageId == null || query == null || query.isEmpty()) {
            inPageMatches = List.of();
            inPageMatchIndex = -1;
            Highlighter.ACTIVE.clear();
            return;
        }
        inPageMatches = Searcher.INSTANCE.findInPage(pageId, query);
        // The first match becomes active whenever there are any.
        inPageMatchIndex = inPageMatches.isEmpty() ? -1 : 0;
        Highlighter.ACTIVE.setMatches(pageId, inPageMatches, inPageMatchIndex);
    }

    /** Move active in-page match by {@code direction} (+1 / -1) and scroll into view. */
    private void cycleInPageMatch(int direction) {
        if (inPageMatches.isEmpty()) return;
        // Adding the size before the modulo keeps the index non-negative, since Java's % keeps the
        // sign of the left operand. Example: 3 matches, index 0, direction -1 gives (0 - 1 + 3) %
        // 3 = 2, which wraps to the last match.
        inPageMatchIndex = (inPageMatchIndex + direction + inPageMatches.size()) % inPageMatches.size();
        Identifier pageId = CodexNavState.INSTANCE.currentPageId();
        // The index has already advanced even when no page is current.
        if (pageId == null) return;
        Highlighter.ACTIVE.setMatches(pageId, inPageMatches, inPageMatchIndex);
        Searcher.Match m = inPageMatches.get(inPageMatchIndex);
        if (m.blockIndex() >= 0) scrollTo(m.blockIndex());
    }

    /**
     * Set the active-tab scroll so the given block index sits about a third down the viewport.
     * The block's Y is read from {@link #lastBlockYPositions}; if unknown, the scroll is deferred
     * to the next render.
     */
    public void scrollTo(int blockIndex) {
        // A negative index means the match has no block, so there is nothing to scroll to.
        if (blockIndex < 0) return;
        if (lastBlockYPositions.isEmpty() || blockIndex >= lastBlockYPositions.size()) {
            // Block hasn't been rendered yet (off-screen / first frame). Defer to next frame.
            pendingScrollToBlock = blockIndex;
            return;
        }
        int targetY = lastBlockYPositions.get(blockIndex);
        // This uses the same third-of-viewport rule as the pending path in extractRenderState,
        // with the last frame's viewport height.
        int center = Math.max(0, targetY - lastViewportHeight / 3);
        CodexNavState.INSTANCE.setScroll(CodexNavState.INSTANCE.activeTab(), center);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return super.charTyped(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Search panel overlay scrolls first when visible.
        if (searchPanel != null && searchPanel.visible()) {
            if (searchPanel.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        }
        // Research Map tab handles its own wheel input.
        if (CodexNavState.INSTANCE.activeTab() == Tab.RESEARCH_MAP
                && com.sylenix.codex.tab.research.ResearchMapTabContent.mouseScrolled(
                        (int) mouseX, (int) mouseY, scrollY)) {
            return true;
        }
        // Convert wheel notch (positive scrollY = up) into a px delta, 12 px per notch.
        int delta = (int) (-scrollY * 12.0);
        Tab tab = CodexNavState.INSTANCE.activeTab();
        // Sidebar wheel-scroll routes to the sidebar when the cursor is over it on the Pages tab.
        if (tab == Tab.PAGES && bounds != null
                && mouseX >= bounds.paperX() && mouseX < bounds.paperX() + 160
                && mouseY >= bounds.paperY() + 22
                && mouseY < lastSidebarBottomY) {
            int curS = CodexNavState.INSTANCE.sidebarScroll();
            int maxS = Math.max(0, lastSidebarTotalHeight - lastSidebarViewportHeight);
            CodexNavState.INSTANCE.setSidebarScroll(Math.max(0, Math.min(maxS, curS + delta)));
            return true;
        }
        int cur = CodexNavState.INSTANCE.scrollFor(tab);
        int max = Math.max(0, lastTotalHeight - lastViewportHeight);
        // The scroll is clamped to [0, max] using the last frame's heights. The method returns
        // true even when nothing moves, so the wheel never reaches super.
        CodexNavState.INSTANCE.setScroll(tab, Math.max(0, Math.min(max, cur + delta)));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // key is a GLFW key code; modifiers is the GLFW modifier bitmask.
        int key = event.key();
        int modifiers = event.modifiers();
        // modifiers is a bitmask, so Ctrl+Shift sets both flags.
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;

        // Ctrl+F opens whole-tab search; Ctrl+Shift+F opens journal search. Consume the keypress
        // even when the panel is already open.
        if (ctrl && key == GLFW.GLFW_KEY_F) {
            if (searchPanel != null) {
                CrossBookSearchPanel.Scope scope = shift ? CrossBookSearchPanel.Scope.JOURNAL
                        : CrossBookSearchPanel.Scope.TAB;
                searchPanel.open(scope, CodexNavState.INSTANCE.activeTab(), this::addRenderableWidget);
                this.setFocused(searchPanel.widget());
            }
            return true;
        }
        // F3 cycles to next in-page match; Shift+F3 to previous (when in-page highlights
        // are active on the current page).
        if (key == GLFW.GLFW_KEY_F3 && CodexNavState.INSTANCE.activeTab() == Tab.PAGES
                && Highlighter.ACTIVE.isActiveOn(CodexNavState.INSTANCE.currentPageId())) {
            cycleInPageMatch(shift ? -1 : 1);
            return true;
        }
        // Escape: close search if open, else clear in-page highlights, else default close.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // Escape tries each step in order: close the search panel, then clear the highlights,
            // then close the screen in the switch below.
            if (searchPanel != null && searchPanel.visible()) {
                searchPanel.close(this::removeWidget);
                return true;
            }
            if (Highlighter.ACTIVE.isActiveOn(CodexNavState.INSTANCE.currentPageId())) {
                Highlighter.ACTIVE.clear();
                inPageMatches = List.of();
                inPageMatchIndex = -1;
                lastSearchQuery = "";
                return true;
            }
        }
        // While the search panel is visible, keys go to the panel first.
        if (searchPanel != null && searchPanel.visible()) {
            if (searchPanel.keyPressed(key, modifiers)) return true;
            return super.keyPressed(event);
        }
        final Tab tab = CodexNavState.INSTANCE.activeTab();
        final int cur = CodexNavState.INSTANCE.scrollFor(tab);
        // max comes from the last frame's layout.
        final int max = Math.max(0, lastTotalHeight - lastViewportHeight);
        switch (key) {
            case GLFW.GLFW_KEY_R -> {
                // Pressing R while already on the map pushes no history entry.
                if (CodexNavState.INSTANCE.activeTab() != Tab.RESEARCH_MAP) {
                    CodexNavState.INSTANCE.pushHistoryFromCurrent();
                    CodexNavState.INSTANCE.setActiveTab(Tab.RESEARCH_MAP);
                }
                return true;
            }
            // This is reached only when neither the search panel nor the highlights consumed
            // Escape above.
            case GLFW.GLFW_KEY_ESCAPE -> {
                this.onClose();
                return true;
            }
            case GLFW.GLFW_KEY_TAB -> {
                Tab[] tabs = Tab.DISPLAY_ORDER;
                int idx = -1;
                for (int i = 0; i < tabs.length; i++) if (tabs[i] == tab) { idx = i; break; }
                // A tab missing from DISPLAY_ORDER cycles as if it were the first.
                if (idx < 0) idx = 0;
                // Shift steps backward with wraparound. With n tabs, index 0 and Shift gives n -
                // 1.
                int next = (idx + (shift ? -1 : 1) + tabs.length) % tabs.length;
                CodexNavState.INSTANCE.pushHistoryFromCurrent();
                CodexNavState.INSTANCE.setActiveTab(tabs[next]);
                return true;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                goBack();
                return true;
            }
            case GLFW.GLFW_KEY_DOWN -> {
                // 12 px matches one wheel notch.
                CodexNavState.INSTANCE.setScroll(tab, Math.min(max, cur + 12));
                return true;
            }
            case GLFW.GLFW_KEY_UP -> {
                CodexNavState.INSTANCE.setScroll(tab, Math.max(0, cur - 12));
                return true;
            }
            case GLFW.GLFW_KEY_PAGE_DOWN -> {
                // Page keys move a viewport less 20 px, so some lines stay visible across the
                // jump. Example: a 240 px viewport moves 220 px.
                CodexNavState.INSTANCE.setScroll(tab, Math.min(max, cur + lastViewportHeight - 20));
                return true;
            }
            case GLFW.GLFW_KEY_PAGE_UP -> {
                CodexNavState.INSTANCE.setScroll(tab, Math.max(0, cur - lastViewportHeight + 20));
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                CodexNavState.INSTANCE.setScroll(tab, 0);
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                CodexNavState.INSTANCE.setScroll(tab, max);
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                // Alt+← → back (browser-style navigation).
                if ((event.modifiers() & GLFW.GLFW_MOD_ALT) != 0) {
                    goBack();
                    return true;
                }
                // Without Alt, left and right go on to super.keyPressed.
                break;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                if ((event.modifiers() & GLFW.GLFW_MOD_ALT) != 0) {
                    goForward();
                    return true;
                }
                break;
            }
            default -> { /* fall through */ }
        }
        return super.keyPressed(event);
    }

}
