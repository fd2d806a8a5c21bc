package com.sylenix.gas;

/**
 * Touched by the entrypoint to register every gas before any item,
 * block, or recipe references one at init time.
 */
public final class SylenixGas {
    private SylenixGas() {}

    /** Eagerly load {@link Gases}. */
    public static void touch() {
        // Calling into Gases runs its static initialiser, which registers every gas.
        Gases.touch();
    }
}
