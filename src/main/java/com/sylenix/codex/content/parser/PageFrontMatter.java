/*
 * Holds a page's front-matter fields; every field except position may be null.
 */
package com.sylenix.codex.content.parser;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Front-matter fields of a Codex page.
 */
public record PageFrontMatter(
        @Nullable String title,
        @Nullable Identifier parent,
        int position,
        @Nullable Identifier iconItem,
        @Nullable Identifier node
) {
    /**
     * All fields absent: references null, position zero.
     */
    public static final PageFrontMatter EMPTY =
            new PageFrontMatter(null, null, 0, null, null);
}
