package com.sylenix.npc.data;

import com.sylenix.npc.api.DeathCause;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Per-player standing with the laborer pool. Uses a single stored int internally
 * (clamped to -10,000..10,000, reputation ×100) and exposes a {@link #getReputation()}
 * convenience that returns the whole value (-100..100). The codec persists / reads
 * the integer; the stored value is always clamped.
 *
 * <p>Two passive mechanics live here:
 * <ul>
 *   <li><b>Positive drift</b> — +100 stored per elapsed game day for players below
 *       +5000, capped at +5000. Lazy: the drift is applied when {@link #applyDrift(long)}
 *       is called, using the elapsed game-day count since the last call.</li>
 *   <li><b>Restitution Bond</b> — once per cooldown (3 game days), gives +500 stored
 *       capped at +2000.</li>
 * </ul>
 *
 * <p>Constants are kept as named statics so balance retunes touch one place.
 */
public final class PlayerReputation {

    /** Starting value. */
    public static final int DEFAULT_STORED  = 5_000;
    /**
     * Bounds in stored units, which is -100..100 whole reputation. Every write path clamps to
     * them.
     */
    public static final int MIN_STORED      = -10_000;
    public static final int MAX_STORED      =  10_000;

    /** Length of one drift interval: one full Minecraft day. */
    public static final long DRIFT_INTERVAL_TICKS = 24_000L;
    /** Stored-rep units of drift applied per drift interval, capped at {@link #DEFAULT_STORED}. */
    public static final int  DRIFT_PER_INTERVAL   = 100;
    /** Ceiling the Restitution Bond can lift the stored value to. */
    public static final int  BOND_CAP_STORED      = 2_000;

    /** Stored-rep gain from a successful Restitution Bond (capped at +2000). */
    public static final int  BOND_AMOUNT_STORED   = 500;
    /** Cooldown between bonds: 3 game days. */
    public static final long BOND_COOLDOWN_TICKS  = 24_000L * 3L;

    /**
     * Missing fields fall back to the default 5000 and tick 0. Tick 0 counts as "unset" for both
     * drift and bond. A loaded storedRep is clamped by the constructor.
     */
    public static final MapCodec<PlayerReputation> CODEC =
            RecordCodecBuilder.mapCodec(inst -> inst.group(
                    Codec.INT.fieldOf("storedRep").orElse(DEFAULT_STORED)
                            .forGetter(r -> r.storedRep),
                    Codec.LONG.fieldOf("lastDriftGameTime").orElse(0L)
                            .forGetter(r -> r.lastDriftGameTime),
                    Codec.LONG.fieldOf("lastBondGameTime").orElse(0L)
                            .forGetter(r -> r.lastBondGameTime)
            ).apply(inst, PlayerReputation::new));

    private int storedRep;
    private long lastDriftGameTime;
    private long lastBondGameTime;

    public PlayerReputation() { this(DEFAULT_STORED, 0L, 0L); }
    public PlayerReputation(int storedRep) { this(storedRep, 0L, 0L); }
    public PlayerReputation(int storedRep, long lastDriftGameTime) { this(storedRep, lastDriftGameTime, 0L); }
    public PlayerReputation(int storedRep, long lastDriftGameTime, long lastBondGameTime) {
        this.storedRep = clamp(storedRep);
        this.lastDriftGameTime = lastDriftGameTime;
        this.lastBondGameTime = lastBondGameTime;
    }

    /** Stored rep (reputation ×100). Source of truth in the codec. */
    public int getStored() { return storedRep; }

    /** Convenience: stored / 100 → whole reputation in [-100, 100]. */
    public int getReputation() { return storedRep / 100; }

    /**
     * Reputation deltas. All deltas are in STORED units (rep = stored / 100). Calls just
     * adjust the clamped integer.
     */
    public void onWorkerHired()           { add(100); }
    public void onWageMissed()            { add(-300); }
    /**
     * The switch expression has no default, so a new DeathCause constant will not compile until it
     * gets a delta here.
     */
    public void onWorkerDeath(DeathCause cause) {
        add(switch (cause) {
            case OLD_AGE        -> -100;
            case WORK_ACCIDENT  -> -300;
            case MOB            -> -300;
            case STARVATION     -> -500;
        });
    }
    public void onWorkerFired()           { add(-200); }
    public void onWorkerCompletedTask()   { add(20); }
    public void onWorkerFedAdequately()   { add(10); }
    /**
     * -1000 stored is 10 whole reputation points.
     */
    public void onReassignEmployer()      { add(-1000); }

    /**
     * Apply passive drift for elapsed full game-days. Drift raises {@link #storedRep}
     * from below, but never above {@link #DEFAULT_STORED}.
     *
     * @param nowGameTime current server-wide game time in ticks
     * @return {@code true} if the baseline was set or whole days were consumed this call
     */
    public boolean applyDrift(long nowGameTime) {
        // Zero or negative means no baseline. The first call only records the time and applies no
        // drift. A baseline at tick 0 re-baselines on the next call.
        if (lastDriftGameTime <= 0L) {
            lastDriftGameTime = nowGameTime;
            return true; // initialize baseline
        }
        // If time has not advanced or went backwards, nothing changes and the baseline is kept.
        if (nowGameTime <= lastDriftGameTime) return false;
        // Example: baseline 10_000, now 70_000 gives 60_000/24_000 = 2 days. The baseline moves to
        // 58_000, and the 12_000 remainder counts toward the next call.
        long days = (nowGameTime - lastDriftGameTime) / DRIFT_INTERVAL_TICKS;
        if (days <= 0L) return false;
        lastDriftGameTime += days * DRIFT_INTERVAL_TICKS;
        // Drift only raises reputation up to the starting value.
        if (storedRep < DEFAULT_STORED) {
            // Long math keeps a very large day count from overflowing int. Example: 4900 + 2*100
            // caps at 5000.
            storedRep = (int) Math.min((long) DEFAULT_STORED, storedRep + days * (long) DRIFT_PER_INTERVAL);
        }
        return true;
    }

    /**
     * Apply the Restitution Bond's reputation gain. Caller is responsible for checking
     * {@link #bondReady(long)} and calling {@link #recordBond(long)}; this method only
     * applies the reputation effect.
     *
     * @return {@code true} if the bond was applied.
     */
    public boolean applyRestitutionBond() {
        // Example: 1000 becomes 1500, 1800 becomes 2000, and 2000 or more is refused. Bond timing
        // is not recorded here.
        if (storedRep >= BOND_CAP_STORED) return false; // already at or above the bond cap
        storedRep = Math.min(BOND_CAP_STORED, storedRep + BOND_AMOUNT_STORED);
        return true;
    }

    /** {@code true} when the cooldown since the last bond has elapsed. */
    public boolean bondReady(long nowGameTime) {
        // Ready when no bond was recorded, when time went backwards, or after 72_000 ticks have
        // passed.
        return lastBondGameTime <= 0L || nowGameTime < lastBondGameTime || (nowGameTime - lastBondGameTime) >= BOND_COOLDOWN_TICKS;
    }

    /** Game-time ticks remaining before the next bond is available. Zero = ready. */
    public long bondCooldownRemaining(long nowGameTime) {
        if (bondReady(nowGameTime)) return 0L;
        // Example: last bond 100_000, now 130_000 gives 72_000 - 30_000 = 42_000 ticks left.
        return BOND_COOLDOWN_TICKS - (nowGameTime - lastBondGameTime);
    }

    /**
     * Only sets the timestamp. Callers pair it with applyRestitutionBond so the cooldown starts.
     */
    public void recordBond(long nowGameTime) { this.lastBondGameTime = nowGameTime; }

    private void add(int delta) {
        this.storedRep = clamp(storedRep + delta);
    }

    private static int clamp(int v) {
        return Math.max(MIN_STORED, Math.min(MAX_STORED, v));
    }
}
