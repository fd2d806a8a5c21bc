// Stand-in for the host's net.minecraft.client.gui.Font, written from this project's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures text plainly: every character is {@link #CHAR_WIDTH} pixels wide and a line is
 * {@link #lineHeight} pixels high. split() wraps at spaces (or mid-word when a word is too long)
 * and at line breaks. Drawing does nothing.
 */
public class Font {
    /** Stand-in: the width of every character, in GUI pixels. */
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return text == null ? 0 : width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return text == null ? 0 : width(FormattedCharSequence.plainText(text));
    }

    /** The longest start of {@code text} that fits in {@code maxWidth} pixels. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= fit) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /** The text wrapped to lines no wider than {@code maxWidth} pixels (at least one line). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        Style style = text instanceof Component c ? c.getStyle() : Style.EMPTY;
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text == null ? "" : text.getString(), maxWidth)) {
            out.add(FormattedCharSequence.forward(line, style));
        }
        return out;
    }

    /** Same as split, as plain text lines (stand-in helper). */
    public List<FormattedText> splitLines(FormattedText text, int maxWidth) {
        List<FormattedText> out = new ArrayList<>();
        for (String line : wrap(text == null ? "" : text.getString(), maxWidth)) {
            out.add(FormattedText.of(line));
        }
        return out;
    }

    /** Draws nothing; returns the x after the text, as the host does. */
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text);
    }

    static List<String> wrap(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String rest = para;
            while (rest.codePointCount(0, rest.length()) > perLine) {
                int cut = rest.offsetByCodePoints(0, perLine);
                int space = rest.lastIndexOf(' ', cut);
                if (space > 0) {
                    lines.add(rest.substring(0, space));
                    rest = rest.substring(space + 1);
                } else {
                    lines.add(rest.substring(0, cut));
                    rest = rest.substring(cut);
                }
            }
            lines.add(rest);
        }
        return lines;
    }
}
