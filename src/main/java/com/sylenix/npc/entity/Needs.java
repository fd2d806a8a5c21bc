package com.sylenix.npc.entity;

import com.sylenix.Config;

import net.minecraft.nbt.CompoundTag;

/**
 * The need meters a Laborer carries: food, sleep, wages and morale.
 *
 * <p>All meters run 0–100. Food and sleep decay with game time; wages drain
 * once per in-game day; morale is recomputed from the other three.</p>
 */
public final class Needs {

    /**
     * Upper bound of every meter. clamp keeps all stored values within 0..MAX.
     */
    public static final int MAX = 100;

    /** Default wage decay per day = 10 (wages hit 0 over ~10 unpaid days at baseline).
     *  Runtime drain is {@link Config#NPC_NEEDS_SEVERITY} × this value. */
    public static final int WAGES_DECAY_PER_DAY = 10;

    /** Default food decay per 1200-tick interval = 4.
     *  Runtime drain is {@link Config#NPC_NEEDS_SEVERITY} × this value. */
    public static final int FOOD_DECAY_PER_MINUTE = 4;

    private int food   = MAX;
    private int sleep  = MAX;
    private int wages  = MAX;
    private int morale = MAX;

    public int food()   { return food; }
    public int sleep()  { return sleep; }
    public int wages()  { return wages; }
    public int morale() { return morale; }

    /**
     * Setters clamp, so out-of-range input is stored as 0 or MAX.
     */
    public void setFood(int v)   { food = clamp(v); }
    public void setSleep(int v)  { sleep = clamp(v); }
    public void setWages(int v)  { wages = clamp(v); }
    public void setMorale(int v) { morale = clamp(v); }

    /**
     * Restore food points.
     *
     * @param amt food points to add (clamped to MAX)
     */
    public void restoreFood(int amt) { food = clamp(food + amt); }

    /**
     * Remove food points.
     *
     * @param amt food points to remove (clamped to 0)
     */
    public void consumeFood(int amt) { food = clamp(food - amt); }

    /**
     * Remove sleep points.
     *
     * @param amt sleep points to remove (clamped to 0)
     */
    public void consumeSleep(int amt) { sleep = clamp(sleep - amt); }

    /**
     * Restore sleep points.
     *
     * @param amt sleep points to restore (clamped to MAX)
     */
    public void restoreSleep(int amt) { sleep = clamp(sleep + amt); }

    /** Reset all meters to {@link #MAX}. */
    public void resetAll() {
        food   = MAX;
        sleep  = MAX;
        wages  = MAX;
        morale = MAX;
    }

    /**
     * Advance the needs by one game tick. Food and sleep decay every 1200 ticks;
     * wages drain once per in-game day (24 000 ticks); morale is recomputed every
     * call. No-op when {@link Config#NPC_NEEDS_ENABLED} is false.
     *
     * Decay rates are multiplied by {@link Config#NPC_NEEDS_SEVERITY} at runtime — a
     * severity of 2.0 doubles all meter drains; 0.0 freezes all decay.
     */
    public void tick(long gameTime) {
        // When needs are disabled, morale is not recomputed either, so every meter holds its
        // value.
        if (!Config.NPC_NEEDS_ENABLED.get()) return;

        double sev = Config.NPC_NEEDS_SEVERITY.get();

        // Food and sleep: every 1200 ticks.
        if (gameTime % 1200 == 0) {
            food  = decayFood(food, sev);
            // The (int) cast truncates, so a fractional drain is rounded up to a whole point. At
            // severity 0.5, 100 - 0.5 = 99.5 stores 99, losing the same 1 point as severity 1.0.
            sleep = clamp((int) (sleep - sev));
        }

        // Wages: once per in-game day.
        if (gameTime % 24000 == 0) {
            wages = decayWages(wages, sev);
        }

        // Recomputed on every enabled tick, so a value from setMorale lasts only until the next
        // tick.
        morale = computeMorale(food, sleep, wages);
    }

    /**
     * Compute the new wage level after one in-game day of unpaid work. Pure function.
     * The {@code severity} factor scales the per-day drain; 1.0 = default.
     */
    public static int decayWages(int wages, double severity) {
        // Truncation rounds fractional drains up. For example, severity 1.5 gives 100 - 15 = 85,
        // and severity 0.25 gives 100 - 2.5 = 97.5, stored as 97.
        return clamp((int) (wages - WAGES_DECAY_PER_DAY * severity));
    }

    /**
     * Compute the new food level after one elapsed interval. Pure function.
     * The {@code severity} factor scales the per-interval drain; 1.0 = default.
     */
    public static int decayFood(int food, double severity) {
        // Same truncation as wages. At severity 0.3, 100 - 1.2 = 98.8 stores 98, a loss of 2.
        return clamp((int) (food - FOOD_DECAY_PER_MINUTE * severity));
    }

    /** Morale = average of food, sleep and wages. Pure function. */
    public static int computeMorale(int food, int sleep, int wages) {
        // Integer division truncates. For example, (100 + 100 + 99) / 3 = 99 and (100 + 50 + 0) /
        // 3 = 50.
        return clamp((food + sleep + wages) / 3);
    }

    /**
     * In-game days since the last successful payday, estimated from the current
     * wages level and the daily decay rate ({@value #WAGES_DECAY_PER_DAY} ×
     * severity per day). Pure function.
     *
     * <p>Returns {@code -1} when severity is 0 or below (wages never decay).</p>
     *
     * @param wages    the worker's current wage meter (0–{@value #MAX})
     * @param severity the current {@link Config#NPC_NEEDS_SEVERITY} value
     * @return days since last payday, or -1 when not applicable
     */
    public static int daysSincePaid(int wages, double severity) {
        if (severity <= 0.0) return -1;
        double daily = WAGES_DECAY_PER_DAY * severity;
        // For example, wages 70 at severity 1.0 gives round(30 / 10) = 3 days. Because decay
        // truncates, this estimate can differ from the number of days actually elapsed.
        return (int) Math.round((double) (MAX - clamp(wages)) / daily);
    }

    /**
     * Estimated in-game days until wages reach {@code unpaidThreshold} from the
     * current wages level, using the daily decay rate.
     *
     * <p>Returns:</p>
     * <ul>
     *   <li>{@code -1} — severity is 0 or below (wages never decay)</li>
     *   <li>{@code 0}  — wages are already below {@code unpaidThreshold}</li>
     *   <li>Otherwise  — estimated in-game days remaining, rounded up</li>
     * </ul>
     *
     * @param wages           current wages level (0–{@value #MAX})
     * @param unpaidThreshold the wage level that counts as unpaid
     * @param severity        the current {@link Config#NPC_NEEDS_SEVERITY} value
     * @return days until the worker is "unpaid," or -1 / 0 as described
     */
    public static int daysUntilUnpaid(int wages, int unpaidThreshold, double severity) {
        if (severity <= 0.0) return -1;
        wages = clamp(wages);
        // Wages exactly at the threshold fall through and also return 0, via ceil(0).
        if (wages < unpaidThreshold) return 0; // already below unpaid boundary
        double daily = WAGES_DECAY_PER_DAY * severity;
        // For example, wages 50, threshold 30 and severity 1.5 give ceil(20 / 15) = 2 days.
        return (int) Math.ceil((double) (wages - unpaidThreshold) / daily);
    }

    // ---- Save / Load ----

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putInt("food",   food);
        t.putInt("sleep",  sleep);
        t.putInt("wages",  wages);
        t.putInt("morale", morale);
        return t;
    }

    public void load(CompoundTag t) {
        if (t == null) return;
        // Missing keys default to full, and loaded values are clamped into 0..MAX.
        food   = clamp(t.getIntOr("food",   MAX));
        sleep  = clamp(t.getIntOr("sleep",  MAX));
        wages  = clamp(t.getIntOr("wages",  MAX));
        morale = clamp(t.getIntOr("morale", MAX));
    }

    private static int clamp(int v) { return v < 0 ? 0 : (v > MAX ? MAX : v); }
}
