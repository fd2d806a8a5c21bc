/*
 * Margin note with a nullable title and a body of inline content.
 */
package com.sylenix.codex.content;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public record MarginNoteBlock(@Nullable String title, List<Inline> body) implements CodexBlock {}
