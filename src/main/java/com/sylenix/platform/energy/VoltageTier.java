package com.sylenix.platform.energy;

/**
 * Voltage tier ladder of an IV energy buffer, lowest first. Saved by {@link #name()}.
 */
public enum VoltageTier {
    LV,
    MV,
    HV
}
