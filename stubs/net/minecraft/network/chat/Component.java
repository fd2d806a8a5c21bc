// Stand-in for the host's net.minecraft.network.chat.Component, written from this project's calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of text: its own contents (literal text or a translation), a style, and siblings
 * appended after it. getString() is the plain text of the whole tree.
 */
public interface Component extends FormattedText, Message {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this node and all its siblings, translations resolved. */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents().text());
        for (Component sibling : getSiblings()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    default String getString(int maxLength) {
        String s = getString();
        return s.length() <= maxLength ? s : s.substring(0, maxLength);
    }

    /** A new mutable component with these contents and style, and no siblings. */
    default MutableComponent plainCopy() {
        return new MutableComponent(getContents(), new ArrayList<>(), getStyle());
    }

    /** A new mutable component with these contents, style and siblings. */
    default MutableComponent copy() {
        return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle());
    }

    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString(), getStyle());
    }

    /** Each node of the tree flattened into a list, each with its effective style. */
    default List<Component> toFlatList() {
        return toFlatList(Style.EMPTY);
    }

    default List<Component> toFlatList(Style parent) {
        List<Component> out = new ArrayList<>();
        Style own = getStyle().applyTo(parent);
        String text = getContents().text();
        if (!text.isEmpty()) {
            out.add(literal(text).setStyle(own));
        }
        for (Component sibling : getSiblings()) {
            out.addAll(sibling.toFlatList(own));
        }
        return out;
    }

    default boolean contains(Component other) {
        if (this.equals(other)) {
            return true;
        }
        List<Component> mine = toFlatList();
        List<Component> theirs = other.toFlatList();
        return java.util.Collections.indexOfSubList(mine, theirs) != -1;
    }

    // ---- factories ----

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, new Object[0]));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }
}
