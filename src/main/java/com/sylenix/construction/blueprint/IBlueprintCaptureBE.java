package com.sylenix.construction.blueprint;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * Optional capture / apply hooks for a block-entity that carries state the
 * block-state round-trip in {@link BlueprintData.Entry} doesn't cover.
 *
 * <p>BEs with nothing extra to capture leave both defaults in place
 * ({@code null} / no-op). Others return a {@link CompoundTag} payload from
 * {@link #captureForBlueprint} and restore it in {@link #applyFromBlueprint}.
 */
public interface IBlueprintCaptureBE {

    /** Snapshot this BE's blueprint-relevant state. Returns {@code null} when
     *  there's nothing meaningful to capture. */
    default CompoundTag captureForBlueprint(HolderLookup.Provider registries) {
        // null, not an empty tag, signals "nothing to capture"; callers must check for null before
        // storing a payload.
        return null;
    }

    /** Apply a previously-captured payload to the BE. */
    default void applyFromBlueprint(CompoundTag blueprintPayload, HolderLookup.Provider registries) {
        // No-op default. BEs that opt in override.
    }
}
