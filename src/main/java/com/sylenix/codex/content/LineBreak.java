/*
 * Inline line break carrying no data; INSTANCE is a shared instance to reuse.
 */
package com.sylenix.codex.content;

public record LineBreak() implements Inline {
    public static final LineBreak INSTANCE = new LineBreak();
}
