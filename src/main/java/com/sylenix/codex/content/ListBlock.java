/*
 * List block where each item is its own block list; ordered flags an ordered list.
 */
package com.sylenix.codex.content;

import java.util.List;

public record ListBlock(boolean ordered, List<List<CodexBlock>> items) implements CodexBlock {}
