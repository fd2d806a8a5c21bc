/*
 * Heading block holding its level number and its inline content.
 */
package com.sylenix.codex.content;

import java.util.List;

public record HeadingBlock(int level, List<Inline> content) implements CodexBlock {}
