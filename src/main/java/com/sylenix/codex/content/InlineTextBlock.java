package com.sylenix.codex.content;

import java.util.List;

/** Inline-only paragraph run. */
public record InlineTextBlock(List<Inline> content) implements CodexBlock {}
