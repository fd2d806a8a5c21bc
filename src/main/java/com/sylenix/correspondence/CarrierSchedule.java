package com.sylenix.correspondence;

import net.minecraft.util.RandomSource;

/**
 * Pure-math timing rules for carrier delivery schedules. Callers provide
 * their own {@link RandomSource}.
 *
 * <p>Two schedule shapes are supported:
 * <ul>
 *   <li><b>Single-trip</b> — {@link #randomPickupTime} picks the pickup
 *       5–25 s after send; {@link #randomDeliveryTime} picks the
 *       delivery at least 10 s after pickup and, where possible, no
 *       later than 50 s after send.</li>
 *   <li><b>One-way trip</b> — {@link #randomOneWayDeliveryTime} picks
 *       a single delivery tick 15–50 s after enqueue.</li>
 * </ul>
 *
 * <p>Ticks are 20 per real-time second.
 */
public final class CarrierSchedule {
    /** One Minecraft day, in ticks. */
    public static final long DAY_LENGTH_TICKS = 24_000L;

    /** Minimum pickup delay after send: 5 seconds. */
    public static final long MIN_PICKUP_TICKS = 100L;

    /** Maximum pickup delay after send: 25 seconds. */
    public static final long MAX_PICKUP_TICKS = 500L;

    /** Minimum delivery delay after pickup: 10 seconds. */
    public static final long MIN_RETURN_TICKS = 200L;

    /** Maximum total send-to-delivery: 50 seconds. */
    public static final long MAX_TOTAL_TICKS = 1_000L;

    /** Minimum delivery delay after enqueue for a one-way trip: 15 s. */
    public static final long MIN_ONE_WAY_TICKS = 300L;

    /** Side-quest stagger gap lower bound: 9 000 ticks (7.5 minutes). */
    public static final long MIN_SIDEQUEST_STAGGER_GAP_TICKS = 9_000L;

    /** Side-quest stagger gap upper bound: 22 000 ticks (about 18.3 minutes). */
    public static final long MAX_SIDEQUEST_STAGGER_GAP_TICKS = 22_000L;

    /** Scan interval: 20 ticks (1 real-time second). */
    public static final long SCAN_INTERVAL_TICKS = 20L;

    private CarrierSchedule() {}

    /**
     * Uniform-random pickup time, {@code sendTime} plus a delay in
     * {@code [MIN_PICKUP_TICKS, MAX_PICKUP_TICKS]}.
     */
    public static long randomPickupTime(long sendTime, RandomSource rng) {
        // The +1 makes the upper bound inclusive: span 400 gives nextInt(401), so pickup falls
        // 100..500 ticks after send.
        long span = MAX_PICKUP_TICKS - MIN_PICKUP_TICKS;
        return sendTime + MIN_PICKUP_TICKS + nextLong(rng, span + 1L);
    }

    /**
     * Uniform-random delivery time in the range
     * {@code [pickupTime + MIN_RETURN_TICKS, sendTime + MAX_TOTAL_TICKS]}.
     *
     * <p>If the upper bound is not above the lower bound, the lower bound
     * {@code pickupTime + MIN_RETURN_TICKS} is returned.
     */
    public static long randomDeliveryTime(long sendTime, long pickupTime, RandomSource rng) {
        // Example: send 0, pickup 500 gives lo 700 and hi 1000, so delivery is 700..1000.
        long lo = pickupTime + MIN_RETURN_TICKS;
        long hi = sendTime + MAX_TOTAL_TICKS;
        // A pickup from randomPickupTime puts lo at most send + 700, so this clamp is reached only
        // with a pickup time from elsewhere. When hi equals lo, lo is also the only value in the
        // range.
        if (hi <= lo) return lo; // edge: see Javadoc
        return lo + nextLong(rng, hi - lo + 1L);
    }

    /**
     * Uniform-random gap between two consecutive side-quest
     * introductions, in the range
     * {@code [MIN_SIDEQUEST_STAGGER_GAP_TICKS,
     * MAX_SIDEQUEST_STAGGER_GAP_TICKS]}.
     */
    public static long randomSideQuestStaggerGap(RandomSource rng) {
        // Span 13 000 gives nextInt(13 001), so the gap is 9 000..22 000 ticks inclusive.
        long span = MAX_SIDEQUEST_STAGGER_GAP_TICKS - MIN_SIDEQUEST_STAGGER_GAP_TICKS;
        return MIN_SIDEQUEST_STAGGER_GAP_TICKS + nextLong(rng, span + 1L);
    }

    /**
     * Single delivery tick for a one-way trip: {@code enqueueTime} plus a
     * delay in {@code [MIN_ONE_WAY_TICKS, 1000]} ticks.
     */
    public static long randomOneWayDeliveryTime(long enqueueTime, RandomSource rng) {
        // 1 000 equals MAX_TOTAL_TICKS. The delay is 300..1 000 ticks inclusive.
        long span = 1_000L - MIN_ONE_WAY_TICKS; // 700
        return enqueueTime + MIN_ONE_WAY_TICKS + nextLong(rng, span + 1L);
    }

    /**
     * Bounded random long: for bounds that fit in an int, defer to the
     * source's int path; for larger bounds fall back to nextLong modulo
     * bound. Non-positive bounds yield 0.
     */
    private static long nextLong(RandomSource rng, long boundExclusive) {
        // A zero or negative bound returns 0 without drawing from rng, so the caller gets exactly
        // its minimum.
        if (boundExclusive <= 0) return 0L;
        if (boundExclusive <= Integer.MAX_VALUE) {
            return rng.nextInt((int) boundExclusive);
        }
        // floorMod keeps the result in [0, bound) even when nextLong is negative.
        return Math.floorMod(rng.nextLong(), boundExclusive);
    }
}
