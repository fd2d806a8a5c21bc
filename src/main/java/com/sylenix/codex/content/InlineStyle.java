/*
 * Applies one Style to a nested list of inline content, which may itself contain further styles.
 */
package com.sylenix.codex.content;

import java.util.List;

public record InlineStyle(Style kind, List<Inline> content) implements Inline {}
