package com.sylenix.tier.t2_steam.block.turbine;

/**
 * Pure regime model for the steam turbine: the ceiling follows steam pressure
 * and temperature, affordability follows delivered steam, and stepping up is
 * held back by {@link #STEP_UP_HYSTERESIS} consecutive verdicts.
 */
public final class TurbineSteamRegime {

    /** Regime ladder, ordinal-ascending. */
    public enum Regime {
        /** Stop spinning entirely. */
        IDLE(0L, 0, 0),
        /**
         * Declaration order is load-bearing: decide compares ordinals, so the order must stay IDLE
         * < LOW < HIGH.
         */
        LOW(128L, 90, 40),
        HIGH(192L, 120, 90);

        /** Rotational output in this regime. */
        public final long su;
        /** Shaft speed in this regime. */
        public final int rpm;
        /** Minimum delivered steam (mb) needed to afford this regime. */
        public final int appetiteMb;

        Regime(long su, int rpm, int appetiteMb) {
            this.su = su;
            this.rpm = rpm;
            this.appetiteMb = appetiteMb;
        }
    }

    /** Low-pressure cell: pressure (tenths) and temperature (K) needed for LOW. */
    public static final int LOW_PRESSURE_TENTHS = 15;
    /**
     * Pressure is in tenths, so 15 means 1.5.
     */
    public static final int LOW_PRESSURE_TEMP_K = 450;

    /** High-pressure cell: pressure (tenths) and temperature (K) needed for HIGH. */
    public static final int HIGH_PRESSURE_TENTHS = 30;
    public static final int HIGH_PRESSURE_TEMP_K = 600;

    /** Number of consecutive step-up verdicts required before moving up. */
    public static final int STEP_UP_HYSTERESIS = 3;

    /** Incumbent regime + the step-up streak counter — the entire
     * state the regime rule needs between ticks. */
    public record Decision(Regime regime, int fedStreak) { }

    private TurbineSteamRegime() { }

    /** Highest regime the current pressure and temperature allow. */
    public static Regime ceiling(int pressureTenths, int tempK) {
        // Both limits must hold at once, e.g. pressure 35 at 500 K passes only the LOW cell.
        if (pressureTenths >= HIGH_PRESSURE_TENTHS
                && tempK >= HIGH_PRESSURE_TEMP_K) {
            return Regime.HIGH;
        }
        if (pressureTenths >= LOW_PRESSURE_TENTHS
                && tempK >= LOW_PRESSURE_TEMP_K) {
            return Regime.LOW;
        }
        return Regime.IDLE;
    }

    /** Affordable regime by delivered steam. */
    public static Regime afford(int deliveredMb) {
        // Thresholds come from the appetites, so 90 mb or more affords HIGH and 40 to 89 affords
        // LOW.
        if (deliveredMb >= Regime.HIGH.appetiteMb) {
            return Regime.HIGH;
        }
        if (deliveredMb >= Regime.LOW.appetiteMb) {
            return Regime.LOW;
        }
        return Regime.IDLE;
    }

    /**
     * One verdict: the target is the lower of the ceiling and the affordable
     * regime. A target at or below the current regime is taken at once and
     * resets the streak; a higher target is taken only once the streak
     * reaches {@link #STEP_UP_HYSTERESIS}.
     */
    public static Decision decide(Regime current, int fedStreak,
                                  int pressureTenths, int tempK, int deliveredMb) {
        Regime ceil = ceiling(pressureTenths, tempK);
        Regime aff = afford(deliveredMb);
        // Takes the lower regime by ordinal, e.g. a HIGH ceiling with 60 mb delivered targets LOW.
        Regime target = ceil.ordinal() <= aff.ordinal() ? ceil : aff;
        // Holding or stepping down takes effect at once and clears the streak.
        if (target.ordinal() <= current.ordinal()) {
            return new Decision(target, 0);
        }
        // Starting from IDLE, the first two step-up verdicts stay at IDLE with streak 1 and then
        // 2. The third moves to that verdict's target and resets the streak to 0. Targets may
        // differ between verdicts.
        int streak = fedStreak + 1;
        return streak >= STEP_UP_HYSTERESIS
                ? new Decision(target, 0)
                : new Decision(current, streak);
    }
}
