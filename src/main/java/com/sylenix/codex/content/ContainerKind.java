package com.sylenix.codex.content;

/**
 * Tells renderers how to treat a BlockContainer's children.
 */
public enum ContainerKind {
    /** A plain container block. */
    DEFAULT,
    /** A placeholder standing in for gated content. */
    GATE_PLACEHOLDER
}
