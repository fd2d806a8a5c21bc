package com.sylenix.platform.energy;

/**
 * Read-only view of an IV energy buffer, exposed through
 * {@code SylenixCapabilities.IV_ENERGY}.
 */
public interface IEnergyContainer {

    /** Voltage tier of this buffer. */
    VoltageTier tier();

    /** Energy currently held. */
    long stored();

    /** Largest amount this buffer can hold. */
    long capacity();
}
