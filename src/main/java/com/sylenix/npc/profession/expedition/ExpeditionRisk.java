package com.sylenix.npc.profession.expedition;

import net.minecraft.util.RandomSource;

/**
 * Risk rolls shared by expeditions:
 *   - losing between 0% and 25% of the sale value on the journey (60% chance of no loss)
 *   - being injured during travel                                 (15% chance)
 *   - losing a kit item                                           (5% chance)
 */
public final class ExpeditionRisk {
    private ExpeditionRisk() {}

    public static final double MAX_LOSS_FRACTION = 0.25;   // never more than a quarter
    private static final float NO_LOSS_CHANCE = 0.60f;
    private static final float INJURY_CHANCE = 0.15f;
    private static final float KIT_LOSS_CHANCE = 0.05f;

    /** Test hook: when >= 0, {@link #lossFraction} returns this instead of rolling
     *  (0 = no-loss outcome, e.g. 0.25 = max loss). Production leaves it negative. */
    public static double FORCED_LOSS = -1.0;

    /** Test hook: when true, encounter rolls (injury / kit loss) never trigger. */
    public static boolean SUPPRESS_MISHAPS = false;

    /** Fraction of sale value lost on this trip: 60% chance of exactly 0, otherwise uniform [0,max). */
    public static double lossFraction(RandomSource rng) {
        // A forced value is returned as is, without clamping, and uses no random draw.
        if (FORCED_LOSS >= 0) return FORCED_LOSS;
        if (rng.nextFloat() < NO_LOSS_CHANCE) return 0.0;
        // nextDouble() is in [0, 1), so a lossy trip loses from 0 up to just under 0.25. For
        // example, a draw of 0.5 gives 0.125.
        return rng.nextDouble() * MAX_LOSS_FRACTION;
    }

    public static boolean rollInjury(RandomSource rng) {
        // When suppressed, the short-circuit skips nextFloat(), so later rolls on the same
        // RandomSource see different values.
        return !SUPPRESS_MISHAPS && rng.nextFloat() < INJURY_CHANCE;
    }

    public static boolean rollKitLoss(RandomSource rng) {
        return !SUPPRESS_MISHAPS && rng.nextFloat() < KIT_LOSS_CHANCE;
    }
}
