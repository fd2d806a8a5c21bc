package com.sylenix.codex.registry;

import com.sylenix.Sylenix;
import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.CodexDocument;
import com.sylenix.codex.content.ParagraphBlock;
import com.sylenix.codex.content.Text;
import com.sylenix.codex.content.parser.FrontMatterExtractor;
import com.sylenix.codex.content.parser.MarkdownParser;
import com.sylenix.codex.content.parser.PageFrontMatter;
import com.sylenix.codex.search.Searcher;
import com.sylenix.research.NodeState;
import com.sylenix.research.client.ClientResearchState;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side cache of all pages shipped under
 * {@code assets/<modid>/sylenix_codex/} in any resource pack.
 *
 * <p>Pages are keyed by their namespace plus the path relative to the
 * {@code sylenix_codex} folder. Raw markdown and front matter are read
 * at scan time; documents are compiled lazily and cached.
 */
public final class CodexDocumentRegistry {
    public static final CodexDocumentRegistry INSTANCE = new CodexDocumentRegistry();

    private static final String FOLDER = "sylenix_codex";
    private static final String EXT = ".md";
    private static final String LETTERS_PREFIX = "letters/";

    private final MarkdownParser parser = new MarkdownParser();

    // pageId → raw markdown content, read once at scan time.
    private final Map<Identifier, String> rawByPageId = new HashMap<>();

    // pageId → frontMatter (extracted). Always present after scan.
    private final Map<Identifier, PageFrontMatter> frontMatterByPageId = new HashMap<>();

    // research-node-id → pageId. Built from frontMatter. Pages without
    // a node field are absent from this map.
    private final Map<Identifier, Identifier> pageIdByNodeId = new HashMap<>();

    // Compiled-AST cache. Compiles on demand; invalidated on rescan.
    private final Map<Identifier, CodexDocument> compiledCache = new HashMap<>();

    private CodexDocumentRegistry() {}

    // ---- Scanning --------------------------------------------------------

    /** Clear all caches, then read every {@code .md} file under the codex
     * folder. When two pages bind the same research node, the first one read
     * keeps it. */
    public void rescan(ResourceManager rm) {
        rawByPageId.clear();
        frontMatterByPageId.clear();
        pageIdByNodeId.clear();
        compiledCache.clear();
        Searcher.INSTANCE.invalidate();

        Map<Identifier, Resource> found = rm.listResources(FOLDER,
            id -> id.getPath().endsWith(EXT));

        for (var e : found.entrySet()) {
            Identifier resourcePath = e.getKey();
            if (!resourcePath.getPath().startsWith(FOLDER + "/")) continue;

            // sylenix_codex/quests/v01_intro.md → quests/v01_intro.md
            String relativePath = resourcePath.getPath().substring((FOLDER + "/").length());
            Identifier pageId = Identifier.fromNamespaceAndPath(resourcePath.getNamespace(), relativePath);

            try (BufferedReader r = e.getValue().openAsReader()) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                String raw = sb.toString();
                rawByPageId.put(pageId, raw);

                FrontMatterExtractor.Result fm = FrontMatterExtractor.extract(raw);
                frontMatterByPageId.put(pageId, fm.frontMatter());

                if (fm.frontMatter().node() != null) {
                    Identifier nodeId = fm.frontMatter().node();
                    Identifier prior = pageIdByNodeId.putIfAbsent(nodeId, pageId);
                    if (prior != null) {
                        Sylenix.LOGGER.warn(
                            "Codex registry: research node {} claimed by both {} and {} — keeping {}",
                            nodeId, prior, pageId, prior);
                    }
                }
            } catch (IOException ex) {
                Sylenix.LOGGER.warn("Codex registry: failed to read {}: {}", pageId, ex.toString());
            }
        }

        Sylenix.LOGGER.info("Codex registry: loaded {} pages", rawByPageId.size());
    }

    // ---- Read-side queries -----------------------------------------------

    /** All pageIds across all packs. Order is Map iteration order. */
    public List<Identifier> allPageIds() {
        return new ArrayList<>(rawByPageId.keySet());
    }

    /** All pages with their frontmatter. */
    public Map<Identifier, PageFrontMatter> frontMatter() {
        return Collections.unmodifiableMap(frontMatterByPageId);
    }

    /** {@code null} if no such page. */
    @Nullable
    public PageFrontMatter frontMatterFor(Identifier pageId) {
        return frontMatterByPageId.get(pageId);
    }

    /** {@code null} if no page is bound to the node. */
    @Nullable
    public Identifier pageIdForNode(Identifier nodeId) {
        return pageIdByNodeId.get(nodeId);
    }

    /** Drop compiled documents so pages recompile from raw markdown. */
    public void clearCompiledCache() {
        compiledCache.clear();
        Searcher.INSTANCE.invalidate();
    }

    /** Compile a page to a CodexDocument (lazy + cached). */
    @Nullable
    public CodexDocument get(Identifier pageId) {
        CodexDocument cached = compiledCache.get(pageId);
        if (cached != null) return cached;

        String raw = rawByPageId.get(pageId);
        if (raw == null) return null;

        try {
            CodexDocument doc = parser.compile(pageId, raw, ClientResearchState.INSTANCE);
            compiledCache.put(pageId, doc);
            return doc;
        } catch (Exception ex) {
            Sylenix.LOGGER.warn("Codex registry: compile failed for {}: {}", pageId, ex.toString());
            // Hand back a minimal error doc so the UI has something to render.
            CodexDocument err = errorDoc(pageId, ex.getMessage());
            compiledCache.put(pageId, err);
            return err;
        }
    }

    private CodexDocument errorDoc(Identifier pageId, @Nullable String msg) {
        List<CodexBlock> blocks = List.of(new ParagraphBlock(List.of(
            new Text("[Codex Error] "),
            new Text(pageId.toString()),
            new Text(" failed to compile: "),
            new Text(msg == null ? "(no message)" : msg))));
        return new CodexDocument(pageId, PageFrontMatter.EMPTY, blocks);
    }

    // ---- Visibility lookups (the things research gates) ------------------

    /** A page is invisible in the TOC iff its {@code node} field references a
     * research node whose state is LOCKED. Pages without a node id are
     * always visible. */
    public boolean isPageVisible(Identifier pageId) {
        PageFrontMatter fm = frontMatterByPageId.get(pageId);
        if (fm == null || fm.node() == null) return true;
        return ClientResearchState.INSTANCE.state(fm.node()) != NodeState.LOCKED;
    }

    /** Letter pages are kept out of the TOC tree. */
    public boolean isLetterPage(Identifier pageId) {
        return pageId.getPath().startsWith(LETTERS_PREFIX);
    }

    // ---- TOC -------------------------------------------------------------

    /** Build the root-of-the-tree children list by walking the parent graph.
     * Invisible pages are skipped (a child whose parent is locked attaches
     * to its nearest visible ancestor). */
    public List<PageTreeNode> buildTree() {
        Map<Identifier, List<PageTreeNode>> childrenByParent = new HashMap<>();
        Map<Identifier, PageFrontMatter> fms = frontMatterByPageId;

        // First pass — collect candidate nodes (visible only, no letters).
        for (var e : fms.entrySet()) {
            Identifier id = e.getKey();
            if (!isPageVisible(id)) continue;
            if (isLetterPage(id)) continue;

            PageFrontMatter fm = e.getValue();
            PageTreeNode node = new PageTreeNode(id, fm.title(), fm.position(), new ArrayList<>());
            Identifier parent = resolveVisibleParent(fm.parent(), fms);
            childrenByParent.computeIfAbsent(parent, k -> new ArrayList<>()).add(node);
        }

        // Second pass — sort each child list by position, then label, and
        // link each child to its own list of children.
        for (var entry : childrenByParent.entrySet()) {
            entry.getValue().sort(Comparator
                .comparingInt(PageTreeNode::position)
                .thenComparing(PageTreeNode::displayLabel));
            // Resolve grandchildren into the tree.
            List<PageTreeNode> children = entry.getValue();
            for (int i = 0; i < children.size(); i++) {
                PageTreeNode c = children.get(i);
                List<PageTreeNode> sub = childrenByParent.get(c.pageId());
                if (sub != null) {
                    children.set(i, new PageTreeNode(c.pageId(), c.title(), c.position(), sub));
                }
            }
        }

        return childrenByParent.getOrDefault(null, new ArrayList<>());
    }

    /** Walks up the parent chain. Returns the first ancestor whose page is
     * visible. {@code null} (no visible ancestor, or a missing one) means the
     * page itself becomes a TOC root. */
    @Nullable
    private Identifier resolveVisibleParent(@Nullable Identifier parentId,
                                           Map<Identifier, PageFrontMatter> fms) {
        Identifier cur = parentId;
        int safety = 0;
        while (cur != null && safety++ < 32) {
            PageFrontMatter fm = fms.get(cur);
            if (fm == null) return null;
            if (isPageVisible(cur)) return cur;
            cur = fm.parent();
        }
        return null;
    }

    // ---- Lifecycle hooks -------------------------------------------------

    /** Drop all scanned pages and compiled documents. */
    public void invalidate() {
        rawByPageId.clear();
        frontMatterByPageId.clear();
        pageIdByNodeId.clear();
        compiledCache.clear();
        Searcher.INSTANCE.invalidate();
    }

    /** Rescan using the client's resource manager, if there is one. */
    public void rescanFromClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getResourceManager() != null) {
            rescan(mc.getResourceManager());
        }
    }
}
