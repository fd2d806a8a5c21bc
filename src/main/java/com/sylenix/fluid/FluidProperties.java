package com.sylenix.fluid;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Relative density per fluid id, read by the fluid network to work out how high a network can
 * lift its fluid. Water is 1.0; a value at or below 0 marks a gas, which needs no lift. Fluids
 * with no entry count as 1.0.
 */
public final class FluidProperties {

    private static final Map<Identifier, Float> DENSITIES = new HashMap<>();

    private FluidProperties() {}

    public static void register(Identifier fluidId, float relativeDensity) {
        DENSITIES.put(fluidId, relativeDensity);
    }

    public static float densityFor(Identifier fluidId) {
        return DENSITIES.getOrDefault(fluidId, 1.0f);
    }
}
