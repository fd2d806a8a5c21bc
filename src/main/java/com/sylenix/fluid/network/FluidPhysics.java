/*
 * Turns pipe segment counts into equilibrated pressure and temperature, and gives lift and rupture
 * limits, reading its loss rates and thresholds from Config. Pressure is handled in tenths of a
 * bar, and temperature in kelvin.
 */
package com.sylenix.fluid.network;

import com.sylenix.Config;

public final class FluidPhysics {

    private FluidPhysics() {}

    public static int equilibratedPressure(
        int targetPressure, int uninsulatedSegmentCount, int insulatedSegmentCount) {
        double loss = uninsulatedSegmentCount * (double) Config.FLUID_LOSS_UNINSULATED_TENTHS.get()
                    + insulatedSegmentCount   * (double) Config.FLUID_LOSS_INSULATED_TENTHS.get();
        // The losses of both segment kinds are summed in double and rounded once, so fractional
        // per-segment losses add up before rounding.
        int lossTenths = (int) Math.round(loss);
        return Math.max(0, Math.min(100, targetPressure - lossTenths));
    }

    public static int equilibratedTemperature(
        int targetK, int uninsulatedSegmentCount, int insulatedSegmentCount) {
        int loss = uninsulatedSegmentCount * Config.FLUID_TEMP_LOSS_UNINSULATED_K.get()
                 + insulatedSegmentCount   * Config.FLUID_TEMP_LOSS_INSULATED_K.get();
        // The result is clamped to the range 100 to 1000 K.
        return Math.max(100, Math.min(1000, targetK - loss));
    }

    // h_max = (P − 1.0) × 10.2 / ρ_rel; unlimited when ρ_rel ≤ 0 (gases).
    public static int maxLiftMeters(int pressureTenths, float densityRelative) {
        if (densityRelative <= 0.0f) return Integer.MAX_VALUE;
        float pressureBar = pressureTenths / 10.0f;
        float net = pressureBar - 1.0f;
        // At or below 1.0 bar there is no lift. For example, 30 tenths is 3.0 bar, giving a net of
        // 2.0, times 10.2 = 20.4, which rounds to 20 m at density 1.0.
        if (net <= 0.0f) return 0;
        return Math.max(0, Math.round(net * 10.2f / densityRelative));
    }

    public static boolean wouldRupture(int pressure, int temperatureK) {
        // A rupture needs both thresholds met at once, and the check returns false whenever
        // rupture is disabled in Config.
        if (!Config.FLUID_RUPTURE_ENABLED.get()) return false;
        return temperatureK >= Config.FLUID_RUPTURE_TEMP_K.get()
            && pressure     >= Config.FLUID_RUPTURE_PRESSURE_TENTHS.get();
    }
}
