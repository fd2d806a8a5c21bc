package com.sylenix.codex.content;

/** Sentinel block used to represent an unrenderable element. */
public record EmptyBlock() implements CodexBlock {
    /**
     * Shared instance. With no fields, every EmptyBlock is equal anyway.
     */
    public static final EmptyBlock INSTANCE = new EmptyBlock();
}
