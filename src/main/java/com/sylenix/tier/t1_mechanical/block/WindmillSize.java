package com.sylenix.tier.t1_mechanical.block;

/**
 * Size tier for the windmill family. Each value carries the sail count, baseline
 * RPM and SU, and the mast-height prerequisite.
 *
 * <p><b>Mast-height prerequisite.</b> The {@code mastMin} field is the number of
 * {@link WindmillMastBlock}s the player must stack directly below the foot block.
 * The height gate is checked on every recompute of the windmill's output.
 */
public enum WindmillSize
{
    //      sails , baseRpm , baseSu  , mastMin
    SMALL(4,      6,         8L,       3),
    /**
     * Each size step adds 2 sails, 4 base RPM and 2 mast blocks, and doubles base SU.
     */
    MEDIUM(6,     10,        16L,      5),
    /**
     * LARGE needs 7 mast blocks below the foot; its output before factors is 14 RPM and 32 SU.
     */
    LARGE(8,      14,        32L,      7);

    /** Sail count (4/6/8). */
    public final int sails;
    /** Baseline RPM — scaled by the gating multipliers. */
    public final int baseRpm;
    /** Baseline SU — scaled by the gating multipliers. */
    public final long baseSu;
    /** Mast blocks that must be stacked directly beneath the foot. */
    public final int mastMin;

    WindmillSize(int sails, int baseRpm, long baseSu, int mastMin)
    {
        this.sails = sails;
        this.baseRpm = baseRpm;
        this.baseSu = baseSu;
        // Nothing in the shown code reads sails; output depends only on baseRpm, baseSu and
        // mastMin.
        this.mastMin = mastMin;
    }
}
