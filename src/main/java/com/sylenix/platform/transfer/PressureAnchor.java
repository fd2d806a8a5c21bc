package com.sylenix.platform.transfer;

import net.minecraft.resources.Identifier;

public interface PressureAnchor {
    /**
     * Pressure is stored in tenths: a value of 125 reads as 12.5.
     */
    int storedPressureTenths();
    int storedTemperatureK();
    /** Identifier of the fluid currently stored. */
    Identifier storedFluidId();
}
