package com.sylenix.compat.lambdynlights;

import net.neoforged.fml.ModList;

/**
 * Soft compat shim for {@code lambdynlights}: reports whether the mod is loaded.
 */
public final class LambDynamicLightsCompat {

    /**
     * Must match the other mod's id exactly; otherwise isPresent is always false.
     */
    private static final String MOD_ID = "lambdynlights";

    private LambDynamicLightsCompat() {}

    /** True iff {@code lambdynlights} is registered in the active load set. */
    public static boolean isPresent() {
        return ModList.get().isLoaded(MOD_ID);
    }
}
