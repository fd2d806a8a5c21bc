/*
 * Plain text inline holding its raw string, with no nested content.
 */
package com.sylenix.codex.content;

public record Text(String content) implements Inline {}
