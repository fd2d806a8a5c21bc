/*
 * Lays out a list of codex content blocks from top to bottom and draws the parts that fall inside
 * the visible viewport of a RenderContext. Every block renderer advances the shared ctx.cursorY,
 * which is a content-space Y, by its full height whether or not anything was drawn, so scrolling
 * never changes the layout. Drawing converts content Y to screen Y through ctx.screenY and is
 * skipped when ctx.isVisible fails. While rendering, the code also adds clickable link and button
 * rects to ctx and sets hover tooltips for the next frame, so the caller must read those
 * collections after render returns.
 */
package com.sylenix.codex.chrome.content;

import com.sylenix.codex.CodexAccess;
import com.sylenix.codex.CodexNavState;
import com.sylenix.codex.content.BlockContainer;
import com.sylenix.codex.content.CodexBlock;
import com.sylenix.codex.content.ContainerKind;
import com.sylenix.codex.content.DiagramBlock;
import com.sylenix.codex.content.EmptyBlock;
import com.sylenix.codex.content.HeadingBlock;
import com.sylenix.codex.content.Inline;
import com.sylenix.codex.content.InlineItemIcon;
import com.sylenix.codex.content.InlineStyle;
import com.sylenix.codex.content.InlineTextBlock;
import com.sylenix.codex.content.ItemIconBlock;
import com.sylenix.codex.content.LineBreak;
import com.sylenix.codex.content.Link;
import com.sylenix.codex.content.ListBlock;
import com.sylenix.codex.content.MarginNoteBlock;
import com.sylenix.codex.content.MultiblockBlock;
import com.sylenix.codex.content.ParagraphBlock;
import com.sylenix.codex.content.RecipeBlock;
import com.sylenix.codex.content.ResearchMapEmbedBlock;
import com.sylenix.codex.content.Text;
import com.sylenix.codex.content.recipe.RecipeWidget;
import com.sylenix.codex.registry.CodexDocumentRegistry;
import com.sylenix.codex.search.Highlighter;
import com.sylenix.codex.tab.Tab;
import com.sylenix.codex.tab.research.ResearchMapTabContent;
import com.sylenix.correspondence.LangSubst;
import com.sylenix.gas.Gas;
import com.sylenix.gas.Gases;
import com.sylenix.multiblock.pattern.MultiblockPattern;
import com.sylenix.multiblock.pattern.MultiblockPatternRegistry;
import com.sylenix.multiblock.pattern.PatternPredicate;
import com.sylenix.research.NodeState;
import com.sylenix.research.client.ClientResearchState;
import com.sylenix.research.tree.ResearchNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.fluids.FluidStack;

import org.joml.Matrix3x2fStack;

/**
 * A static-only utility; all mutable layout state (cursor, block positions, link and button rects)
 * lives in the RenderContext passed to every method.
 */
public final class ContentRenderer {

    private static final int INLINE_ICON_SIZE = 16;
    private static final int INLINE_ICON_GAP = 2;
    /**
     * Twice INLINE_ICON_SIZE, matching the 2x pose scale in renderItemIconBlock that enlarges a
     * 16px item sprite to 32px.
     */
    private static final int BLOCK_ICON_SIZE = 32;

    /**
     * Slot frames are 18px square and items are drawn at +1,+1 inside them, leaving a 1px border
     * around the 16px sprite.
     */
    private static final int RECIPE_SLOT = 18;
    /**
     * 54px: the side of a 3x3 crafting grid, and also the height of three slot rows in the
     * chemistry and distillation widgets.
     */
    private static final int RECIPE_GRID = RECIPE_SLOT * 3;
    private static final int RECIPE_ARROW_W = 24;
    private static final int RECIPE_BOTTOM_GAP = 6;
    private static final int RECIPE_TOP_GAP = 4;

    /**
     * Period in milliseconds for which pickCycled shows each alternative before moving to the
     * next.
     */
    private static final long RECIPE_CYCLE_MS = 1500;


    /**
     * Held as an int but widened to float by the scale switch in renderHeading, so all three
     * levels share one float path.
     */
    private static final int H1_SCALE = 2;
    private static final float H2_SCALE = 1.5F;
    private static final float H3_SCALE = 1.25F;

    private static final int H1_TOP_GAP = 8;
    private static final int H1_BOTTOM_GAP = 10;
    private static final int H2_TOP_GAP = 6;
    private static final int H2_BOTTOM_GAP = 6;
    private static final int H3_TOP_GAP = 4;
    private static final int H3_BOTTOM_GAP = 4;

    private static final int PARA_BOTTOM_GAP = 4;

    private static final int LIST_BOTTOM_GAP = 4;
    private static final int LIST_INDENT_PX = 12;

    private static final int GATE_INSET_X = 10;
    private static final int GATE_BG_PAD_Y = 4;

    private static final int MARGIN_NOTE_TOP_GAP = 6;
    private static final int MARGIN_NOTE_BOTTOM_GAP = 6;
    private static final int MARGIN_NOTE_PAD = 6;
    /**
     * A margin note takes two thirds of the content width, bounded by MARGIN_NOTE_MIN_W and by
     * contentW - 16 in renderMarginNote.
     */
    private static final float MARGIN_NOTE_WIDTH_FRACTION = 0.66F;
    private static final int MARGIN_NOTE_MIN_W = 160;

    private static final int DIAGRAM_VPAD = 8;

    private static final int MB_VPAD = 8;
    private static final int MB_SLOT = 18;
    private static final int MB_LABEL_GAP = 4;

    private static final int MB_LAYER_GAP = 8;

    private static final int MB_LEGEND_TOP_GAP = 6;

    private static final int RM_EMBED_HEIGHT = 52;
    private static final int RM_EMBED_VPAD = 6;


    /**
     * Not instantiable; every entry point is static.
     */
    private ContentRenderer() {}

    /**
     * Starts layout at content Y 0 and returns the total content height.
     */
    public static int render(RenderContext ctx, List<CodexBlock> blocks) {
        return render(ctx, blocks, 0);
    }

    /**
     * Resets the cursor and blockYPositions, then renders each block in order. Index i of
     * blockYPositions always holds the top Y of block i. The return value is the cursor after the
     * last block, which is the content height the caller can use for scroll limits.
     */
    public static int render(RenderContext ctx, List<CodexBlock> blocks, int startY) {
        ctx.cursorY = startY;
        ctx.blockYPositions.clear();
        // Evaluated once per render; the per-block check below only asks whether block i has any
        // match ranges.
        boolean highlightActive = ctx.pageId != null && Highlighter.ACTIVE.isActiveOn(ctx.pageId);
        for (int i = 0; i < blocks.size(); i++) {
            int yBefore = ctx.cursorY;
            ctx.blockYPositions.add(yBefore);
            renderBlock(ctx, blocks.get(i));
            if (highlightActive && !Highlighter.ACTIVE.rangesFor(i).isEmpty()) {
                // Drawn after the block, because the strip spans the block's full height, which is
                // known only once renderBlock has advanced the cursor.
                drawSearchHighlightStrip(ctx, i, yBefore, ctx.cursorY);
            }
        }
        return ctx.cursorY;
    }

    // The current match gets a stronger strip plus a faint tint over the whole block.
    private static void drawSearchHighlightStrip(RenderContext ctx, int blockIndex, int contentYStart, int contentYEnd) {
        // Zero-height blocks such as EmptyBlock get no strip.
        if (contentYEnd <= contentYStart) return;
        if (!ctx.isVisible(contentYStart, contentYEnd - contentYStart)) return;
        int sy1 = ctx.screenY(contentYStart);
        int sy2 = ctx.screenY(contentYEnd);
        boolean isCurrent = Highlighter.ACTIVE.isCurrentMatchBlock(blockIndex);
        // Both colours share the same RGB; the current match uses alpha 0x80 and the other matches
        // use 0x40.
        int color = isCurrent ? 0x80FFD060 : 0x40FFD060;
        // A 4px strip whose right edge lies 2px left of the content column.
        int stripX = ctx.contentX - 6;
        ctx.gfx.fill(stripX, sy1, stripX + 4, sy2, color);
        if (isCurrent) {
            // Keeps the strip's RGB and replaces its alpha with 0x30; the tint reaches 2px past
            // each side of the content column.
            int tintColor = (color & 0x00FFFFFF) | 0x30000000;
            ctx.gfx.fill(ctx.contentX - 2, sy1, ctx.contentX + ctx.contentW + 2, sy2, tintColor);
        }
    }

    private static void renderBlock(RenderContext ctx, CodexBlock block) {
        // Sealed switch: a CodexBlock type without a case here fails to compile.
        switch (block) {
            case HeadingBlock h -> renderHeading(ctx, h);
            // Top-level paragraphs wrap to the full content width; renderList passes narrower
            // bounds for list item bodies.
            case ParagraphBlock p -> renderParagraph(ctx, p, ctx.contentX, ctx.contentW);
            case ListBlock l -> renderList(ctx, l, 0);
            case BlockContainer c -> renderContainer(ctx, c);
            case InlineTextBlock t -> renderInlineBlock(ctx, t);
            case ItemIconBlock i -> renderItemIconBlock(ctx, i);
            case RecipeBlock r -> renderRecipeBlock(ctx, r);
            case MarginNoteBlock mn -> renderMarginNote(ctx, mn);
            case DiagramBlock d -> renderDiagram(ctx, d);
            case MultiblockBlock m -> renderMultiblock(ctx, m);
            case ResearchMapEmbedBlock e -> renderResearchMapEmbed(ctx, e);
            case EmptyBlock b -> { /* nothing visible */ }
        }
    }

    private static void renderHeading(RenderContext ctx, HeadingBlock h) {
        // Clamps out-of-range levels: 0 or negative renders as level 1, and 4 or higher as level
        // 3.
        int level = Math.max(1, Math.min(3, h.level()));
        float scale = switch (level) {
            case 1 -> H1_SCALE;
            case 2 -> H2_SCALE;
            default -> H3_SCALE;
        };
        int topGap = switch (level) {
            case 1 -> H1_TOP_GAP;
            case 2 -> H2_TOP_GAP;
            default -> H3_TOP_GAP;
        };
        int bottomGap = switch (level) {
            case 1 -> H1_BOTTOM_GAP;
            case 2 -> H2_BOTTOM_GAP;
            default -> H3_BOTTOM_GAP;
        };
        ctx.cursorY += topGap;

        // Scaled line height rounded up; with vanilla's 9px font, H1 gives 18, H2 gives ceil(13.5)
        // = 14 and H3 gives ceil(11.25) = 12.
        int lineH = (int) Math.ceil(ctx.font.lineHeight * scale);
        // H2 (and only H2) gets a diamond prefix.
        MutableComponent head = InlineRenderer.toComponent(h.content());
        if (level == 2) {
            head = Component.literal("❖ ").append(head);
        }
        int sy = ctx.screenY(ctx.cursorY);
        if (ctx.isVisible(ctx.cursorY, lineH)) {
            Matrix3x2fStack pose = ctx.gfx.pose();
            // The pose translates before it scales, so the text drawn at 0,0 grows from its
            // top-left corner; popMatrix restores the pose for later blocks.
            pose.pushMatrix();
            pose.translate(ctx.contentX, sy);
            pose.scale(scale, scale);
            ctx.gfx.text(ctx.font, head, 0, 0, 0xFF1B1008, false);
            pose.popMatrix();
        }
        ctx.cursorY += lineH;

        // The H1 rule is two 1px lines at cursorY and cursorY + 2, 3px in total.
        if (level == 1 && ctx.isVisible(ctx.cursorY - 1, 3)) {
            int ruleY1 = ctx.screenY(ctx.cursorY);
            ctx.gfx.fill(ctx.contentX, ruleY1, ctx.contentX + ctx.contentW, ruleY1 + 1, 0xFF231510);
            ctx.gfx.fill(ctx.contentX, ruleY1 + 2, ctx.contentX + ctx.contentW, ruleY1 + 3, 0xFF231510);
        }
        // The 3px of the rule is reserved even when it was not drawn, so the layout does not shift
        // while scrolling.
        if (level == 1) ctx.cursorY += 3;
        ctx.cursorY += bottomGap;
    }

    private static void renderParagraph(RenderContext ctx, ParagraphBlock p, int x, int width) {
        // Item sprites cannot go through component wrapping, so any paragraph that holds an icon,
        // even one nested inside a style or link, switches to the token layout.
        if (containsInlineIcon(p.content())) {
            renderIconParagraph(ctx, p.content(), x, width);
            return;
        }
        MutableComponent body = InlineRenderer.toComponent(p.content());
        List<FormattedCharSequence> lines = InlineRenderer.wrap(ctx.font, body, width);
        // One pixel of leading below each font line; captureLinkRects uses the same row height.
        int lineH = ctx.font.lineHeight + 1;
        for (FormattedCharSequence line : lines) {
            if (ctx.isVisible(ctx.cursorY, lineH)) {
                ctx.gfx.text(ctx.font, line, x, ctx.screenY(ctx.cursorY), 0xFF231510, false);
            }
            ctx.cursorY += lineH;
        }
        // Recovers the first line's content Y by subtracting the wrapped height from the cursor,
        // e.g. cursor 130 after 3 lines of height 10 gives 100.
        captureLinkRects(ctx, p.content(), x, ctx.cursorY - lineH * lines.size(), width);
        ctx.cursorY += PARA_BOTTOM_GAP;
    }


    // Records a click rect for each link, approximating where it lands in the wrapped lines.
    private static void captureLinkRects(RenderContext ctx, List<Inline> inlines,
                                         int paraLeft, int firstLineContentY, int wrapWidth) {
        // Single-element arrays act as mutable cells, so the recursive walk over nested styles
        // shares one pen position.
        int[] cursorX = new int[]{paraLeft};
        int[] contentY = new int[]{firstLineContentY};
        captureLinkRectsR(ctx, inlines, paraLeft, cursorX, contentY, wrapWidth);
    }

    private static void captureLinkRectsR(RenderContext ctx, List<Inline> inlines,
                                          int paraLeft, int[] cursorX, int[] contentY, int wrapWidth) {
        // Rects are stored in screen coordinates and are added for every link, visible or not.
        // Each link is measured as one run of flattened text, so a link that wraps mid-run gets
        // one rect at its starting position.
        int lineH = ctx.font.lineHeight + 1;
        for (Inline inline : inlines) {
            // Decorative wrappers nest arbitrarily deep but don't break the flow — recurse so the hit rects track the rendered text.
            if (inline instanceof InlineStyle s) {
                captureLinkRectsR(ctx, s.content(), paraLeft, cursorX, contentY, wrapWidth);
                continue;
            }
            if (inline instanceof LineBreak) {
                cursorX[0] = paraLeft;
                contentY[0] += lineH;
                continue;
            }
            String flat = flatText(inline);
            int w = ctx.font.width(flat);
            // Links without a target page are laid out but not made clickable.
            if (inline instanceof Link link && link.hrefPageId() != null) {
                int sy = ctx.screenY(contentY[0]);
                ctx.linkRects.add(new ClickableLinkRect(cursorX[0], sy, w, lineH, link.hrefPageId()));
            }
            cursorX[0] += w;
            // Approximates wrap boundaries to keep hit rects on the right rendered rows; vanilla's split already wrapped the visual text.
            if (cursorX[0] - paraLeft > wrapWidth) {
                cursorX[0] = paraLeft;
                contentY[0] += lineH;
            }
        }
    }

    // Substitutes player-dependent tokens in user-visible text.
    private static String substituteTokens(String s) {
        // Routes text through LangSubst with the local client player; both flatText and tokenize
        // use it, so measured width and drawn text match.
        return LangSubst.formatString(s, Minecraft.getInstance().player);
    }

    /**
     * Flattens an inline subtree to the string used for width measurement, substituting tokens in
     * every Text leaf.
     */
    private static String flatText(Inline inline) {
        return switch (inline) {
            case Text t -> substituteTokens(t.content());
            case LineBreak lb -> "\n";
            case InlineStyle s -> {
                StringBuilder sb = new StringBuilder();
                for (Inline child : s.content()) sb.append(flatText(child));
                yield sb.toString();
            }
            case Link l -> {
                StringBuilder sb = new StringBuilder();
                for (Inline i : l.content()) sb.append(flatText(i));
                yield sb.toString();
            }
            // Icons have no text width here; paragraphs with icons are laid out by renderIconParagraph.
            case InlineItemIcon ignored -> "";
        };
    }

    // Markers occupy leading space at the parent indent; nested lists bump indent by LIST_INDENT_PX so the wrap math gets less width.
    private static void renderList(RenderContext ctx, ListBlock list, int depth) {
        // Each depth level shifts the marker 12px right; a depth-2 list starts 24px in.
        int indent = depth * LIST_INDENT_PX;
        int index = 1;
        for (List<CodexBlock> item : list.items()) {
            // Numbering restarts at 1 for every ListBlock, including nested ones.
            String marker = list.ordered() ? (index + ".") : "•";
            int markerW = ctx.font.width(marker);
            int markerX = ctx.contentX + indent;
            // The body column starts 6px after the marker, and bodyW shrinks by the same amount so
            // wrapped lines end at the right edge of the content.
            int bodyX = markerX + markerW + 6;
            int bodyW = ctx.contentW - indent - markerW - 6;
            int markerContentY = ctx.cursorY;
            int markerScreenY = ctx.screenY(markerContentY);
            // The marker sits on the item's top row, which lines up with the first line of the
            // body paragraph.
            if (ctx.isVisible(markerContentY, ctx.font.lineHeight)) {
                ctx.gfx.text(ctx.font, Component.literal(marker), markerX, markerScreenY, 0xFF231510, false);
            }

            boolean firstBlock = true;
            for (CodexBlock b : item) {
                // The first ParagraphBlock in an item wraps in the body column beside the marker.
                // firstBlock stays true until a paragraph is met, so a paragraph after a leading
                // non-paragraph block is also placed there.
                if (firstBlock && b instanceof ParagraphBlock pb) {
                    renderParagraph(ctx, pb, bodyX, bodyW);
                    firstBlock = false;
                    continue;
                }
                if (b instanceof ListBlock nested) {
                    // Nested lists recurse with depth + 1 instead of going through renderBlock,
                    // which would restart at depth 0.
                    renderList(ctx, nested, depth + 1);
                    continue;
                }
                // Any other block goes through the normal dispatch and so uses the full content
                // width, ignoring the list indent.
                renderBlock(ctx, b);
            }
            // If no paragraph was placed in the body column, one text row is reserved so that the
            // marker does not collide with the next item.
            if (firstBlock) {
                ctx.cursorY += (ctx.font.lineHeight + 1);
            }
            index++;
        }
        ctx.cursorY += LIST_BOTTOM_GAP;
    }

    private static void renderContainer(RenderContext ctx, BlockContainer c) {
        // Children are rendered first so the accent bar can span the height they actually used.
        if (c.kind() == ContainerKind.GATE_PLACEHOLDER) {
            int topBefore = ctx.cursorY;
            for (CodexBlock child : c.children()) renderBlock(ctx, child);
            int bottomAfter = ctx.cursorY;
            // A gate with no rendered height draws no bar. The bar is 2px wide, sits GATE_INSET_X
            // left of the content and extends GATE_BG_PAD_Y above and below.
            if (bottomAfter > topBefore && ctx.isVisible(topBefore, bottomAfter - topBefore)) {
                // Accent bar along the left edge of the gated content.
                int sy1 = ctx.screenY(topBefore) - GATE_BG_PAD_Y;
                int sy2 = ctx.screenY(bottomAfter) + GATE_BG_PAD_Y;
                ctx.gfx.fill(ctx.contentX - GATE_INSET_X, sy1,
                        ctx.contentX - GATE_INSET_X + 2, sy2,
                        0xFFC44A2A);
            }
            return;
        }
        // Other container kinds render their children without a frame.
        for (CodexBlock child : c.children()) {
            renderBlock(ctx, child);
        }
    }

    private static void renderInlineBlock(RenderContext ctx, InlineTextBlock t) {
        // Treated exactly as a full-width paragraph, with the same wrapping, link rects and bottom
        // gap.
        renderParagraph(ctx, new ParagraphBlock(t.content()), ctx.contentX, ctx.contentW);
    }

    private static void renderItemIconBlock(RenderContext ctx, ItemIconBlock i) {
        // Reserves one text row above and one below the 32px icon; with a 9px font the block is 10
        // + 32 + 10 = 52px tall.
        ctx.cursorY += ctx.font.lineHeight + 1;
        // Centred horizontally in the content column.
        int spriteX = ctx.contentX + (ctx.contentW - BLOCK_ICON_SIZE) / 2;
        int sy = ctx.screenY(ctx.cursorY);
        if (ctx.isVisible(ctx.cursorY, BLOCK_ICON_SIZE)) {
            Matrix3x2fStack pose = ctx.gfx.pose();
            pose.pushMatrix();
            pose.translate(spriteX, sy);
            pose.scale(2.0F, 2.0F);
            ctx.gfx.item(i.stack(), 0, 0);
            pose.popMatrix();
        }
        // Registered even when the icon is off-screen, using the same screen coordinates as the
        // sprite.
        registerIconInteractivity(ctx, spriteX, sy, BLOCK_ICON_SIZE, i.stack(), i.linkPageId());
        ctx.cursorY += BLOCK_ICON_SIZE;
        ctx.cursorY += ctx.font.lineHeight + 1;
    }

    /**
     * Recursive search: an icon counts whether it is at top level, inside an InlineStyle or inside
     * a Link.
     */
    private static boolean containsInlineIcon(List<Inline> inlines) {
        for (Inline in : inlines) {
            if (in instanceof InlineItemIcon) return true;
            if (in instanceof InlineStyle s && containsInlineIcon(s.content())) return true;
            if (in instanceof Link l && containsInlineIcon(l.content())) return true;
        }
        return false;
    }

    /**
     * A hand-rolled word wrap over tokens produced by tokenize. Rows are at least 18px tall (icon
     * plus gap); with a 9px font the 10px text row is centred at offset (18 - 10) / 2 = 4.
     */
    private static void renderIconParagraph(RenderContext ctx, List<Inline> inlines, int paraLeft, int paraW) {
        List<LineToken> tokens = new ArrayList<>();
        tokenize(inlines, Style.EMPTY, tokens);
        int textLineH = ctx.font.lineHeight + 1;
        int lineH = Math.max(textLineH, INLINE_ICON_SIZE + INLINE_ICON_GAP);
        int paraRight = paraLeft + paraW;
        int cursorX = paraLeft;
        int contentY = ctx.cursorY;
        for (LineToken tok : tokens) {
            switch (tok) {
                case BreakToken ignored -> {
                    cursorX = paraLeft;
                    contentY += lineH;
                }
                case WordToken w -> {
                    int width = ctx.font.width(w.component());
                    boolean atLineStart = cursorX == paraLeft;
                    // A whitespace run at the start of a row is dropped, so wrapped rows do not
                    // begin with a space.
                    if (atLineStart && w.isWhitespace()) continue;
                    // Wraps only when the word overflows and the row is not empty; a word wider
                    // than the whole paragraph is drawn overflowing on its own row.
                    if (cursorX + width > paraRight && !atLineStart) {
                        cursorX = paraLeft;
                        contentY += lineH;
                        // A whitespace run that triggers a wrap is dropped instead of being
                        // carried to the new row.
                        if (w.isWhitespace()) continue;
                    }
                    int sy = ctx.screenY(contentY);
                    if (ctx.isVisible(contentY, lineH)) {
                        int textY = sy + (lineH - textLineH) / 2;
                        ctx.gfx.text(ctx.font, w.component(), cursorX, textY, 0xFF231510, false);
                        // Word link rects are added only for visible rows, and they cover the
                        // centred text row, not the taller line.
                        if (w.linkPageId() != null) {
                            ctx.linkRects.add(new ClickableLinkRect(
                                    cursorX, textY, width, textLineH, w.linkPageId()));
                        }
                    }
                    cursorX += width;
                }
                case SpriteToken sp -> {
                    int slotW = INLINE_ICON_SIZE + INLINE_ICON_GAP;
                    // The fit test counts only the 16px sprite, not the trailing gap, so an icon
                    // can end flush with the right edge.
                    if (cursorX + INLINE_ICON_SIZE > paraRight && cursorX > paraLeft) {
                        cursorX = paraLeft;
                        contentY += lineH;
                    }
                    int sy = ctx.screenY(contentY);
                    int spriteY = sy + (lineH - INLINE_ICON_SIZE) / 2;
                    if (ctx.isVisible(contentY, lineH)) {
                        ctx.gfx.item(sp.stack(), cursorX, spriteY);
                    }
                    // Icon links and tooltips are registered even when the row is off-screen.
                    registerIconInteractivity(ctx, cursorX, spriteY,
                            INLINE_ICON_SIZE, sp.stack(), sp.linkPageId());
                    cursorX += slotW;
                }
            }
        }
        // The last row is always counted, even when it holds no token; two rows of content leave
        // the cursor at start + 2 × lineH before the bottom gap.
        ctx.cursorY = contentY + lineH;
        ctx.cursorY += PARA_BOTTOM_GAP;
    }

    /**
     * Flattens the inline tree into tokens. Style layers accumulate down the tree, and a Link
     * switches its words to a link style and tags them with its target page.
     */
    private static void tokenize(List<Inline> inlines, Style styleStack, List<LineToken> out) {
        for (Inline in : inlines) {
            switch (in) {
                case Text t -> emitWords(substituteTokens(t.content()), styleStack, null, out);
                case LineBreak ignored -> out.add(new BreakToken());
                case InlineStyle s -> {
                    Style nested = applyStyle(styleStack, s.kind());
                    tokenize(s.content(), nested, out);
                }
                case Link l -> {
                    // The link colour and underline are layered over any style inherited from
                    // enclosing InlineStyles.
                    Style linkStyle = styleStack.withColor(0xFFB96A28).withUnderlined(true);
                    Identifier target = l.hrefPageId();
                    // A null hrefPageId gives link-styled words with no click target.
                    emitLinkWords(l.content(), linkStyle, target, out);
                }
                case InlineItemIcon i -> out.add(new SpriteToken(i.stack(), i.linkPageId()));
            }
        }
    }

    /**
     * Inside a link every word carries the outer target; nested Links add their text without
     * changing the target or style.
     */
    private static void emitLinkWords(List<Inline> inlines, Style style, Identifier link, List<LineToken> out) {
        for (Inline in : inlines) {
            switch (in) {
                case Text t -> emitWords(substituteTokens(t.content()), style, link, out);
                case LineBreak ignored -> out.add(new BreakToken());
                case InlineStyle s -> emitLinkWords(s.content(), applyStyle(style, s.kind()), link, out);
                case Link inner -> emitLinkWords(inner.content(), style, link, out);
                // An icon inside a link keeps its own link when it has one and otherwise inherits
                // the enclosing link's target.
                case InlineItemIcon i -> out.add(new SpriteToken(i.stack(), i.linkPageId() != null ? i.linkPageId() : link));
            }
        }
    }

    // CODE is rendered as italic.
    private static Style applyStyle(Style base, com.sylenix.codex.content.Style kind) {
        // Each call adds a flag to the inherited style, so BOLD nested inside ITALIC renders as
        // both.
        return switch (kind) {
            case BOLD -> base.withBold(true);
            case ITALIC -> base.withItalic(true);
            case CODE -> base.withItalic(true);
        };
    }

    // Whitespace runs ride as their own tokens so wrap logic can drop a leading-of-line space without losing internal spacing.
    private static void emitWords(String text, Style style, Identifier linkPageId, List<LineToken> out) {
        // Splits text into alternating runs of whitespace and non-whitespace, e.g. "a  bc d"
        // becomes "a", "  ", "bc", " ", "d". An empty string emits no tokens.
        int len = text.length();
        int i = 0;
        while (i < len) {
            int start = i;
            boolean ws = Character.isWhitespace(text.charAt(i));
            while (i < len && Character.isWhitespace(text.charAt(i)) == ws) i++;
            String chunk = text.substring(start, i);
            MutableComponent comp = Component.literal(chunk).withStyle(style);
            out.add(new WordToken(comp, ws, linkPageId));
        }
    }

    /**
     * Adds a square link rect when the icon has a target, and sets the item tooltip when the mouse
     * lies inside the half-open square [x, x+size) × [y, y+size); the mouse and the icon are both
     * in screen coordinates.
     */
    private static void registerIconInteractivity(RenderContext ctx, int x, int y, int size,
                                                  ItemStack stack, Identifier linkPageId) {
        if (linkPageId != null) {
            ctx.linkRects.add(new ClickableLinkRect(x, y, size, size, linkPageId));
        }
        if (ctx.mouseX >= x && ctx.mouseX < x + size
                && ctx.mouseY >= y && ctx.mouseY < y + size) {
            ctx.gfx.setTooltipForNextFrame(ctx.font, stack, ctx.mouseX, ctx.mouseY);
        }
    }

    private static void renderMarginNote(RenderContext ctx, MarginNoteBlock note) {
        ctx.cursorY += MARGIN_NOTE_TOP_GAP;

        // E.g. with contentW 300: 0.66 × 300 = 198, min(284, 198) = 198, max(160, 198) = 198. With
        // contentW 200: 132 is raised to the 160 minimum.
        int boxW = Math.max(MARGIN_NOTE_MIN_W,
                Math.min(ctx.contentW - 16,
                         (int) (ctx.contentW * MARGIN_NOTE_WIDTH_FRACTION)));
        // Text wraps inside the padding on both sides.
        int textW = boxW - MARGIN_NOTE_PAD * 2;
        int boxX = ctx.contentX + (ctx.contentW - boxW) / 2;
        int boxY = ctx.cursorY;
        int innerY = boxY + MARGIN_NOTE_PAD;

        // A null or blank title is skipped entirely, including the extra 2px gap that otherwise
        // separates title and body.
        if (note.title() != null && !note.title().isBlank()) {
            for (FormattedCharSequence line : ctx.font.split(
                        Component.literal(note.title()).withStyle(ChatFormatting.BOLD), textW)) {
                int sy = ctx.screenY(innerY);
                if (ctx.isVisible(innerY, ctx.font.lineHeight)) {
                    ctx.gfx.text(ctx.font, line, boxX + MARGIN_NOTE_PAD, sy, 0xFFC8883E, false);
                }
                innerY += ctx.font.lineHeight + 1;
            }
            innerY += 2;
        }

        if (!note.body().isEmpty()) {
            MutableComponent body = InlineRenderer.toComponent(note.body());
            int lineH = ctx.font.lineHeight + 1;
            // The body goes through the same component conversion and wrapping as paragraphs, but
            // at the narrower text width.
            for (FormattedCharSequence line : InlineRenderer.wrap(ctx.font, body, textW)) {
                int sy = ctx.screenY(innerY);
                if (ctx.isVisible(innerY, lineH)) {
                    ctx.gfx.text(ctx.font, line, boxX + MARGIN_NOTE_PAD, sy, 0xFF7A6648, false);
                }
                innerY += lineH;
            }
        }

        // 1px border drawn with four fills.
        int boxBottomContentY = innerY + MARGIN_NOTE_PAD;
        int boxHeight = boxBottomContentY - boxY;
        if (ctx.isVisible(boxY, boxHeight)) {
            int sy1 = ctx.screenY(boxY);
            int sy2 = ctx.screenY(boxBottomContentY);
            ctx.gfx.fill(boxX, sy1, boxX + boxW, sy1 + 1, 0xFFC8883E);
            ctx.gfx.fill(boxX, sy2 - 1, boxX + boxW, sy2, 0xFFC8883E);
            ctx.gfx.fill(boxX, sy1, boxX + 1, sy2, 0xFFC8883E);
            ctx.gfx.fill(boxX + boxW - 1, sy1, boxX + boxW, sy2, 0xFFC8883E);
        }

        ctx.cursorY = boxBottomContentY + MARGIN_NOTE_BOTTOM_GAP;
    }

    private static void renderDiagram(RenderContext ctx, DiagramBlock d) {
        ctx.cursorY += DIAGRAM_VPAD;

        // Non-positive dimensions fall back to 256 × 128.
        int nativeW = d.width() > 0 ? d.width() : 256;
        int nativeH = d.height() > 0 ? d.height() : 128;

        int drawW;
        int drawH;
        if (nativeW <= ctx.contentW) {
            drawW = nativeW;
            drawH = nativeH;
        } else {
            drawW = ctx.contentW;
            // Fit to the content width, keeping the aspect ratio.
            drawH = (int) ((long) nativeH * ctx.contentW / nativeW);
        }

        int drawX = ctx.contentX + (ctx.contentW - drawW) / 2;
        int contentTopY = ctx.cursorY;

        if (ctx.isVisible(contentTopY, drawH)) {
            int sy = ctx.screenY(contentTopY);
            ctx.gfx.fill(drawX, sy, drawX + drawW, sy + drawH, 0xFFD8C394);
            ctx.gfx.outline(drawX, sy, drawW, drawH, 0xFFBFA672);
            // The diagram is drawn as a filled, outlined box labelled with the texture path,
            // centred in the box.
            String label = "[diagram: " + d.texture().getPath() + "]";
            int labelW = ctx.font.width(label);
            int labelX = drawX + (drawW - labelW) / 2;
            int labelY = sy + (drawH - ctx.font.lineHeight) / 2;
            ctx.gfx.text(ctx.font, Component.literal(label), labelX, labelY, 0xFF7A6648, false);
        }

        ctx.cursorY = contentTopY + drawH;

        // A null or blank caption adds nothing; otherwise it is set 4px below the box, each line
        // centred on its own.
        if (d.caption() != null && !d.caption().isBlank()) {
            ctx.cursorY += 4;
            MutableComponent caption = Component.literal(d.caption())
                    .withStyle(ChatFormatting.ITALIC);
            for (FormattedCharSequence line : ctx.font.split(caption, ctx.contentW)) {
                int lineW = ctx.font.width(line);
                int lineX = ctx.contentX + (ctx.contentW - lineW) / 2;
                int sy = ctx.screenY(ctx.cursorY);
                if (ctx.isVisible(ctx.cursorY, ctx.font.lineHeight)) {
                    ctx.gfx.text(ctx.font, line, lineX, sy, 0xFF7A6648, false);
                }
                ctx.cursorY += ctx.font.lineHeight + 1;
            }
        }

        ctx.cursorY += DIAGRAM_VPAD;
    }

    /**
     * Draws a size header, then one slot grid per layer from y = 0 upward, then a legend of the
     * non-air predicates, padded by MB_VPAD above and below.
     */
    private static void renderMultiblock(RenderContext ctx, MultiblockBlock mb) {
        ctx.cursorY += MB_VPAD;

        Optional<MultiblockPattern> patternOpt = MultiblockPatternRegistry.INSTANCE.get(mb.patternId());
        // An unknown pattern id renders a one-row placeholder that keeps the same top and bottom
        // padding.
        if (patternOpt.isEmpty()) {
            renderMultiblockMissing(ctx, mb);
            ctx.cursorY += MB_VPAD;
            return;
        }
        MultiblockPattern pattern = patternOpt.get();
        // Can be EMPTY when the controller id is null or resolves to no item; controller cells
        // then show only a frame.
        ItemStack controllerStack = stackForId(mb.controllerId());

        // Reads width × height × depth, e.g. "Construction — 3×2×3".
        String header = "Construction — " + pattern.width() + "×" + pattern.height() + "×" + pattern.depth();
        int headerY = ctx.cursorY;
        if (ctx.isVisible(headerY, ctx.font.lineHeight)) {
            int hx = ctx.contentX;
            int hy = ctx.screenY(ctx.cursorY);
            ctx.gfx.text(ctx.font, Component.literal(header).withStyle(ChatFormatting.BOLD),
                    hx, hy, 0xFF1B1008, false);
        }
        ctx.cursorY += ctx.font.lineHeight + MB_LABEL_GAP;

        int h = pattern.height();
        int w = pattern.width();
        int d = pattern.depth();

        for (int y = 0; y < h; y++) {
            renderMultiblockLayer(ctx, pattern, y, w, d, controllerStack);
            // Layers are separated by MB_LAYER_GAP; no gap follows the last layer.
            if (y < h - 1) ctx.cursorY += MB_LAYER_GAP;
        }

        ctx.cursorY += MB_LEGEND_TOP_GAP;
        renderMultiblockLegend(ctx, pattern, controllerStack);
        ctx.cursorY += MB_VPAD;
    }

    /**
     * Draws one horizontal slice: a label row, then a grid with x running across and z running
     * down, centred in the content column.
     */
    private static void renderMultiblockLayer(RenderContext ctx, MultiblockPattern pattern,
                                              int y, int w, int d, ItemStack controllerStack) {
        String label = layerLabel(y, pattern.height());
        int labelY = ctx.cursorY;
        if (ctx.isVisible(labelY, ctx.font.lineHeight)) {
            ctx.gfx.text(ctx.font,
                    Component.literal(label).withStyle(ChatFormatting.ITALIC),
                    ctx.contentX, ctx.screenY(ctx.cursorY), 0xFF7A6648, false);
        }
        ctx.cursorY += ctx.font.lineHeight + MB_LABEL_GAP;

        int gridW = w * MB_SLOT;
        int gridH = d * MB_SLOT;
        // A grid wider than the column is clamped to its left edge instead of getting a negative
        // offset.
        int gridX = ctx.contentX + Math.max(0, (ctx.contentW - gridW) / 2);
        int gridContentY = ctx.cursorY;
        int gridScreenY = ctx.screenY(gridContentY);

        // Visibility is tested once for the whole grid, so frames and items appear or disappear
        // together.
        boolean visible = ctx.isVisible(gridContentY, gridH);
        for (int z = 0; z < d; z++) {
            for (int x = 0; x < w; x++) {
                int sx = gridX + x * MB_SLOT;
                int sy = gridScreenY + z * MB_SLOT;
                drawSlotFrame(ctx, sx, sy, visible);
                ItemStack stack = stackForCell(pattern, x, y, z, controllerStack);
                if (visible && !stack.isEmpty()) {
                    ctx.gfx.item(stack, sx + 1, sy + 1);
                }
                // Tooltips are registered for every non-empty cell whether or not the grid is
                // drawn.
                if (!stack.isEmpty()) {
                    registerSlotInteractivity(ctx, sx, sy, stack);
                }
            }
        }
        ctx.cursorY = gridContentY + gridH;
    }

    /**
     * E.g. with h = 3: "Layer 0 (bottom)", "Layer 1", "Layer 2 (top)"; a one-layer pattern reads
     * "Single layer".
     */
    private static String layerLabel(int y, int h) {
        if (h == 1) return "Single layer";
        String suffix;
        if (y == 0) suffix = " (bottom)";
        else if (y == h - 1) suffix = " (top)";
        else suffix = "";
        return "Layer " + y + suffix;
    }

    private static void renderMultiblockLegend(RenderContext ctx, MultiblockPattern pattern,
                                               ItemStack controllerStack) {
        // One row per legend entry in the map's iteration order; Air entries are omitted.
        for (Map.Entry<Character, PatternPredicate> entry : pattern.legend().entrySet()) {
            PatternPredicate pred = entry.getValue();
            if (pred instanceof PatternPredicate.Air) continue;

            ItemStack stack = stackForPredicate(pred, controllerStack);
            String name = legendName(pred, stack);

            // Rows are at least one slot tall, and the cursor moves by rowH + 2 per row whether or
            // not the row was drawn.
            int rowH = Math.max(MB_SLOT, ctx.font.lineHeight + 2);
            int contentY = ctx.cursorY;
            if (ctx.isVisible(contentY, rowH)) {
                int sy = ctx.screenY(contentY);
                int sx = ctx.contentX + 4;
                drawSlotFrame(ctx, sx, sy, true);
                if (!stack.isEmpty()) {
                    ctx.gfx.item(stack, sx + 1, sy + 1);
                }
                if (!stack.isEmpty()) {
                    registerSlotInteractivity(ctx, sx, sy, stack);
                }

                int textY = sy + (rowH - ctx.font.lineHeight) / 2;
                ctx.gfx.text(ctx.font, Component.literal(name),
                        sx + MB_SLOT + 6, textY, 0xFF231510, false);
            }
            ctx.cursorY = contentY + rowH + 2;
        }
    }

    /**
     * Prefers the resolved item's display name; otherwise it falls back to "Controller" or the raw
     * block id. Tags list the display names of every accepted block item.
     */
    private static String legendName(PatternPredicate pred, ItemStack stack) {
        if (pred instanceof PatternPredicate.Controller) {
            return stack.isEmpty() ? "Controller" : stack.getHoverName().getString();
        }
        if (pred instanceof PatternPredicate.Block b) {
            return stack.isEmpty() ? b.blockId().toString() : stack.getHoverName().getString();
        }
        if (pred instanceof PatternPredicate.Tag t) {
            String label = tagDisplayName(t.tagId());
            List<ItemStack> stacks = resolveTagStacks(t.tagId());
            // Shown when the tag is missing or none of its blocks has an item form.
            if (stacks.isEmpty()) return label + " — accepts: <none>";
            String accepted = String.join(", ", stacks.stream()
                    .map(s -> s.getHoverName().getString())
                    .toList());
            return label + " — accepts: " + accepted;
        }
        if (pred instanceof PatternPredicate.Any) return "Any block";
        // Any other predicate kind shows its typeId string.
        return pred.typeId();
    }

    private static String tagDisplayName(Identifier tagId) {
        // The lang key is built from the tag path only; the namespace is not part of it.
        String key = "sylenix.tag.block." + tagId.getPath();
        Component translated = Component.translatable(key);
        String resolved = translated.getString();
        // Vanilla returns the raw key on lang miss — fall back to the tag id so the legend never reads "sylenix.tag.block.foo".
        return resolved.equals(key) ? tagId.toString() : resolved;
    }

    private static ItemStack stackForCell(MultiblockPattern pattern, int x, int y, int z,
                                          ItemStack controllerStack) {
        // Cells reuse the legend's predicate-to-stack mapping, so a cell and its legend row show
        // the same item.
        return stackForPredicate(pattern.at(x, y, z), controllerStack);
    }

    private static ItemStack stackForPredicate(PatternPredicate pred,
                                               ItemStack controllerStack) {
        if (pred instanceof PatternPredicate.Controller) return controllerStack;
        if (pred instanceof PatternPredicate.Block b) return stackForId(b.blockId());
        // Tag cells cycle through the tag's block items on the same clock as recipe slots. Air,
        // Any and unrecognised predicates give EMPTY, which draws a bare frame.
        if (pred instanceof PatternPredicate.Tag t) return pickCycled(resolveTagStacks(t.tagId()));
        return ItemStack.EMPTY;
    }

    // Resolves a block tag to the item forms of its blocks, skipping blocks without one.
    private static List<ItemStack> resolveTagStacks(Identifier tagId) {
        // BLOCK.get on a tag key yields an Optional holder set; an unbound tag becomes an empty
        // list.
        TagKey<Block> key = TagKey.create(BuiltInRegistries.BLOCK.key(), tagId);
        return BuiltInRegistries.BLOCK.get(key)
                .map(holderSet -> holderSet.stream()
                        .map(holder -> new ItemStack(holder.value()))
                        .filter(stack -> !stack.isEmpty())
                        .toList())
                .orElse(List.of());
    }

    /**
     * A null id, a null lookup result or air all yield EMPTY, which callers treat as "draw
     * nothing, no tooltip".
     */
    private static ItemStack stackForId(Identifier id) {
        if (id == null) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item);
    }

    private static void renderMultiblockMissing(RenderContext ctx, MultiblockBlock mb) {
        // Same row height as a legend row, spanning the full content width.
        int rowH = Math.max(MB_SLOT, ctx.font.lineHeight + 2);
        if (ctx.isVisible(ctx.cursorY, rowH)) {
            int sy = ctx.screenY(ctx.cursorY);
            int sx = ctx.contentX;
            int boxW = ctx.contentW;
            ctx.gfx.fill(sx, sy, sx + boxW, sy + rowH, 0xFFD8C394);
            ctx.gfx.outline(sx, sy, boxW, rowH, 0xFFD4C094);
            String label = "[multiblock pattern not loaded: " + mb.patternId() + "]";
            int textY = sy + (rowH - ctx.font.lineHeight) / 2;
            ctx.gfx.text(ctx.font,
                    Component.literal(label).withStyle(ChatFormatting.ITALIC),
                    sx + 6, textY, 0xFF7A6648, false);
        }
        ctx.cursorY += rowH;
    }

    /**
     * Draws a card for one research node: a state stripe, the node name, a state chip and a
     * call-to-action line. The whole card is a button that opens the research map, and an optional
     * "builds on" line follows below.
     */
    private static void renderResearchMapEmbed(RenderContext ctx, ResearchMapEmbedBlock embed) {
        ctx.cursorY += RM_EMBED_VPAD;
        int w = ctx.contentW;
        int h = RM_EMBED_HEIGHT;
        int x = ctx.contentX;
        int contentTopY = ctx.cursorY;

        Identifier focusId = embed.focusNodeId();
        ResearchNode node = ClientResearchState.INSTANCE.nodes().get(focusId);
        // State is fetched only for known nodes; an unknown id gets the default stripe colour, its
        // id path as the name, and no chip.
        NodeState state = node == null ? null : ClientResearchState.INSTANCE.state(focusId);

        if (ctx.isVisible(contentTopY, h)) {
            int sy = ctx.screenY(contentTopY);

            ctx.gfx.fill(x, sy, x + w, sy + h, 0xFFD8C394);
            ctx.gfx.outline(x, sy, w, h, 0xFFBFA672);

            // Left accent bar color-codes the node's state.
            int stripeColor = state == null ? 0xFFC8883E : switch (state) {
                case UNLOCKED -> 0xFF2F7A66;
                case HINTED -> 0xFFD9A347;
                case LOCKED -> 0xFFD4C098;
            };
            ctx.gfx.fill(x, sy, x + 3, sy + h, stripeColor);

            String pre = "RESEARCH NODE";
            ctx.gfx.text(ctx.font, Component.literal(pre),
                    x + 10, sy + 6, 0xFF7A6648, false);

            Component name = node == null
                    ? Component.literal(focusId.getPath())
                    : Component.translatable(ResearchNode.nameKey(focusId));
            ctx.gfx.text(ctx.font, name,
                    x + 10, sy + 18, 0xFF1B1008, false);

            // State chip, right-aligned in the box.
            if (state != null) {
                String chipLabel = switch (state) {
                    case UNLOCKED -> "UNLOCKED";
                    // The HINTED state is labelled "READY".
                    case HINTED -> "READY";
                    case LOCKED -> "LOCKED";
                };
                int chipTextW = ctx.font.width(chipLabel);
                int chipW = chipTextW + 10;
                int chipH = 12;
                // The chip is right-aligned 10px inside the box and shares the stripe colour.
                int chipX = x + w - chipW - 10;
                int chipY = sy + 8;
                ctx.gfx.fill(chipX, chipY, chipX + chipW, chipY + chipH, stripeColor);
                ctx.gfx.text(ctx.font, Component.literal(chipLabel),
                        chipX + 5, chipY + 2, 0xFF231510, false);
            }

            String cta = "Open in Research Map  ·  Backspace returns here";
            int ctaW = ctx.font.width(cta);
            ctx.gfx.text(ctx.font, Component.literal(cta),
                    x + w - ctaW - 10, sy + h - 12, 0xFF7A6648, false);
        }

        // The current view is pushed onto history before the tab changes, then the map is asked to
        // centre on the focus node with the embed's radius.
        Runnable openMap = () -> {
            CodexNavState.INSTANCE.pushHistoryFromCurrent();
            CodexNavState.INSTANCE.setActiveTab(Tab.RESEARCH_MAP);
            ResearchMapTabContent
                    .requestCenterOn(embed.focusNodeId(), embed.radius());
        };
        int sy = ctx.screenY(contentTopY);
        // Added on every render, visible or not, in screen coordinates, so clicks hit wherever the
        // card is drawn.
        ctx.buttonRects.add(new ButtonRect(x, sy, w, h, openMap));

        // Lists the nodes this one builds on; names with a codex page are clickable.
        int afterBoxY = contentTopY + h + 2;
        if (node != null && !node.buildsOn().isEmpty()) {
            int lh = ctx.font.lineHeight;
            // The whole row is drawn or skipped as one unit, and it does not wrap, so long
            // reference lists can run past the content width.
            if (ctx.isVisible(afterBoxY, lh + 2)) {
                int lineSy = ctx.screenY(afterBoxY);
                Component prefix = Component.translatable("sylenix.codex.research.builds_on").copy()
                        .append(Component.literal(": "));
                int cx = ctx.contentX;
                ctx.gfx.text(ctx.font, prefix, cx, lineSy, 0xFF7A6648, false);
                cx += ctx.font.width(prefix);
                boolean first = true;
                for (Identifier ref : node.buildsOn()) {
                    if (!first) {
                        Component sep = Component.literal(" · ");
                        ctx.gfx.text(ctx.font, sep, cx, lineSy, 0xFF7A6648, false);
                        cx += ctx.font.width(sep);
                    }
                    first = false;
                    Component refName = Component.translatable(ResearchNode.nameKey(ref));
                    int nameW = ctx.font.width(refName);
                    Identifier pageId = CodexAccess.pageIdForResearchNode(ref);
                    // A reference is clickable only when the registry holds front matter for its
                    // page; the others are drawn in the muted colour with no button.
                    boolean pageExists = CodexDocumentRegistry.INSTANCE
                            .frontMatterFor(pageId) != null;
                    int color = pageExists ? 0xFF8F4E18 : 0xFF7A6648;
                    ctx.gfx.text(ctx.font, refName, cx, lineSy, color, false);
                    if (pageExists) {
                        Identifier target = ref;
                        ctx.buttonRects.add(new ButtonRect(cx, lineSy, nameW, lh,
                                () -> CodexAccess.openCodexAtResearchNode(target)));
                    }
                    cx += nameW;
                }
            }
            // The row's height is reserved only when the node has references; otherwise the block
            // ends right after the card and its padding.
            ctx.cursorY = afterBoxY + lh + RM_EMBED_VPAD;
        } else {
            ctx.cursorY = contentTopY + h + RM_EMBED_VPAD;
        }
    }

    /**
     * Every recipe widget gets the same top and bottom gaps; each widget advances the cursor by
     * its own height.
     */
    private static void renderRecipeBlock(RenderContext ctx, RecipeBlock block) {
        ctx.cursorY += RECIPE_TOP_GAP;
        switch (block.widget()) {
            case RecipeWidget.CraftingWidget c -> renderCraftingWidget(ctx, c);
            case RecipeWidget.ProcessWidget p -> renderProcessWidget(ctx, p);
            case RecipeWidget.ChemistryWidget w -> renderChemistryWidget(ctx, w);
            case RecipeWidget.DistillationWidget d -> renderDistillationWidget(ctx, d);
        }
        ctx.cursorY += RECIPE_BOTTOM_GAP;
    }

    private static void renderCraftingWidget(RenderContext ctx, RecipeWidget.CraftingWidget w) {
        // 54 + 24 + 18 = 96px in total, centred in the content column and clamped to the left edge
        // when the column is narrower.
        int totalW = RECIPE_GRID + RECIPE_ARROW_W + RECIPE_SLOT;
        int startX = ctx.contentX + Math.max(0, (ctx.contentW - totalW) / 2);
        int gridX = startX;
        int gridScreenY = ctx.screenY(ctx.cursorY);
        boolean visible = ctx.isVisible(ctx.cursorY, RECIPE_GRID);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int sx = gridX + col * RECIPE_SLOT;
                int sy = gridScreenY + row * RECIPE_SLOT;
                drawSlotFrame(ctx, sx, sy, visible);
                // Cells are row-major: row 1, col 2 reads index 5. Each cell is a list of
                // alternatives that pickCycled rotates.
                List<ItemStack> stacks = w.cells().get(row * 3 + col);
                ItemStack display = pickCycled(stacks);
                if (visible && !display.isEmpty()) {
                    ctx.gfx.item(display, sx + 1, sy + 1);
                }
                if (!display.isEmpty()) {
                    registerSlotInteractivity(ctx, sx, sy, display);
                }
            }
        }

        int arrowX = gridX + RECIPE_GRID;
        int arrowMidY = gridScreenY + RECIPE_GRID / 2;
        if (visible) drawArrow(ctx, arrowX, arrowMidY, RECIPE_ARROW_W);

        int outX = arrowX + RECIPE_ARROW_W;
        // The output slot lines up with the middle grid row, one slot below the top.
        int outY = gridScreenY + RECIPE_SLOT;
        drawSlotFrame(ctx, outX, outY, visible);
        if (visible && !w.output().isEmpty()) {
            ctx.gfx.item(w.output(), outX + 1, outY + 1);
            // itemDecorations overlays the stack count on the output.
            ctx.gfx.itemDecorations(ctx.font, w.output(), outX + 1, outY + 1);
        }
        if (!w.output().isEmpty()) {
            registerSlotInteractivity(ctx, outX, outY, w.output());
        }

        ctx.cursorY += RECIPE_GRID;
    }

    // Input slot, arrow labelled with the process kind, output slot.
    private static void renderProcessWidget(RenderContext ctx, RecipeWidget.ProcessWidget w) {
        // 18 + 24 + 18 = 60px; only the 18px slot row counts toward the widget's height.
        int totalW = RECIPE_SLOT + RECIPE_ARROW_W + RECIPE_SLOT;
        int startX = ctx.contentX + Math.max(0, (ctx.contentW - totalW) / 2);
        int sy = ctx.screenY(ctx.cursorY);
        boolean visible = ctx.isVisible(ctx.cursorY, RECIPE_SLOT);

        int inX = startX;
        drawSlotFrame(ctx, inX, sy, visible);
        ItemStack input = pickCycled(w.inputStacks());
        if (visible && !input.isEmpty()) {
            ctx.gfx.item(input, inX + 1, sy + 1);
        }
        if (!input.isEmpty()) {
            registerSlotInteractivity(ctx, inX, sy, input);
        }

        int arrowX = inX + RECIPE_SLOT;
        int arrowMidY = sy + RECIPE_SLOT / 2;
        if (visible) {
            drawArrow(ctx, arrowX, arrowMidY, RECIPE_ARROW_W);
            String label = labelFor(w.kind());
            int labelW = ctx.font.width(label);
            int labelX = arrowX + (RECIPE_ARROW_W - labelW) / 2;
            // The label sits one font line above the slots, over the arrow, inside the space left
            // by RECIPE_TOP_GAP.
            int labelY = sy - ctx.font.lineHeight - 1;
            ctx.gfx.text(ctx.font, Component.literal(label), labelX, labelY, 0xFF7A6648, false);
        }

        int outX = arrowX + RECIPE_ARROW_W;
        drawSlotFrame(ctx, outX, sy, visible);
        if (visible && !w.output().isEmpty()) {
            ctx.gfx.item(w.output(), outX + 1, sy + 1);
            ctx.gfx.itemDecorations(ctx.font, w.output(), outX + 1, sy + 1);
        }
        if (!w.output().isEmpty()) {
            registerSlotInteractivity(ctx, outX, sy, w.output());
        }

        ctx.cursorY += RECIPE_SLOT;
    }

    private static String labelFor(RecipeWidget.ProcessKind kind) {
        return switch (kind) {
            case MILLING -> "mill";
            case DRYING -> "dry";
            case CURING -> "cure";
        };
    }

    // Rows of items, fluids and gases; inputs left of the arrow, outputs right of it, process footer below.
    private static void renderChemistryWidget(RenderContext ctx, RecipeWidget.ChemistryWidget w) {
        int leftCols = 2;
        int rightCols = 2;
        // Two input columns, the arrow and two output columns: 4 × 18 + 24 = 96px.
        int totalW = (leftCols + rightCols) * RECIPE_SLOT + RECIPE_ARROW_W;
        int startX = ctx.contentX + Math.max(0, (ctx.contentW - totalW) / 2);
        int rowsHeight = RECIPE_GRID;
        int gridScreenY = ctx.screenY(ctx.cursorY);
        int footerLineHeight = ctx.font.lineHeight + 2;
        // The visibility test spans the three rows plus the footer, so the entire widget is drawn
        // or skipped as one unit.
        boolean visible = ctx.isVisible(ctx.cursorY, rowsHeight + footerLineHeight);

        int leftX = startX;
        // The output columns start after the input columns and the arrow, at startX + 36 + 24 =
        // startX + 60.
        int rightX = startX + leftCols * RECIPE_SLOT + RECIPE_ARROW_W;

        // Row 0: item inputs (cols 0-1), output on col 2, byproduct on col 3.
        for (int col = 0; col < leftCols; col++) {
            int sx = leftX + col * RECIPE_SLOT;
            int sy = gridScreenY;
            drawSlotFrame(ctx, sx, sy, visible);
            // Only the first two item inputs have slots; the frames are drawn even when fewer
            // inputs exist.
            if (col < w.itemInputs().size()) {
                ItemStack pick = pickCycled(w.itemInputs().get(col));
                if (visible && !pick.isEmpty()) {
                    ctx.gfx.item(pick, sx + 1, sy + 1);
                }
                if (!pick.isEmpty()) {
                    if (visible) ctx.gfx.itemDecorations(ctx.font, pick, sx + 1, sy + 1);
                    registerSlotInteractivity(ctx, sx, sy, pick);
                }
            }
        }
        ItemStack itemOut = w.itemOutput().orElse(ItemStack.EMPTY);
        drawSlotFrame(ctx, rightX, gridScreenY, visible);
        if (visible && !itemOut.isEmpty()) {
            ctx.gfx.item(itemOut, rightX + 1, gridScreenY + 1);
            ctx.gfx.itemDecorations(ctx.font, itemOut, rightX + 1, gridScreenY + 1);
        }
        if (!itemOut.isEmpty()) registerSlotInteractivity(ctx, rightX, gridScreenY, itemOut);

        ItemStack byp = w.byproduct().orElse(ItemStack.EMPTY);
        int bypX = rightX + RECIPE_SLOT;
        drawSlotFrame(ctx, bypX, gridScreenY, visible);
        if (visible && !byp.isEmpty()) {
            ctx.gfx.item(byp, bypX + 1, gridScreenY + 1);
            ctx.gfx.itemDecorations(ctx.font, byp, bypX + 1, gridScreenY + 1);
        }
        if (!byp.isEmpty()) registerSlotInteractivity(ctx, bypX, gridScreenY, byp);

        // Row 1: fluid inputs (cols 0-1) + fluid output (col 2).
        int row1Y = gridScreenY + RECIPE_SLOT;
        for (int col = 0; col < leftCols; col++) {
            int sx = leftX + col * RECIPE_SLOT;
            drawSlotFrame(ctx, sx, row1Y, visible);
            // Fluid inputs follow the same two-slot rule as the item inputs; the fluid output slot
            // frame is always drawn.
            if (col < w.fluidInputs().size()) {
                FluidStack fs = w.fluidInputs().get(col);
                if (visible && !fs.isEmpty()) drawFluidSlot(ctx, sx, row1Y, fs);
                if (!fs.isEmpty()) registerFluidTooltip(ctx, sx, row1Y, fs);
            }
        }
        FluidStack fluidOut = w.fluidOutput().orElse(FluidStack.EMPTY);
        drawSlotFrame(ctx, rightX, row1Y, visible);
        if (visible && !fluidOut.isEmpty()) drawFluidSlot(ctx, rightX, row1Y, fluidOut);
        if (!fluidOut.isEmpty()) registerFluidTooltip(ctx, rightX, row1Y, fluidOut);

        // Row 2: gas input (col 0) and gas output (col 2); hover shows the name and volume.
        int row2Y = gridScreenY + RECIPE_SLOT * 2;
        // Gas slots, unlike the item and fluid rows, are framed only when the recipe has that gas.
        if (w.gasInput().isPresent()) {
            int sx = leftX;
            drawSlotFrame(ctx, sx, row2Y, visible);
            if (visible) drawGasSlot(ctx, sx, row2Y, w.gasInput().get());
            registerGasTooltip(ctx, sx, row2Y, w.gasInput().get());
        }
        if (w.gasOutput().isPresent()) {
            drawSlotFrame(ctx, rightX, row2Y, visible);
            if (visible) drawGasSlot(ctx, rightX, row2Y, w.gasOutput().get());
            registerGasTooltip(ctx, rightX, row2Y, w.gasOutput().get());
        }

        // Single arrow between the input columns and the output columns, on the first row.
        int arrowX = leftX + leftCols * RECIPE_SLOT;
        int arrowMidY = gridScreenY + RECIPE_SLOT / 2;
        if (visible) drawArrow(ctx, arrowX, arrowMidY, RECIPE_ARROW_W);

        // Footer line: process time + heat-source label.
        if (visible) {
            int footerY = gridScreenY + rowsHeight + 2;
            String heat = switch (w.kind()) {
                case CALCINER -> "steam-heated";
                case IRONWORKS_MK1 -> "blast-furnace";
                case CHEMISTRY_BENCH -> "tabletop";
                case CEMENT_MIXER -> "rotational drum";
            };
            // E.g. "process: 200t   heat: tabletop" for a 200-tick chemistry bench recipe.
            String footer = "process: " + w.processTimeTicks() + "t   heat: " + heat;
            ctx.gfx.text(ctx.font, Component.literal(footer), startX, footerY, 0xFF7A6648, false);
        }

        ctx.cursorY += rowsHeight + footerLineHeight;
    }

    // Fluid inlet on the left, one outlet slot per fraction band on the right, process footer below.
    private static void renderDistillationWidget(RenderContext ctx, RecipeWidget.DistillationWidget w) {
        // 78 = the outlet column offset (2 × 18 + 24 = 60) plus one 18px slot.
        int totalW = 78;
        int startX = ctx.contentX + Math.max(0, (ctx.contentW - totalW) / 2);
        int rowsHeight = RECIPE_GRID;
        int gridScreenY = ctx.screenY(ctx.cursorY);
        int footerLineHeight = ctx.font.lineHeight + 2;
        boolean visible = ctx.isVisible(ctx.cursorY, rowsHeight + footerLineHeight);

        // The inlet is inset 9px, so the inlet, the arrow and the outlet fill the 78px span.
        int leftX = startX + 9;
        // Inlet slot at vertical center, outlet slots stacked by band with a color strip to their left.
        int rightX = startX + RECIPE_SLOT * 2 + RECIPE_ARROW_W;

        // The inlet sits on the middle of the three rows, level with the MID outlet.
        int inputY = gridScreenY + RECIPE_SLOT;
        drawSlotFrame(ctx, leftX, inputY, visible);
        if (visible && !w.fluidInput().isEmpty()) {
            drawFluidSlot(ctx, leftX, inputY, w.fluidInput());
        }
        if (!w.fluidInput().isEmpty()) {
            registerFluidTooltip(ctx, leftX, inputY, w.fluidInput());
        }

        for (RecipeWidget.BandedFluid f : w.fractions()) {
            // The outlet row comes from the band, not from list order; two fractions in the same
            // band draw into the same slot.
            int y = gridScreenY + bandRow(f.band()) * RECIPE_SLOT;
            // Band-color strip to the left of each outlet slot; HIGH at the top, LOW at the bottom.
            int bandColor = bandColor(f.band());
            if (visible) {
                ctx.gfx.fill(rightX - 2, y + 1, rightX, y + RECIPE_SLOT - 1, bandColor);
            }
            drawSlotFrame(ctx, rightX, y, visible);
            if (visible && !f.stack().isEmpty()) drawFluidSlot(ctx, rightX, y, f.stack());
            if (!f.stack().isEmpty()) registerFluidTooltip(ctx, rightX, y, f.stack());
        }

        int arrowX = leftX + RECIPE_SLOT;
        int arrowMidY = inputY + RECIPE_SLOT / 2;
        if (visible) drawArrow(ctx, arrowX, arrowMidY, RECIPE_ARROW_W);

        if (visible) {
            int footerY = gridScreenY + rowsHeight + 2;
            String footer = "process: " + w.processTimeTicks() + "t   min steam: "
                    + String.format("%.1f", w.minSteamPressureX10() / 10.0) + " bar";
            ctx.gfx.text(ctx.font, Component.literal(footer), startX, footerY, 0xFF7A6648, false);
        }

        ctx.cursorY += rowsHeight + footerLineHeight;
    }

    /**
     * Maps a band to a row index counted from the top of the widget.
     */
    private static int bandRow(RecipeWidget.Band band) {
        return switch (band) {
            case LOW -> 2;
            case MID -> 1;
            case HIGH -> 0;
        };
    }

    private static int bandColor(RecipeWidget.Band band) {
        return switch (band) {
            case LOW -> 0xFF1A1410;
            case MID -> 0xFF6B3A1F;
            case HIGH -> 0xFFC8B05A;
        };
    }

    // Plain color fill marked "F"; the tooltip names the fluid.
    private static void drawFluidSlot(RenderContext ctx, int sx, int sy, FluidStack fs) {
        // Every fluid gets the same tint; the "F" mark sits in the slot's lower-right corner and
        // the fluid name appears only in the tooltip.
        int tint = 0xFF60A0B0;
        ctx.gfx.fill(sx + 2, sy + 2, sx + RECIPE_SLOT - 2, sy + RECIPE_SLOT - 2, tint);
        ctx.gfx.text(ctx.font, Component.literal("F"),
                sx + RECIPE_SLOT - 7, sy + RECIPE_SLOT - ctx.font.lineHeight, 0xFF231510, false);
    }

    private static void registerFluidTooltip(RenderContext ctx, int x, int y, FluidStack fs) {
        // Same half-open 18px hit box as item slots; the tooltip reads name, an em dash, and the
        // amount in mB.
        if (ctx.mouseX >= x && ctx.mouseX < x + RECIPE_SLOT
                && ctx.mouseY >= y && ctx.mouseY < y + RECIPE_SLOT) {
            String name = fs.getHoverName().getString();
            ctx.gfx.setTooltipForNextFrame(ctx.font,
                    Component.literal(name + " — " + fs.getAmount() + " mB"),
                    ctx.mouseX, ctx.mouseY);
        }
    }

    // Fill tinted with the gas's registry color, marked "G".
    private static void drawGasSlot(RenderContext ctx, int sx, int sy, RecipeWidget.GasSlot gas) {
        // Same layout as the fluid slot, but tinted per gas.
        int tint = resolveGasTint(gas.gasId());
        ctx.gfx.fill(sx + 2, sy + 2, sx + RECIPE_SLOT - 2, sy + RECIPE_SLOT - 2, tint);
        ctx.gfx.text(ctx.font, Component.literal("G"),
                sx + RECIPE_SLOT - 7, sy + RECIPE_SLOT - ctx.font.lineHeight, 0xFF231510, false);
    }

    private static void registerGasTooltip(RenderContext ctx, int x, int y, RecipeWidget.GasSlot gas) {
        if (ctx.mouseX >= x && ctx.mouseX < x + RECIPE_SLOT
                && ctx.mouseY >= y && ctx.mouseY < y + RECIPE_SLOT) {
            // Gas names come from the id path instead of a translation.
            String name = humanizeGasId(gas.gasId());
            ctx.gfx.setTooltipForNextFrame(ctx.font,
                    Component.literal(name + " — " + gas.volumeMl() + " mL"),
                    ctx.mouseX, ctx.mouseY);
        }
    }

    // Resolves the gas's defaultTintArgb from the registry on the active client level; falls back to a placeholder tint if there is no level, no gas registry, or the id isn't registered. Alpha-less colors are made opaque.
    private static int resolveGasTint(Identifier gasId) {
        Minecraft mc = Minecraft.getInstance();
        // Needs a client level because the gas registry is looked up from the level's registry
        // access.
        if (mc.level == null) return 0xFFB0C8E0;
        Optional<Registry<Gas>> reg =
                mc.level.registryAccess().lookup(Gases.GAS_REGISTRY_KEY);
        if (reg.isEmpty()) return 0xFFB0C8E0;
        Optional<Holder.Reference<Gas>> holder =
                reg.get().get(ResourceKey.create(Gases.GAS_REGISTRY_KEY, gasId));
        if (holder.isEmpty()) return 0xFFB0C8E0;
        int argb = holder.get().value().defaultTintArgb();
        // A tint with zero alpha is treated as opaque: 0x00336699 becomes 0xFF336699, while
        // colours with any alpha bits set are kept as given.
        return (argb & 0xFF000000) == 0 ? (argb | 0xFF000000) : argb;
    }

    private static String humanizeGasId(Identifier id) {
        // Capitalises the first letter and turns underscores into spaces, e.g. "carbon_dioxide"
        // becomes "Carbon dioxide"; an empty path shows the full id.
        String path = id.getPath();
        if (path.isEmpty()) return id.toString();
        return Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' ');
    }

    private static void drawSlotFrame(RenderContext ctx, int x, int y, boolean visible) {
        // Callers pass their precomputed visibility, so off-screen slots draw nothing while their
        // tooltip registration still runs.
        if (!visible) return;
        ctx.gfx.fill(x, y, x + RECIPE_SLOT, y + RECIPE_SLOT, 0xFFD8C394);
        ctx.gfx.outline(x, y, RECIPE_SLOT, RECIPE_SLOT, 0xFFD4C094);
    }

    // Drawn with fills rather than a sprite: a 2px stem plus a chevron head.
    private static void drawArrow(RenderContext ctx, int x, int midY, int width) {
        int color = 0xFF7A6648;
        // Stem ~70% of width, head the last ~6px.
        int stemY = midY - 1;
        // For the 24px width used everywhere here, the stem runs from x + 2 to x + 18 and is 2px
        // tall around midY.
        ctx.gfx.fill(x + 2, stemY, x + width - 6, stemY + 2, color);
        // Head: 4-column chevron.
        int headX = x + width - 6;
        // The head is four 1px columns of height 7, 5, 3 and 1, each centred on midY, narrowing to
        // a point.
        ctx.gfx.fill(headX, midY - 3, headX + 1, midY + 4, color);
        ctx.gfx.fill(headX + 1, midY - 2, headX + 2, midY + 3, color);
        ctx.gfx.fill(headX + 2, midY - 1, headX + 3, midY + 2, color);
        ctx.gfx.fill(headX + 3, midY, headX + 4, midY + 1, color);
    }

    /**
     * Picks one alternative from the wall clock so every slot cycles in step. E.g. at 4000 ms with
     * three stacks: 4000 / 1500 = 2, 2 % 3 = 2, so the third is shown. Null, empty and
     * single-element lists skip the clock entirely.
     */
    private static ItemStack pickCycled(List<ItemStack> stacks) {
        if (stacks == null || stacks.isEmpty()) return ItemStack.EMPTY;
        if (stacks.size() == 1) return stacks.get(0);
        long now = Util.getMillis();
        int idx = (int) ((now / RECIPE_CYCLE_MS) % stacks.size());
        // Math.max clamps a negative index to 0.
        return stacks.get(Math.max(0, idx));
    }

    private static void registerSlotInteractivity(RenderContext ctx, int x, int y, ItemStack stack) {
        // The hit box is half-open over the 18px slot, in screen coordinates.
        if (ctx.mouseX >= x && ctx.mouseX < x + RECIPE_SLOT
                && ctx.mouseY >= y && ctx.mouseY < y + RECIPE_SLOT) {
            ctx.gfx.setTooltipForNextFrame(ctx.font, stack, ctx.mouseX, ctx.mouseY);
        }
    }

    /**
     * Sealed so the switch in renderIconParagraph must handle every token kind.
     */
    private sealed interface LineToken permits WordToken, SpriteToken, BreakToken {}

    /**
     * isWhitespace marks runs that wrap logic may drop at a row start; linkPageId is null for
     * words outside a link or inside a link without a target.
     */
    private record WordToken(MutableComponent component, boolean isWhitespace, Identifier linkPageId)
            implements LineToken {}
    private record SpriteToken(ItemStack stack, Identifier linkPageId) implements LineToken {}
    private record BreakToken() implements LineToken {}
}
