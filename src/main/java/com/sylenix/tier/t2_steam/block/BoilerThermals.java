package com.sylenix.tier.t2_steam.block;

/**
 * Brass Boiler thermal + fuel constants.
 */
public final class BoilerThermals {

    private BoilerThermals() {}

    /** Steam supply per tick in mB when fueled, without bellows boost. */
    public static final int STEAM_SUPPLY_BASE_MB = 90;

    /** Burn ticks for one coal-tier fuel item (40 seconds). */
    public static final int FUEL_TICKS_BASE = 800;

    /** Effective supply per tick given a bellows boost flag; doubled
     *  when boosted. */
    public static int steamSupplyMb(boolean bellowsBoosted) {
        // 90 mB per tick normally, 180 mB with a bellows boost.
        return STEAM_SUPPLY_BASE_MB * (bellowsBoosted ? 2 : 1);
    }

    /** Fuel-burn-time multipliers relative to {@link #FUEL_TICKS_BASE},
     *  in {@code num/den} form to avoid a float. */
    public enum FuelKind {
        /** No fuel installed. Burn ticks = 0. */
        NONE(0, 1),
        /** Coal or charcoal baseline. 1×. */
        COAL_OR_CHARCOAL(1, 1),
        /** Coke = 2× coal-tier. */
        COKE(2, 1),
        /** Sawdust = 1/4× coal-tier. */
        SAWDUST(1, 4),
        /** Planks. 1/2×. */
        PLANKS(1, 2),
        /** Coal or charcoal block. 9×. */
        COAL_OR_CHARCOAL_BLOCK(9, 1),
        /** Coke block. 18×. */
        COKE_BLOCK(18, 1);

        final int num;
        final int den;

        FuelKind(int num, int den) {
            this.num = num;
            this.den = den;
        }
    }

    /** Compute the effective burn ticks for a fuel kind. */
    public static int fuelBurnTicks(FuelKind kind) {
        // Multiplies before dividing so fractions survive integer maths. Sawdust gives 800 × 1 / 4
        // = 200, planks 400, a coke block 14400, and NONE 0.
        return FUEL_TICKS_BASE * kind.num / kind.den;
    }
}
