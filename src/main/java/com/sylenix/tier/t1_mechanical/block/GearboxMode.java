package com.sylenix.tier.t1_mechanical.block;

import net.minecraft.util.StringRepresentable;

/**
 * Mode-select for {@link GearboxBlock}.
 */
public enum GearboxMode implements StringRepresentable {

    /** Output RPM = 2× input; output capacity = input/2. */
    SPEEDUP("speedup"),

    /** Output RPM = input/2; output capacity = 2× input. */
    TORQUEUP("torqueup");

    /**
     * This is the value stored for the MODE blockstate property, so changing it alters how saved
     * states read back.
     */
    private final String serializedName;

    GearboxMode(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    /** Returns the other mode. */
    public GearboxMode next() {
        // Only two modes exist, so calling next() twice returns the starting mode.
        return this == SPEEDUP ? TORQUEUP : SPEEDUP;
    }
}
