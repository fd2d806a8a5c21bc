package com.sylenix.codex.chrome.content;

import com.sylenix.codex.content.Inline;
import com.sylenix.codex.content.InlineItemIcon;
import com.sylenix.codex.content.InlineStyle;
import com.sylenix.codex.content.LineBreak;
import com.sylenix.codex.content.Link;
import com.sylenix.codex.content.Text;
import com.sylenix.correspondence.LangSubst;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Renders a list of AST {@link Inline} nodes to a {@link MutableComponent} and
 * wraps components into lists of formatted character sequences.
 *
 * <ul>
 *   <li>{@link Text} &mdash; literal string, no parsing; the {@code {district}} token is
 *       substituted</li>
 *   <li>{@link InlineStyle} &mdash; BOLD, ITALIC, CODE (rendered italic)</li>
 *   <li>{@link LineBreak} &mdash; "\n" insertion</li>
 *   <li>{@link Link} &mdash; underlined, coloured component</li>
 *   <li>{@link InlineItemIcon} &mdash; contributes an empty component; the icon
 *       itself is drawn separately</li>
 * </ul>
 */
public final class InlineRenderer {

    private InlineRenderer() { }

    /** Convert AST inline list to a single MutableComponent (concatenation). */
    public static MutableComponent toComponent(List<Inline> inlines) {
        // An empty list yields an empty component.
        MutableComponent root = Component.empty();
        appendAll(root, inlines);
        return root;
    }

    private static void appendAll(MutableComponent parent, List<Inline> inlines) {
        for (Inline inline : inlines) {
            parent.append(toSingleComponent(inline));
        }
    }

    private static MutableComponent toSingleComponent(Inline inline) {
        // There is no default, so this switch expression only compiles while every Inline kind has
        // a case.
        return switch (inline) {
            case Text t -> Component.literal(
                    LangSubst.formatString(t.content(), Minecraft.getInstance().player));
            case LineBreak lb -> Component.literal("\n");
            case InlineStyle s -> {
                MutableComponent inner = Component.empty();
                appendAll(inner, s.content());
                // The style sits on the wrapper, so children inherit it unless they set their own.
                // Italic nested in bold renders bold italic.
                yield inner.withStyle(styleFor(s));
            }
            case Link link -> {
                MutableComponent inner = Component.empty();
                appendAll(inner, link.content());
                // The link colour matches the gold rule on the active tab.
                Style linkStyle = Style.EMPTY.withColor(-4625880).withUnderlined(true);
                yield inner.withStyle(linkStyle);
            }
            // An icon adds no text and no width, so its space has to come from elsewhere.
            case InlineItemIcon icon -> Component.empty();
        };
    }

    private static ChatFormatting styleFor(InlineStyle s) {
        return switch (s.kind()) {
            case BOLD -> ChatFormatting.BOLD;
            case ITALIC -> ChatFormatting.ITALIC;
            // CODE renders exactly like ITALIC, so the two are indistinguishable on the page.
            case CODE -> ChatFormatting.ITALIC;
        };
    }

    /**
     * Word-wrap a component into a list of formatted lines fit for the given
     * content width. Leverages
     * {@link Font#split(net.minecraft.network.chat.FormattedText, int)}.
     */
    public static List<FormattedCharSequence> wrap(Font font, Component component, int maxWidth) {
        // A new ArrayList is returned, so callers may add or remove lines.
        return new ArrayList<>(font.split(component, maxWidth));
    }
}
