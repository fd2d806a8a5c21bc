/*
 * Paragraph block made of a list of inline content.
 */
package com.sylenix.codex.content;

import java.util.List;

public record ParagraphBlock(List<Inline> content) implements CodexBlock {}
