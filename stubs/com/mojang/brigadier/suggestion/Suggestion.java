// Stand-in for the host's com.mojang.brigadier.suggestion.Suggestion, written from this project's calls.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

/** One completion: the text to put over a range of the input. */
public record Suggestion(StringRange range, String text, Message tooltip) implements Comparable<Suggestion> {
    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public StringRange getRange() {
        return range;
    }

    public Message getTooltip() {
        return tooltip;
    }

    public String apply(String input) {
        return input.substring(0, range.getStart()) + text + input.substring(Math.min(range.getEnd(), input.length()));
    }

    @Override
    public int compareTo(Suggestion o) {
        return text.compareTo(o.text);
    }
}
