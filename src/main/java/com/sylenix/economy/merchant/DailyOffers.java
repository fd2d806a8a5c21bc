package com.sylenix.economy.merchant;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

/**
 * The daily-rotation math. One seed per day derives every rotating factor:
 * the featured buy-deal, the daily bonus, and the deal's discount %.
 * Deterministic on {@code (overworldClockTime / 24000, region, label)}, so
 * every caller with the same inputs reads the same answer.
 * <p>
 * The day clock is {@link Level#getOverworldClockTime()}.
 * <p>
 * Hashing is a fixed FNV-1a-style fold over explicit per-label chars rather
 * than {@code String.hashCode}.
 */
public final class DailyOffers {

    /** Ticks per in-game day — the rotation's day boundary. */
    private static final long TICKS_PER_DAY = 24_000L;

    private DailyOffers() {}

    /**
     * The in-world day index {@code floor(overworldClockTime / 24000)} — the
     * rotation's clock.
     */
    public static long dayIndex(Level level) {
        // Integer division: tick 47999 falls on day 1 and tick 48000 on day 2.
        return level.getOverworldClockTime() / TICKS_PER_DAY;
    }

    /**
     * FNV-1a-style 64-bit mix over the day then each char of {@code label}. The
     * label is the domain separator ("_buy" / "_bonus" / "_buydisc"), so the
     * derived values are independent of one another.
     */
    private static long mix(long dayIndex, String label) {
        // This is the standard 64-bit FNV-1a offset basis.
        long h = 1469598103934665603L;
        // The whole day index is folded in as one 64-bit value, not byte by byte.
        h ^= dayIndex;
        h *= 0x100000001b3L;          // FNV prime
        for (int i = 0; i < label.length(); i++) {
            h ^= label.charAt(i);
            h *= 0x100000001b3L;
        }
        return h;
    }

    /**
     * (A) The FEATURED buy-deal slot for {@code region} this day — the one
     * catalog entry whose buy price is discounted. {@code entryCount} 0 →
     * {@code -1} (no catalog, no deal). Salted per region.
     */
    public static int featuredBuyIndex(long dayIndex, Identifier region, int entryCount) {
        if (entryCount <= 0) return -1;
        // floorMod keeps the result in 0..entryCount-1 even when the hash is negative. Salting
        // with the region path gives each region its own pick on the same day.
        return Math.floorMod(mix(dayIndex, "factor_" + region.getPath() + "_buy"), entryCount);
    }

    /**
     * (B) The DAILY-BONUS slot in the region's bonus pool. {@code poolSize} 0 →
     * {@code -1} (no pool). Salted separately from the buy slot, so the bonus
     * and the featured deal move independently.
     */
    public static int bonusIndex(long dayIndex, Identifier region, int poolSize) {
        if (poolSize <= 0) return -1;
        return Math.floorMod(mix(dayIndex, "factor_" + region.getPath() + "_bonus"), poolSize);
    }

    /**
     * Today's deal discount percent, 15%-25%, derived from the same mix with a
     * {@code _buydisc} salt so it moves independently of the slot choice.
     */
    public static int buyDiscountPct(long dayIndex, Identifier region) {
        // floorMod by 11 yields 0..10, so the result is 15..25 inclusive.
        return 15 + (int) Math.floorMod(mix(dayIndex, "factor_" + region.getPath() + "_buydisc"), 11L);
    }

    /**
     * The per-row effective BUY price with the daily factor applied. The deal
     * discounts only the FEATURED row, floored at 1 so nothing becomes free.
     */
    public static int effectiveBuyPrice(long dayIndex, Identifier region, int entryIndex,
                                        int buyPrice, boolean featured) {
        if (!featured) return buyPrice;
        int pct = buyDiscountPct(dayIndex, region);
        // The discount rounds down. Examples: 40 at 20% gives 32, 3 at 25% stays 3, and 1 at any
        // percent stays 1.
        return Math.max(1, buyPrice - buyPrice * pct / 100);
    }
}
