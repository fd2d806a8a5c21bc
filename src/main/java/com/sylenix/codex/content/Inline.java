/*
 * Sealed root of inline content; only five types may implement it, so switches stay exhaustive.
 */
package com.sylenix.codex.content;

public sealed interface Inline permits Text, Link, InlineStyle, LineBreak, InlineItemIcon {}
