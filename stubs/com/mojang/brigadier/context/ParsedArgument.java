// Stand-in for the host's com.mojang.brigadier.context.ParsedArgument, written from this project's calls.
package com.mojang.brigadier.context;

/** An argument's parsed value and where it was on the line. */
public final class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.range = StringRange.between(start, end);
        this.result = result;
    }

    public StringRange getRange() {
        return range;
    }

    public T getResult() {
        return result;
    }
}
