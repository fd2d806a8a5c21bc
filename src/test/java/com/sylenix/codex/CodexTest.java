package com.sylenix.codex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylenix.codex.content.CodexDocument;
import com.sylenix.codex.content.parser.FrontMatterExtractor;
import com.sylenix.codex.content.parser.PageFrontMatter;
import com.sylenix.codex.registry.CodexDocumentRegistry;
import com.sylenix.codex.tab.Tab;

import net.minecraft.resources.Identifier;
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
}
