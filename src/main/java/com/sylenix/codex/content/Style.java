/*
 * The three kinds of emphasis an InlineStyle can apply.
 */
package com.sylenix.codex.content;

public enum Style { BOLD, ITALIC, CODE }
