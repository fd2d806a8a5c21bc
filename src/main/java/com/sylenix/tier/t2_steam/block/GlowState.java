package com.sylenix.tier.t2_steam.block;

import net.minecraft.util.StringRepresentable;

/**
 * Three-rung brightness ladder for {@link GlowChalkMarkBlock} — the
 * glyph glows fully until it spends time without sunlight or
 * artificial light, then steps down one rung every
 * {@link GlowChalkMarkBlock#FADE_INTERVAL_TICKS} game ticks. Re-charges
 * back up to {@link #CHARGED} on contact with sunlight or any
 * light-level ≥ 8 source.
 *
 * <p>Light levels:
 * <ul>
 *   <li>{@link #CHARGED} → 6 block light</li>
 *   <li>{@link #DIM}     → 2 block light</li>
 *   <li>{@link #DARK}    → 0 block light</li>
 * </ul>
 */
public enum GlowState implements StringRepresentable {
    CHARGED("charged"),
    DIM("dim"),
    DARK("dark");

    private final String name;

    GlowState(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        // These names are the glow_state values in saved block states and block state files;
        // changing one orphans stored data.
        return name;
    }

    /** Steps {@code start} down by {@code steps} rungs, stopping at {@link #DARK}. */
    public static GlowState advanceN(GlowState start, int steps) {
        // Zero or negative steps keep the state; any positive count takes DIM to DARK, and CHARGED
        // needs two to reach DARK.
        if (steps <= 0) return start;
        return switch (start) {
            case CHARGED -> steps >= 2 ? DARK : DIM;
            case DIM     -> DARK;
            case DARK    -> DARK;
        };
    }
}
