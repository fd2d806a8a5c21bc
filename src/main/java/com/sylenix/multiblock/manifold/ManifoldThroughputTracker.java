package com.sylenix.multiblock.manifold;

/**
 * Simple 20-tick-window throughput counter for fluid manifolds.
 *
 * <p>Manifolds record per-tick fluid moves via {@link #record(int)}; the
 * 20-tick rolling sum is exposed through {@link #mbPerSecond()}.</p>
 */
public final class ManifoldThroughputTracker {

    private static final int WINDOW = 20;
    private final int[] mbPerTick = new int[WINDOW];
    private int idx = 0;

    public void record(int mbThisTick) {
        // Overwrites the oldest slot. Until 20 values are recorded, unfilled slots count as 0.
        mbPerTick[idx] = mbThisTick;
        idx = (idx + 1) % WINDOW;
    }

    /** Sum over the 20-tick window — equals mB/s when ticks-per-window matches
     *  the 1-second convention. */
    public int mbPerSecond() {
        int sum = 0;
        // For example, 10 mB on every tick gives 200.
        for (int v : mbPerTick) sum += v;
        return sum;
    }

    public int peakMbPerTick() {
        int peak = 0;
        // Returns 0 when every recorded value is zero or negative.
        for (int v : mbPerTick) if (v > peak) peak = v;
        return peak;
    }
}
