// Stand-in for the host's com.mojang.serialization.Lifecycle, written from this project's calls.
package com.mojang.serialization;

/** Stability marker of a codec result; the stand-in only has the stable one. */
public final class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle();

    private Lifecycle() {
    }

    public static Lifecycle stable() {
        return STABLE;
    }
}
