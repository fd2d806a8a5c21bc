package com.sylenix.codex.search;

import com.sylenix.Sylenix;
import com.sylenix.codex.content.BlockContainer;
import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.CodexDocument;
import com.sylenix.codex.content.DiagramBlock;
import com.sylenix.codex.content.HeadingBlock;
import com.sylenix.codex.content.Inline;
import com.sylenix.codex.content.InlineStyle;
import com.sylenix.codex.content.Link;
import com.sylenix.codex.content.ListBlock;
import com.sylenix.codex.content.MarginNoteBlock;
import com.sylenix.codex.content.ParagraphBlock;
import com.sylenix.codex.content.Text;
import com.sylenix.codex.content.parser.PageFrontMatter;
import com.sylenix.codex.registry.CodexDocumentRegistry;
import com.sylenix.codex.tab.Tab;
import com.sylenix.research.client.ClientResearchState;
import com.sylenix.research.tree.ResearchNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.Identifier;

/**
 * Unified search across the Codex tabs. The index is built lazily on first query; invalidate() drops it so the
 * next query rebuilds.
 */
public final class Searcher {

    /**
     * A single search hit. pageTitle is the tab-specific display title (page name for PAGES, node name for RESEARCH_MAP) so the UI can show one string regardless of origin. snippet is the ±20-char
     * context window for PAGES body hits, empty string for RESEARCH_MAP hits where the matched string *is* the snippet.
     */
    public record Match(
            Tab tab,
            Identifier pageId,
            String pageTitle,
            int blockIndex,
            int charOffset,
            int matchLength,
            String snippet,
            String breadcrumb
    ) { }

    public static final Searcher INSTANCE = new Searcher();

    private final List<IndexedPage> pageIndex = new ArrayList<>();
    private final List<IndexedNode> nodeIndex = new ArrayList<>();
    private boolean built = false;

    private Searcher() { }

    /**
     * Drop the built index. The next query lazily rebuilds it.
     */
    public synchronized void invalidate() {
        built = false;
        pageIndex.clear();
        nodeIndex.clear();
    }

    /**
     * In-page search. Returns every match in the given page: the title hit first, then block-level matches ordered by
     * block index then character offset. Empty query returns empty list.
     */
    public synchronized List<Match> findInPage(Identifier pageId, String query) {
        // Besides skipping the index build, this guard is required: with an empty query, indexOf
        // returns the same offset with zero length, so the scan loop in collectPageMatches would
        // never advance.
        if (query.isEmpty()) return List.of();
        ensureBuilt();
        String q = query.toLowerCase();
        for (IndexedPage page : pageIndex) {
            // Only the first indexed page with this id is searched. Hidden pages, letter pages and
            // unknown ids are not indexed, so they yield an empty list.
            if (!page.pageId().equals(pageId)) continue;
            return collectPageMatches(page, q);
        }
        return List.of();
    }

    /**
     * Tab-scoped search. For PAGES returns every page match ranked by title prefix then title; for RESEARCH_MAP
     * returns matching nodes (name match only); other tabs return empty lists.
     */
    public synchronized List<Match> findInTab(Tab tab, String query) {
        if (query.isEmpty()) return List.of();
        ensureBuilt();
        String q = query.toLowerCase();
        return switch (tab) {
            case PAGES -> rankPageMatches(q);
            case RESEARCH_MAP -> collectNodeMatches(q);
            // This switch expression has no default, so adding a Tab constant will not compile
            // until it is handled here.
            case HOME, QUESTS, SETTINGS, CORRESPONDENCE -> List.of();
        };
    }

    /**
     * Journal mode: rank matches across PAGES and RESEARCH_MAP.
     *
     * <ol>
     *   <li>Title proximity — a hit whose title starts with the query ranks first</li>
     *   <li>Then alphabetical by title</li>
     * </ol>
     *
     * RESEARCH_MAP hits participate in the same ranking — their "title" is the node name, giving one flat list.
     */
    public synchronized List<Match> findInJournal(String query) {
        if (query.isEmpty()) return List.of();
        ensureBuilt();
        String q = query.toLowerCase();
        List<Match> all = new ArrayList<>();
        all.addAll(rankPageMatches(q));
        all.addAll(collectNodeMatches(q));
        // List.sort is stable. Hits with equal rank and title keep their insertion order: page
        // hits before node hits, and title-then-block-then-offset order within a page.
        all.sort(Comparator
                .comparing((Match m) -> m.pageTitle().toLowerCase().startsWith(q) ? 0 : 1)
                .thenComparing(m -> m.pageTitle().toLowerCase()));
        return all;
    }

    /* ------------------------------------------------------------------ */
    /* Index builders                                                      */
    /* ------------------------------------------------------------------ */

    private void ensureBuilt() {
        if (built) return;
        long t0 = System.currentTimeMillis();
        build();
        // This is set only after build() returns. If build() throws, the next query retries the
        // build.
        built = true;
        long ms = System.currentTimeMillis() - t0;
        // The index is built on the calling thread, so a slow build stalls that query. This only
        // logs; it does not change behaviour.
        if (ms > 100) {
            Sylenix.LOGGER.warn(
                    "Codex search: index build took {} ms over {} pages / {} nodes — consider async build",
                    ms, pageIndex.size(), nodeIndex.size());
        }
    }

    private void build() {
        pageIndex.clear();
        nodeIndex.clear();

        CodexDocumentRegistry registry = CodexDocumentRegistry.INSTANCE;
        for (Identifier pageId : registry.allPageIds()) {
            if (!registry.isPageVisible(pageId)) continue;
            if (registry.isLetterPage(pageId)) continue; // letter pages stay out of search
            CodexDocument doc = registry.get(pageId);
            if (doc == null) continue;

            PageFrontMatter fm = registry.frontMatterFor(pageId);
            String title = (fm != null && fm.title() != null) ? fm.title() : pageId.getPath();
            String breadcrumb = buildPageBreadcrumb(pageId);

            List<IndexedBlock> blocks = new ArrayList<>();
            // The counter advances even for blank blocks that are not indexed, so blockIndex
            // always equals the block's position in doc.blocks().
            int blockIndex = 0;
            for (CodexBlock block : doc.blocks()) {
                String text = flatten(block);
                if (!text.isBlank()) {
                    // The lowered copy is searched and the original is used for snippets.
                    // makeSnippet reuses offsets from the lowered copy, so both strings must have
                    // the same length.
                    blocks.add(new IndexedBlock(blockIndex, lowerSameLength(text), text));
                }
                blockIndex++;
            }
            pageIndex.add(new IndexedPage(pageId, title, title.toLowerCase(), breadcrumb, blocks));
        }

        for (Map.Entry<Identifier, ResearchNode> entry : ClientResearchState.INSTANCE.nodes().entrySet()) {
            Identifier nodeId = entry.getKey();
            ResearchNode node = entry.getValue();
            // The name is resolved once, at build time. A language change shows up only after
            // invalidate().
            String displayName = I18n.get(ResearchNode.nameKey(nodeId));
            nodeIndex.add(new IndexedNode(nodeId, displayName, displayName.toLowerCase(), node.tier()));
        }
    }

    /**
     * Build the "Section › Subsection" breadcrumb for a page by walking the parent chain (at most 16 levels). Root pages return only their own title; pages without front matter or title fall back to their raw identifier path so a
     * broken chain at least shows something recognisable.
     */
    private static String buildPageBreadcrumb(Identifier pageId) {
        CodexDocumentRegistry reg = CodexDocumentRegistry.INSTANCE;
        List<String> parts = new ArrayList<>();
        Identifier cur = pageId;
        int safety = 0;
        // The cap of 16 also ends a cyclic parent chain. Deeper chains lose their outermost
        // ancestors.
        while (cur != null && safety++ < 16) {
            PageFrontMatter fm = reg.frontMatterFor(cur);
            String title = (fm != null && fm.title() != null) ? fm.title() : cur.getPath();
            // Prepending puts the root title first, e.g. "Section › Subsection › Page".
            parts.add(0, title);
            // A page without front matter ends the walk, even when it is not a root.
            cur = (fm != null) ? fm.parent() : null;
        }
        return String.join(" › ", parts);
    }

    /**
     * Flatten a block tree to a searchable string.
     */
    private static String flatten(CodexBlock block) {
        if (block instanceof ParagraphBlock p) return flattenInlines(p.content());
        if (block instanceof HeadingBlock h) return flattenInlines(h.content());
        if (block instanceof ListBlock lb) {
            StringBuilder sb = new StringBuilder();
            for (List<CodexBlock> item : lb.items()) {
                for (CodexBlock child : item) {
                    String childText = flatten(child);
                    if (childText.isEmpty()) continue;
                    if (sb.length() > 0) sb.append(' ');
                    sb.append(childText);
                }
            }
            return sb.toString();
        }
        if (block instanceof MarginNoteBlock mn) {
            StringBuilder sb = new StringBuilder();
            if (mn.title() != null && !mn.title().isBlank()) sb.append(mn.title());
            String bodyText = flattenInlines(mn.body());
            if (!bodyText.isEmpty()) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(bodyText);
            }
            return sb.toString();
        }
        if (block instanceof DiagramBlock d) {
            // Only the caption of a diagram is searchable.
            return d.caption() != null ? d.caption() : "";
        }
        if (block instanceof BlockContainer bc) {
            StringBuilder sb = new StringBuilder();
            for (CodexBlock child : bc.children()) {
                String childText = flatten(child);
                if (childText.isEmpty()) continue;
                if (sb.length() > 0) sb.append(' ');
                sb.append(childText);
            }
            return sb.toString();
        }
        // Block types not listed here add nothing to the search text.
        return "";
    }

    private static String lowerSameLength(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    private static String flattenInlines(List<Inline> inlines) {
        StringBuilder sb = new StringBuilder();
        for (Inline in : inlines) {
            String piece = flattenInline(in);
            if (piece.isEmpty()) continue;
            // Inline pieces are joined with a single space, so text split across styles or links
            // ("for" + "ge") matches "for ge", not "forge". Offsets refer to this flattened text.
            if (sb.length() > 0 && !sb.toString().endsWith(" ")) sb.append(' ');
            sb.append(piece);
        }
        return sb.toString();
    }

    private static String flattenInline(Inline in) {
        if (in instanceof Text t) return t.content();
        if (in instanceof InlineStyle s) return flattenInlines(s.content());
        if (in instanceof Link l) return flattenInlines(l.content());
        return "";
    }

    /* ------------------------------------------------------------------ */
    /* Match collection + ranking                                          */
    /* ------------------------------------------------------------------ */

    private List<Match> rankPageMatches(String qLower) {
        List<Match> all = new ArrayList<>();
        for (IndexedPage page : pageIndex) {
            all.addAll(collectPageMatches(page, qLower));
        }
        // The sort is stable, so each page keeps the title-first, block, offset order produced by
        // collectPageMatches.
        all.sort(Comparator
                .comparing((Match m) -> m.pageTitle().toLowerCase().startsWith(qLower) ? 0 : 1)
                .thenComparing(m -> m.pageTitle().toLowerCase()));
        return all;
    }

    private List<Match> collectPageMatches(IndexedPage page, String qLower) {
        List<Match> out = new ArrayList<>();
        // Title hits go first at blockIndex=-1 so they precede body hits by construction. This
        // way findInPage returns them first when the page title contains the query.
        if (page.titleLower().contains(qLower)) {
            int titleIdx = page.titleLower().indexOf(qLower);
            out.add(new Match(
                    Tab.PAGES, page.pageId(), page.title(), -1,
                    titleIdx, qLower.length(), page.title(), page.breadcrumb()));
        }
        for (IndexedBlock block : page.blocks()) {
            int from = 0;
            while (true) {
                int idx = block.textLower().indexOf(qLower, from);
                if (idx < 0) break;
                int matchLen = qLower.length();
                String snippet = makeSnippet(block.textOrig(), idx, matchLen);
                out.add(new Match(Tab.PAGES, page.pageId(), page.title(), block.blockIndex(),
                        idx, matchLen, snippet, page.breadcrumb()));
                // Matches do not overlap: "aa" in "aaaa" hits at offsets 0 and 2 only.
                from = idx + matchLen;
            }
        }
        return out;
    }

    private List<Match> collectNodeMatches(String qLower) {
        List<Match> out = new ArrayList<>();
        for (IndexedNode node : nodeIndex) {
            // Only the first occurrence in each node name is reported.
            int idx = node.nameLower().indexOf(qLower);
            if (idx < 0) continue;
            out.add(new Match(
                    Tab.RESEARCH_MAP, node.nodeId(), node.name(), -1,
                    idx, qLower.length(), "", Tab.RESEARCH_MAP.displayName()));
        }
        out.sort(Comparator
                .comparing((Match m) -> m.pageTitle().toLowerCase().startsWith(qLower) ? 0 : 1)
                .thenComparing(m -> m.pageTitle().toLowerCase()));
        return out;
    }

    /**
     * Build a ±20-char snippet around the match. Source text is the original (non-lowered) block flatten so the snippet preserves the original capitalisation users read in the page.
     */
    private static String makeSnippet(String text, int offset, int length) {
        // Example: for a 100-char text with a 5-char match at offset 50, the snippet covers chars
        // 30 to 75, with "…" on both sides.
        int start = Math.max(0, offset - 20);
        int end = Math.min(text.length(), offset + length + 20);
        StringBuilder sb = new StringBuilder();
        if (start > 0) sb.append("…");
        sb.append(text, start, end);
        if (end < text.length()) sb.append("…");
        return sb.toString();
    }
}
