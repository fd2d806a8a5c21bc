// Stand-in for the host's net.minecraft.util.FormattedCharSequence, written from this project's calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

import java.util.List;

/** A line of styled characters, handed out one code point at a time (what Font draws). */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) {
                    return false;
                }
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence codepoint(int codePoint, Style style) {
        return sink -> sink.accept(0, style, codePoint);
    }

    static FormattedCharSequence composite(FormattedCharSequence first, FormattedCharSequence second) {
        return sink -> first.accept(sink) && second.accept(sink);
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) {
                if (!p.accept(sink)) {
                    return false;
                }
            }
            return true;
        };
    }

    /** Stand-in helper: the plain characters of the sequence. */
    static String plainText(FormattedCharSequence sequence) {
        StringBuilder sb = new StringBuilder();
        sequence.accept((pos, style, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }
}
