package com.sylenix.codex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.codex.attachment.CodexAttachments;
import com.sylenix.codex.attachment.PlayerCodexState;
import com.sylenix.codex.client.ClientCodexState;
import com.sylenix.codex.content.CodexDocument;
import com.sylenix.codex.content.parser.FrontMatterExtractor;
import com.sylenix.codex.content.parser.PageFrontMatter;
import com.sylenix.codex.registry.CodexDocumentRegistry;
import com.sylenix.codex.tab.Tab;
import com.sylenix.codex.tab.research.MapDetailPanel;
import com.sylenix.codex.tab.research.ResearchMapCanvas;
import com.sylenix.codex.tab.research.ResearchMapTabContent;
import com.sylenix.correspondence.network.DeliverLetterPayload;
import com.sylenix.research.client.ClientResearchState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Codex (jobs 1-4, 8, 9), run from the start with the pages and research tree shipped in resources. */
class CodexTest {

    private static final Identifier SURVEYING_PAGE = Identifier.parse("sylenix:surveying.md");

    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /** Texts the last {@link #draw} drew, each with its position; clip is the last clip rectangle. */
    private static final List<String> drawn = new ArrayList<>();
    private static int[] clip;

    /** Draws the open screen with the pointer at (x, y), as a frame does, and records what it drew. */
    private static Screen draw(int x, int y) {
        drawn.clear();
        Screen s = Minecraft.getInstance().screen;
        s.extractRenderState(new GuiGraphicsExtractor(s.width, s.height) {
            @Override
            public void text(Font font, Component text, int tx, int ty, int color, boolean shadow) {
                drawn.add(text.getString() + " @" + tx + "," + ty);
            }

            @Override
            public void enableScissor(int x0, int y0, int x1, int y1) {
                clip = new int[] {x0, y0, x1, y1};
            }
        }, x, y, 0);
        return s;
    }

    /** Where the last frame drew the text (its first letter). */
    private static int[] at(String text) {
        String[] xy = drawn.stream().filter(d -> d.startsWith(text + " @")).reduce((a, b) -> b).orElseThrow()
                .substring(text.length() + 2).split(",");
        return new int[] {Integer.parseInt(xy[0]) + 1, Integer.parseInt(xy[1]) + 1};
    }

    private static void click(String text) {
        int[] xy = at(text);
        Launcher.run("@click " + xy[0] + " " + xy[1]);
        draw(0, 0);
    }

    /** Points at the node on the map's canvas (from the saved camera), then clicks there. */
    private static void clickNode(String node) {
        Identifier id = Identifier.parse(node);
        PlayerCodexState st = ClientCodexState.get();
        var n = ClientResearchState.INSTANCE.nodes().get(id);
        int x = clip[0] + ResearchMapCanvas.nodeCenterXLocal(id, n, st.mapPanX(), st.mapZoom());
        int y = clip[1] + ResearchMapCanvas.nodeCenterYLocal(id, n, st.mapPanY(), st.mapZoom());
        draw(x, y);
        Launcher.run("@click " + x + " " + y);
        draw(0, 0);
    }

    @Test
    void fieldJournalOpensTheCodex() {
        Launcher.run("@close");
        Launcher.run("@hold sylenix:field_journal");
        assertTrue(Launcher.run("@useitem").contains("[screen] CodexScreen"));
        Launcher.run("@close");
    }

    @Test
    void keybindsOpenTheCodexAndTheResearchMap() {
        Launcher.run("@close");
        assertTrue(Launcher.run("@key key.sylenix.open_codex").contains("[screen] CodexScreen"));
        Launcher.run("@close");
        assertTrue(Launcher.run("@key key.sylenix.research_map").contains("[screen] CodexScreen"));
        assertEquals(Tab.RESEARCH_MAP, CodexNavState.INSTANCE.activeTab());
        Launcher.run("@close");
    }

    @Test
    void codexCommandOpensTheNodePageOrElseTheMap() {
        Launcher.run("@close");
        assertTrue(Launcher.run("/sylenix_codex sylenix:ore_prospecting").contains("[screen] CodexScreen"));
        assertEquals(Tab.PAGES, CodexNavState.INSTANCE.activeTab());
        assertEquals(Identifier.parse("sylenix:ore_prospecting.md"), CodexNavState.INSTANCE.currentPageId());
        Launcher.run("@close");
        // No page declares bloomery_smelting, so the map opens instead.
        Launcher.run("/sylenix_codex sylenix:bloomery_smelting");
        assertEquals(Tab.RESEARCH_MAP, CodexNavState.INSTANCE.activeTab());
        Launcher.run("@close");
    }

    @Test
    void pageCompilesItsTagsAndTheGateFollowsResearch() {
        Launcher.run("/sylenix research lock-all");
        CodexDocumentRegistry.INSTANCE.rescanFromClient();
        CodexDocument doc = CodexDocumentRegistry.INSTANCE.get(SURVEYING_PAGE);
        assertEquals("Surveying", doc.frontMatter().title());
        assertTrue(doc.blocks().toString().contains("GATE_PLACEHOLDER"), doc.blocks().toString());

        Launcher.run("/sylenix research unlock sylenix:tanning");
        doc = CodexDocumentRegistry.INSTANCE.get(SURVEYING_PAGE);
        String blocks = doc.blocks().toString();
        assertTrue(blocks.contains("ProcessWidget[kind=DRYING, inputStacks=[1 minecraft:rotten_flesh], output=1 minecraft:leather]"), blocks);

        String index = CodexDocumentRegistry.INSTANCE.get(Identifier.parse("sylenix:index.md")).blocks().toString();
        assertTrue(index.contains("Link[hrefPageId=sylenix:surveying.md") && index.contains("InlineItemIcon")
                && index.contains("MarginNoteBlock[title=Tip") && index.contains("ResearchMapEmbedBlock"), index);
    }

    @Test
    void tableOfContentsHidesPagesOfLockedNodes() {
        // All locked: neither page shows, and no held item can unlock a node meanwhile.
        Launcher.run("/sylenix research lock-all");
        CodexDocumentRegistry.INSTANCE.rescanFromClient();
        assertTrue(!CodexDocumentRegistry.INSTANCE.buildTree().toString().contains("ore_prospecting.md"));
        Launcher.run("/sylenix research unlock sylenix:ore_prospecting");
        String tree = CodexDocumentRegistry.INSTANCE.buildTree().toString();
        // Its parent page (surveying, locked) is hidden, so it re-attaches to the journal index.
        assertTrue(tree.contains("pageId=sylenix:index.md") && tree.contains("pageId=sylenix:ore_prospecting.md"), tree);
        assertTrue(!tree.contains("surveying.md"), tree);
        assertTrue(!tree.contains("letters/"), tree);
    }

    @Test
    void frontMatterIsLenient() {
        FrontMatterExtractor.Result none = FrontMatterExtractor.extract("# Title\nbody\n");
        assertEquals(PageFrontMatter.EMPTY, none.frontMatter());
        assertEquals("# Title\nbody\n", none.body());
        // An opener without a closer is body, not front matter.
        assertEquals(PageFrontMatter.EMPTY, FrontMatterExtractor.extract("---\ntitle: x\n").frontMatter());
        FrontMatterExtractor.Result fm = FrontMatterExtractor.extract(
                "---\ntitle: 'A: B'\nposition: ten\nparent: other.md\nnode: bad id!\n---\nText");
        assertEquals("A: B", fm.frontMatter().title());
        assertEquals(0, fm.frontMatter().position());
        assertEquals(Identifier.parse("sylenix:other.md"), fm.frontMatter().parent());
        assertEquals(null, fm.frontMatter().node());
        assertEquals("Text", fm.body());
    }

    @Test
    void researchMapPansZoomsFiltersAndKeepsItsCamera() throws Exception {
        Launcher.run("@close");
        Launcher.run("/sylenix research lock-all");
        // A new client session (the map keeps its state for the session): nothing saved, nothing pinned.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        for (String field : new String[] {"initialised", "pinnedNodeId"}) {
            var f = ResearchMapTabContent.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, field.equals("initialised") ? false : null);
        }
        // Its detail panel starts collapsed too (expanded, it flips inside with the filters).
        var detail = ResearchMapTabContent.class.getDeclaredField("detailState");
        detail.setAccessible(true);
        ((MapDetailPanel.State) detail.get(null)).expanded = false;
        Launcher.run("@key key.sylenix.research_map");
        Screen map = draw(0, 0);
        int cx = (clip[0] + clip[2]) / 2;
        int cy = (clip[1] + clip[3]) / 2;
        map.mouseScrolled(cx, cy, 0, 0); // a wheel event saves the camera as it stands
        // The first-open camera shows tier 0 (the root) inside the canvas, not above it.
        PlayerCodexState st = ClientCodexState.get();
        double tier0 = ResearchMapCanvas.tierCenterYLocal(0, st.mapPanY(), st.mapZoom());
        assertTrue(tier0 > 0 && tier0 < clip[3] - clip[1], st + " " + tier0);

        map.mouseScrolled(cx, cy, 0, 1);
        assertTrue(ClientCodexState.get().mapZoom() > 1.0);
        double panX = ClientCodexState.get().mapPanX();
        map.mouseClicked(new MouseButtonEvent(clip[0] + 2, clip[3] - 2, 0), false);
        map.mouseDragged(new MouseButtonEvent(clip[0] + 12, clip[3] - 2, 0), 10, 0);
        map.mouseReleased(new MouseButtonEvent(clip[0] + 12, clip[3] - 2, 0));
        assertEquals(panX + 10, ClientCodexState.get().mapPanX(), 0.01);

        // Filters: open the sidebar, hide tier 0; its node can't be picked any more.
        int[] filters = at("F");
        Launcher.run("@click " + filters[0] + " " + filters[1]);
        draw(0, 0);
        int[] tier0Row = at("T0 Foundation");
        Launcher.run("@click " + tier0Row[0] + " " + tier0Row[1]);
        assertTrue(!ClientCodexState.get().mapTierFilters().contains(0));
        draw(0, 0);
        clickNode("sylenix:surveying");
        assertTrue(ClientCodexState.get().mapPinnedNode().isEmpty());
        Launcher.run("@click " + tier0Row[0] + " " + tier0Row[1]);
        draw(0, 0);
        clickNode("sylenix:surveying");
        assertEquals("sylenix:surveying", ClientCodexState.get().mapPinnedNode().orElse(""));

        // A link in the pinned node's panel pins the child and saves the camera centred on it.
        int[] link = at("Ore Prospecting");
        Launcher.run("@click " + link[0] + " " + link[1]);
        draw(0, 0);
        st = ClientCodexState.get();
        assertEquals("sylenix:ore_prospecting", st.mapPinnedNode().orElse(""));
        Identifier ore = Identifier.parse("sylenix:ore_prospecting");
        var n = ClientResearchState.INSTANCE.nodes().get(ore);
        assertEquals((clip[0] + clip[2]) / 2, clip[0] + ResearchMapCanvas.nodeCenterXLocal(ore, n, st.mapPanX(), st.mapZoom()), 1);

        Launcher.run("@close");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(Launcher.player()));
        Launcher.run("@close");
    }

    @Test
    void researchMapsExpandedFilterSidebarIsInsideTheWindow() {
        Launcher.run("@close");
        Launcher.run("@key key.sylenix.research_map");
        draw(0, 0);
        if (drawn.stream().noneMatch(d -> d.startsWith("FILTERS @"))) click("F");
        // 110 px wide, it has no room left of the book (x 80 at 640x360): it is drawn inside the paper.
        assertTrue(at("TIER")[0] > 0 && at("STATE")[0] > 0, drawn.toString());
        int[] header = at("FILTERS");
        Launcher.run("@click " + (header[0] + 90) + " " + header[1]); // its collapse chevron
        Launcher.run("@close");
    }

    /** The research map's "Tier bands" switch: off, the canvas draws no tier band; on, it does. */
    @Test
    void researchMapDrawsTierBandsOnlyWhenSwitchedOn() {
        Launcher.run("@close");
        Launcher.run("@key key.sylenix.research_map");
        draw(0, 0);
        if (drawn.stream().noneMatch(d -> d.startsWith("FILTERS @"))) click("F");
        if (ClientCodexState.get().mapShowTierBands()) click("Tier bands");
        int off = tierBandFills();
        click("Tier bands");
        assertTrue(ClientCodexState.get().mapShowTierBands());
        assertEquals(0, off);
        assertTrue(tierBandFills() > 0);
        Launcher.run("@close");
    }

    /** Draws a frame of the open screen and counts the fills in the tier bands' two colours. */
    private static int tierBandFills() {
        int[] fills = {0};
        Screen s = Minecraft.getInstance().screen;
        s.extractRenderState(new GuiGraphicsExtractor(s.width, s.height) {
            @Override
            public void fill(int x0, int y0, int x1, int y1, int color) {
                if (color == 0x2EDCC494 || color == 0x0DDCC494) fills[0]++;
            }
        }, 0, 0, 0);
        return fills[0];
    }

    /** A tab's sides flare out toward the bottom: one row above the hairline its outline reaches the tab's left edge. */
    @Test
    void tabShouldersFlareOutTowardTheBottom() {
        Launcher.run("@close");
        Launcher.run("@key key.sylenix.open_codex");
        List<int[]> lines = new ArrayList<>();
        Screen s = Minecraft.getInstance().screen;
        s.extractRenderState(new GuiGraphicsExtractor(s.width, s.height) {
            @Override
            public void fill(int x0, int y0, int x1, int y1, int color) {
                if (color == -4217230) lines.add(new int[] {x0, y0, x1, y1});
            }
        }, 0, 0, 0);
        // The hairline under the strip is the widest; the first tab starts at its left end.
        int[] hairline = lines.stream().max(Comparator.comparingInt(l -> l[2] - l[0])).orElseThrow();
        assertTrue(lines.stream().anyMatch(l -> l[0] == hairline[0] && l[1] == hairline[1] - 1 && l[2] == l[0] + 1));
        Launcher.run("@close");
    }

    @Test
    void codexStateGoesToTheServerAndComesBackAfterARelog() {
        Launcher.run("@close");
        Launcher.run("/sylenix research unlock sylenix:ore_prospecting");
        Launcher.run("/sylenix_codex sylenix:ore_prospecting");
        Launcher.run("@close");
        assertEquals("sylenix:ore_prospecting.md", CodexAttachments.get(Launcher.player()).lastPageId());

        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertEquals(Tab.HOME, CodexNavState.INSTANCE.activeTab());
        assertEquals(null, CodexNavState.INSTANCE.currentPageId());
        assertTrue(!ClientCodexState.isLoaded());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(Launcher.player()));
        Launcher.run("@close");
        Launcher.run("@key key.sylenix.open_codex");
        assertEquals(Tab.PAGES, CodexNavState.INSTANCE.activeTab());
        assertEquals(Identifier.parse("sylenix:ore_prospecting.md"), CodexNavState.INSTANCE.currentPageId());
        Launcher.run("@close");
    }

    @Test
    void tabsSwitchAndHistoryGoesBackAndForward() {
        Launcher.run("@close");
        Launcher.run("@key key.sylenix.open_codex");
        draw(0, 0);
        click("Home");
        click("Pages");
        assertEquals(Tab.PAGES, CodexNavState.INSTANCE.activeTab());
        Minecraft.getInstance().pressKey(258); // Tab: the next tab
        assertEquals(Tab.QUESTS, CodexNavState.INSTANCE.activeTab());
        draw(0, 0);
        click("◀");
        assertEquals(Tab.PAGES, CodexNavState.INSTANCE.activeTab());
        click("◀");
        assertEquals(Tab.HOME, CodexNavState.INSTANCE.activeTab());
        click("▶");
        assertEquals(Tab.PAGES, CodexNavState.INSTANCE.activeTab());
        Launcher.run("@close");
    }

    /** Each click on the Home tab's tip shows the next one; after the last it comes back to the first. */
    @Test
    void homeTabTipChangesOnEachClickAndComesBackToTheFirst() {
        Launcher.run("@close");
        Launcher.run("@key key.sylenix.open_codex");
        draw(0, 0);
        click("Home");
        String first = tip();
        List<String> seen = new ArrayList<>(List.of(first));
        for (String t = clickTip(); !t.equals(first); t = clickTip()) {
            assertTrue(!seen.contains(t), seen + " then " + t);
            seen.add(t);
        }
        assertTrue(seen.size() > 1, seen.toString());
        Launcher.run("@close");
    }

    /** Clicks the carousel's "Tip: " and returns the tip the next frame draws after it. */
    private static String clickTip() {
        click("Tip: ");
        return tip();
    }

    /** The tip a frame of the open screen draws after the carousel's "Tip: ". */
    private static String tip() {
        Screen s = Minecraft.getInstance().screen;
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(s.width, s.height);
        s.extractRenderState(g, 0, 0, 0);
        return g.texts().get(g.texts().indexOf("Tip: ") + 1);
    }

    @Test
    void searchOpensTheFoundPageAndTheFooterNamesIt() {
        Launcher.run("@close");
        Launcher.run("/sylenix research unlock sylenix:surveying");
        Launcher.run("/sylenix research unlock sylenix:ore_prospecting");
        Launcher.run("/sylenix_codex sylenix:surveying");
        draw(0, 0);
        click("⚲");
        Launcher.run("@type rusty");
        Minecraft.getInstance().pressKey(257); // Enter opens the first result
        assertEquals(Identifier.parse("sylenix:ore_prospecting.md"), CodexNavState.INSTANCE.currentPageId());
        draw(0, 0);
        at("Codex  ›  Pages  ›  Ore Prospecting");
        Launcher.run("@close");
    }

    @Test
    void fieldJournalShowsTheUnreadDotWhileALetterIsUnread() {
        var dot = RegisterItemDecorationsEvent.decorators(CodexItems.FIELD_JOURNAL.get()).get(0);
        ItemStack journal = new ItemStack(CodexItems.FIELD_JOURNAL.get());
        var gfx = new GuiGraphicsExtractor(16, 16);
        // All read on the server; the login sync brings that to the client.
        Launcher.run("/sylenix correspondence reset Dev");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(Launcher.player()));
        Launcher.run("@close");
        assertTrue(!dot.render(gfx, Minecraft.getInstance().font, journal, 0, 0));
        PacketDistributor.sendToPlayer(Launcher.player(), new DeliverLetterPayload(Identifier.parse("sylenix:fuel_run")));
        Launcher.run("@tick");
        assertTrue(dot.render(gfx, Minecraft.getInstance().font, journal, 0, 0));
    }
}
