// Stand-in for the host's net.minecraft.network.chat.FormattedText, written from this project's calls.
package net.minecraft.network.chat;

/** Text that may carry styles; the stand-in only needs its plain string. */
public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }

    static FormattedText of(String text, Style style) {
        return () -> text;
    }
}
