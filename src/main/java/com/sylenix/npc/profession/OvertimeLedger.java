package com.sylenix.npc.profession;

/**
 * Tracks overtime ticks and converts every complete bucket of ticks to coin, carrying the
 * partial remainder forward.
 */
public final class OvertimeLedger {
    private final int coinsPerBucket;
    private final int ticksPerBucket;
    private long carryTicks;
    private int coinsOwed;

    public OvertimeLedger(int coinsPerBucket, int ticksPerBucket) {
        this.coinsPerBucket = coinsPerBucket;
        this.ticksPerBucket = ticksPerBucket;
    }

    /** Bank {@code ticks} of overtime; every complete bucket converts to its coinsPerBucket. */
    public void addOvertimeTicks(int ticks) {
        // Zero and negative amounts are ignored, so this never lowers carryTicks.
        if (ticks <= 0) return;
        carryTicks += ticks;
        // Assumes ticksPerBucket is positive. Example with 30 ticks and 5 coins per bucket: carry
        // 10 plus 70 gives 80, which is two buckets, so 10 coins owed and 20 carried.
        while (carryTicks >= ticksPerBucket) {
            carryTicks -= ticksPerBucket;
            coinsOwed += coinsPerBucket;
        }
    }

    public int coinsOwed() {
        return coinsOwed;
    }

    /** Release the owed coin for pickup; the carried partial-bucket ticks are kept running. */
    public int drainOwed() {
        int paid = coinsOwed;
        coinsOwed = 0;
        return paid;
    }

    public long carryTicks() {
        return carryTicks;
    }

    /**
     * Sets both values as given. A carry above one bucket is only converted on the next positive
     * add.
     */
    public void restore(long carryTicks, int coinsOwed) {
        this.carryTicks = carryTicks;
        this.coinsOwed = coinsOwed;
    }
}
