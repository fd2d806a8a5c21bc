package com.sylenix.gas;

import net.minecraft.network.chat.Component;

/**
 * A single gas species, registered in the registry declared by
 * {@link Gases#GAS_REGISTRY_KEY}. Holds a display name, a default tint
 * and an atmospheric flag.
 */
public final class Gas {

    private final Component displayName;
    private final int defaultTintArgb;
    private final boolean atmospheric;

    /**
     * Values are copied out of Properties, so later builder calls do not affect this gas.
     */
    public Gas(Properties props) {
        this.displayName = props.displayName;
        this.defaultTintArgb = props.defaultTintArgb;
        this.atmospheric = props.atmospheric;
    }

    /** Player-readable in-game name. */
    public Component displayName() {
        return displayName;
    }

    /** Default ARGB tint of this gas. */
    public int defaultTintArgb() {
        return defaultTintArgb;
    }

    /** True for atmospheric gases. */
    public boolean atmospheric() {
        return atmospheric;
    }

    public static final class Properties {
        /**
         * Unset properties fall back to a "?gas?" name, an opaque white tint and non-atmospheric.
         */
        Component displayName = Component.literal("?gas?");
        int defaultTintArgb = 0xFFFFFFFF;
        boolean atmospheric = false;

        /**
         * Setters return this for chaining.
         */
        public Properties displayName(Component c) { displayName = c; return this; }

        public Properties tint(int argb) { defaultTintArgb = argb; return this; }

        public Properties atmospheric(boolean v) { atmospheric = v; return this; }
    }
}
