/*
 * Turns a Codex page's text into a CodexDocument: compile splits off front-matter, compileBody
 * swaps custom tags for sentinel keys, and a recursive walk over the CommonMark tree maps
 * headings, paragraphs, lists and inline styles onto Codex blocks and inlines. A paragraph whose
 * text is exactly one sentinel key is replaced by that tag's block compiler output, while keys
 * embedded in running text go to inline compilers. Tag inner content is compiled by re-entering
 * compileBody, so nested tags share the same context and error sink. Block tag failures become
 * in-page error blocks, inline tag failures only log warnings.
 */
package com.sylenix.codex.content.parser;

import com.sylenix.Sylenix;
import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.CodexDocument;
import com.sylenix.codex.content.HeadingBlock;
import com.sylenix.codex.content.Inline;
import com.sylenix.codex.content.InlineStyle;
import com.sylenix.codex.content.LineBreak;
import com.sylenix.codex.content.ListBlock;
import com.sylenix.codex.content.ParagraphBlock;
import com.sylenix.codex.content.Style;
import com.sylenix.research.client.ClientResearchState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

import org.commonmark.node.BulletList;
import org.commonmark.node.Code;
import org.commonmark.node.Emphasis;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.Heading;
import org.commonmark.node.Link;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.Paragraph;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;

/**
 * Top-level orchestrator: raw archive text -&gt; {@link CodexDocument}.
 * Steps:
 *
 * <ol>
 *   <li>{@link FrontMatterExtractor} splits the front-matter from the body.</li>
 *   <li>{@link TagSentinelExtractor} finds custom Codex tags, replaces with
 *       sentinel strings, and records {@link TagSentinel} markers.</li>
 *   <li>CommonMark parses the sentinel-substituted body into an AST.</li>
 *   <li>This walker visits the AST and emits canonical {@link CodexBlock}s
 *       and {@link Inline}s, dispatching to {@link TagCompilerRegistry}
 *       for sentinel-bearing paragraphs.</li>
 * </ol>
 */
public final class MarkdownParser {

    /**
     * One parser instance serves every call, including the nested compileBody calls made for tag
     * inner content.
     */
    private final Parser commonMark = Parser.builder().build();

    /**
     * Compile a single archive page's body into a {@link CodexDocument}.
     *
     * @param pageId         the page's identifier (typically {@code namespace:path})
     * @param rawArchiveText the full archive page text including front-matter
     * @param researchState  the viewer's research union, materialised client-side
     */
    public CodexDocument compile(Identifier pageId,
                                 String rawArchiveText,
                                 ClientResearchState researchState) {
        FrontMatterExtractor.Result fm = FrontMatterExtractor.extract(rawArchiveText);
        // A fresh sink per page keeps one page's errors apart from another's, and the same sink is
        // shared by every nested tag compile on this page.
        CodexCompileErrorSink errors = new CodexCompileErrorSink();
        TagContext ctx = new TagContext(pageId, researchState, errors);

        List<CodexBlock> blocks = compileBody(fm.body(), ctx);

        return new CodexDocument(pageId, fm.frontMatter(), blocks);
    }

    /**
     * Compile a markdown body (without front-matter) to a list of canonical
     * blocks.
     */
    public List<CodexBlock> compileBody(String body, TagContext ctx) {
        // Sentinel keys are numbered per extract call, so a nested call for inner content starts
        // again at 0; matching therefore always uses the sentinel list from this same call.
        TagSentinelExtractor.Result ext = TagSentinelExtractor.extract(body);
        Node root = commonMark.parse(ext.replacedBody());
        return walkBlocks(root, ext.sentinels(), ctx);
    }

    // --- AST walker --------------------------------------------------------

    private List<CodexBlock> walkBlocks(Node root, List<TagSentinel> sentinels, TagContext ctx) {
        List<CodexBlock> out = new ArrayList<>();
        for (Node child = root.getFirstChild(); child != null; child = child.getNext()) {
            appendBlock(child, sentinels, ctx, out);
        }
        return out;
    }

    private void appendBlock(Node node, List<TagSentinel> sentinels, TagContext ctx, List<CodexBlock> out) {
        if (node instanceof Heading h) {
            out.add(new HeadingBlock(h.getLevel(), walkInlines(h, sentinels, ctx)));
            return;
        }
        if (node instanceof Paragraph p) {
            // Joining all Text children lets a key spread over several text nodes compare as one
            // string, and trim drops surrounding spaces; a paragraph with any extra words fails
            // the match and falls through to inline handling.
            String text = paragraphText(p).trim();
            TagSentinel s = matchSentinel(text, sentinels);
            if (s != null) {
                compileSentinel(s, ctx, out);
                return;
            }
            out.add(new ParagraphBlock(walkInlines(p, sentinels, ctx)));
            return;
        }
        if (node instanceof BulletList bl) {
            out.add(compileList(bl, false, sentinels, ctx));
            return;
        }
        if (node instanceof OrderedList ol) {
            out.add(compileList(ol, true, sentinels, ctx));
            return;
        }
        // Other block types (fenced code, block quote, html block, thematic breaks) are dropped.
    }

    private ListBlock compileList(Node listNode, boolean ordered,
                                  List<TagSentinel> sentinels, TagContext ctx) {
        List<List<CodexBlock>> items = new ArrayList<>();
        for (Node item = listNode.getFirstChild(); item != null; item = item.getNext()) {
            if (item instanceof ListItem) {
                List<CodexBlock> itemBlocks = new ArrayList<>();
                for (Node child = item.getFirstChild(); child != null; child = child.getNext()) {
                    // Item children recurse through appendBlock, so headings, nested lists and
                    // sentinel paragraphs inside an item are handled just as at top level.
                    appendBlock(child, sentinels, ctx, itemBlocks);
                }
                items.add(itemBlocks);
            }
        }
        return new ListBlock(ordered, items);
    }

    private void compileSentinel(TagSentinel s, TagContext ctx, List<CodexBlock> out) {
        // The lookup comes before inner content is compiled, so an unknown tag yields one error
        // block and its inner markdown is never parsed.
        Optional<CodexTagCompiler> compiler = TagCompilerRegistry.INSTANCE.get(s.tagName());
        if (compiler.isEmpty()) {
            out.add(ctx.errors().unknownTag(s.tagName()));
            return;
        }
        // Inner markdown is compiled first and handed over as finished blocks; a blank inner, as
        // for every self-closing tag, skips the nested parse.
        List<CodexBlock> inner = s.rawInner().isBlank()
                ? List.of()
                : compileBody(s.rawInner(), ctx);
        // Any compiler exception is contained here: it is logged, an error block takes the tag's
        // place and the rest of the page keeps compiling.
        try {
            List<CodexBlock> emitted = compiler.get().compile(ctx, s.attrs(), inner);
            out.addAll(emitted);
        } catch (Exception ex) {
            Sylenix.LOGGER.warn("Codex tag <{}> compiler threw: {}", s.tagName(), ex.toString());
            out.add(ctx.errors().error("<" + s.tagName() + "> compiler threw: " + ex.getMessage()));
        }
    }

    private static String paragraphText(Paragraph p) {
        StringBuilder sb = new StringBuilder();
        for (Node n = p.getFirstChild(); n != null; n = n.getNext()) {
            if (n instanceof Text t) sb.append(t.getLiteral());
        }
        return sb.toString();
    }

    private static TagSentinel matchSentinel(String paragraphText, List<TagSentinel> sentinels) {
        for (TagSentinel s : sentinels) {
            if (s.sentinelKey().equals(paragraphText)) return s;
        }
        return null;
    }

    private List<Inline> walkInlines(Node parent, List<TagSentinel> sentinels, TagContext ctx) {
        List<Inline> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNext()) {
            appendInline(n, sentinels, ctx, out);
        }
        return out;
    }

    private void appendInline(Node node, List<TagSentinel> sentinels, TagContext ctx, List<Inline> out) {
        // Text literals may carry inline sentinel keys, so they pass through the sentinel scanner
        // instead of being copied directly.
        if (node instanceof Text t) {
            emitTextWithInlineSentinels(t.getLiteral(), sentinels, ctx, out);
            return;
        }
        if (node instanceof StrongEmphasis) {
            out.add(new InlineStyle(Style.BOLD, walkInlines(node, sentinels, ctx)));
            return;
        }
        if (node instanceof Emphasis) {
            out.add(new InlineStyle(Style.ITALIC, walkInlines(node, sentinels, ctx)));
            return;
        }
        if (node instanceof Code c) {
            // Code spans keep their literal unscanned, so a sentinel key inside backticks stays
            // visible as plain text.
            out.add(new InlineStyle(Style.CODE, List.of(new com.sylenix.codex.content.Text(c.getLiteral()))));
            return;
        }
        if (node instanceof SoftLineBreak || node instanceof HardLineBreak) {
            // Soft and hard breaks map to the same LineBreak, so a single newline inside a
            // paragraph breaks the line like a hard break.
            out.add(LineBreak.INSTANCE);
            return;
        }
        if (node instanceof Link l) {
            // External or unparsable destinations resolve to null; the link is still emitted with
            // that null target and its children.
            Identifier target = resolveLink(l.getDestination());
            out.add(new com.sylenix.codex.content.Link(target, walkInlines(node, sentinels, ctx)));
            return;
        }
        // Other inline types (HTML, images, etc.) are dropped.
    }

    /**
     * Scan plain text for inline sentinels (lines on their own are handled
     * by the block-level pass; this catches sentinels embedded mid-paragraph).
     */
    private void emitTextWithInlineSentinels(String literal, List<TagSentinel> sentinels,
                                             TagContext ctx, List<Inline> out) {
        // Example: "A [[FWCTAG_1]] B" with key 1 known emits Text "A ", the inline compiler's
        // output, then Text " B" after the loop; i always moves past each key, so the loop ends.
        int i = 0;
        while (i < literal.length()) {
            int keyStart = literal.indexOf("[[FWCTAG_", i);
            if (keyStart < 0) break;
            int keyEnd = literal.indexOf("]]", keyStart);
            // A marker with no closing brackets stops scanning; everything from i onward is
            // emitted as plain text after the loop.
            if (keyEnd < 0) break;
            keyEnd += 2;
            String key = literal.substring(keyStart, keyEnd);
            TagSentinel s = findSentinelByKey(sentinels, key);
            if (s == null) {
                // unknown key; keep it and the text before it as plain text, then continue.
                out.add(new com.sylenix.codex.content.Text(literal.substring(i, keyEnd)));
                i = keyEnd;
                continue;
            }
            // Leading text is emitted only when non-empty, so adjacent keys produce no empty Text
            // inlines between them.
            if (keyStart > i) out.add(new com.sylenix.codex.content.Text(literal.substring(i, keyStart)));
            compileInlineSentinel(s, ctx, out);
            i = keyEnd;
        }
        if (i < literal.length()) out.add(new com.sylenix.codex.content.Text(literal.substring(i)));
    }

    private static TagSentinel findSentinelByKey(List<TagSentinel> sentinels, String key) {
        for (TagSentinel s : sentinels) {
            if (s.sentinelKey().equals(key)) return s;
        }
        return null;
    }

    private void compileInlineSentinel(TagSentinel s, TagContext ctx, List<Inline> out) {
        // A block sentinel found in running text is dropped: its key disappears and nothing
        // replaces it besides a log warning.
        if (!s.inline()) {
            // Block tag in inline position -- log and ignore.
            Sylenix.LOGGER.warn("Block tag <{}> appeared in inline position; ignored", s.tagName());
            return;
        }
        // Unlike block tags, a missing inline compiler produces no error block; the key simply
        // vanishes from the text.
        Optional<InlineTagCompiler> compiler = InlineTagCompilerRegistry.INSTANCE.get(s.tagName());
        if (compiler.isEmpty()) {
            Sylenix.LOGGER.warn("No inline compiler for <{}> on page {}", s.tagName(), ctx.pageId());
            return;
        }
        try {
            // The inner list is always empty because inline sentinels come only from self-closing
            // tags, which carry no inner content.
            List<Inline> emitted = compiler.get().compile(InlineTagContext.from(ctx), s.attrs(), List.of());
            out.addAll(emitted);
        } catch (Exception ex) {
            Sylenix.LOGGER.warn("Inline tag <{}> compiler threw: {}", s.tagName(), ex.toString());
        }
    }

    private static Identifier resolveLink(String href) {
        // Empty and http(s) hrefs give null; anything else is read as an archive page id.
        if (href == null || href.isBlank()) return null;
        if (href.startsWith("http://") || href.startsWith("https://")) return null;
        try {
            // intra-archive link form: "page_id" or "namespace:path"
            if (href.contains(":")) return Identifier.parse(href);
            return Identifier.parse("sylenix:" + href);
        } catch (Exception ex) {
            return null;
        }
    }
}
