package com.sylenix.platform.block;

import net.minecraft.util.StringRepresentable;

/**
 * States a pipe-capable block end can hold. Used per cube face by {@link PipeDirections}.
 */
public enum PipeDirection implements StringRepresentable {
    /**
     * Declaration order is saved data: PipeDirections packs each ordinal into two bits, so
     * reordering changes loaded worlds and a fifth constant would not fit.
     */
    BIDIRECTIONAL("bidirectional"),
    INPUT_ONLY("input_only"),
    OUTPUT_ONLY("output_only"),
    DISCONNECTED("disconnected");

    /**
     * Serialized name, also the suffix of translationKey(); renaming it changes both.
     */
    private final String name;

    PipeDirection(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    /** Translation key for HUDs / tooltips. */
    public String translationKey() {
        return "sylenix.pipe_direction." + this.name;
    }

    /**
     * Wrench order: bidirectional, input, output, disconnected, then back to bidirectional.
     */
    public PipeDirection cycle() {
        return switch (this) {
            case BIDIRECTIONAL -> INPUT_ONLY;
            case INPUT_ONLY -> OUTPUT_ONLY;
            case OUTPUT_ONLY -> DISCONNECTED;
            case DISCONNECTED -> BIDIRECTIONAL;
        };
    }
}
