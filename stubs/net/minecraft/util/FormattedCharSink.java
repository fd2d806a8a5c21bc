// Stand-in for the host's net.minecraft.util.FormattedCharSink, written from this project's calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives the characters of a formatted text one code point at a time; false stops. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
