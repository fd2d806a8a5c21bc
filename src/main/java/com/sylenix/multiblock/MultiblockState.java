package com.sylenix.multiblock;

/**
 * Lifecycle state surfaced by {@link AbstractMultiblockController}.
 */
public enum MultiblockState {
    /**
     * Controllers save this by ordinal, so add new constants at the end and never reorder them.
     */
    UNFORMED,
    ASSEMBLED
}
