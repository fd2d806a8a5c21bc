package com.sylenix.platform.energy;

/**
 * Voltage tier of an IV energy buffer. Saved by {@link #name()}.
 */
public enum VoltageTier {
    LV
}
