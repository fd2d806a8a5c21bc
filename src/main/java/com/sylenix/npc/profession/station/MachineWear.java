package com.sylenix.npc.profession.station;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Per-machine wear. A host keeps a {@code MachineWear} field and forwards its save/load hooks.
 *
 * <h3>Wear model</h3>
 * {@link #tickWear(double, double)} accrues {@code WEAR_BASE*rpmRatio^2 + LUG_COEFF*overload}
 * per call; fractional amounts collect until they make whole wear units. Wear lowers
 * {@link #speedFactor()} linearly down to {@code 1 - FLOOR} at {@link #WEAR_MAX}.
 *
 * <h3>Service effect</h3>
 * {@link #service()} (the planner's successful-grease action) resets wear to 0.
 */
public final class MachineWear {

    /**
     * Hard cap on wear; onOperation, tickWear and load all clamp to it. At the cap speedFactor()
     * is 1 - FLOOR = 0.5.
     */
    public static final int WEAR_MAX = 512;
    /** Wear at or above this makes {@link #needsService()} true; wear still caps at {@link #WEAR_MAX}. */
    public static final int SERVICE_THRESHOLD = 256;

    private static final double FLOOR = 0.5;         // speed lost at full wear
    private static final double WEAR_BASE = 0.0018;  // wear units per tick at rpmRatio 1, no overload
    private static final double LUG_COEFF = 0.01;    // wear units per tick per unit of overload

    /** SAVED. Operation-count wear, 0..{@link #WEAR_MAX}. */
    private int wear = 0;

    /** Speed-factor fractional accumulator. */
    private double acc = 0.0;
    /** Wear fractional accumulator so sub-integer rates tick exactly. */
    private double wearAcc = 0.0;

    public int wear() { return wear; }

    public int wearMax() { return WEAR_MAX; }

    /** True once wear has reached the service threshold. */
    public boolean needsService() { return wear >= SERVICE_THRESHOLD; }

    /** Wear as a whole-number percentage of {@link #WEAR_MAX}. */
    public int wearPercent() { return (int) Math.round(100.0 * wear / WEAR_MAX); }

    /** One operation adds one unit of wear, up to the cap. */
    public void onOperation() {
        if (wear < WEAR_MAX) wear++;
    }

    /** Planner-applied service: wear resets and both accumulators clear. */
    public void service() {
        wear = 0;
        acc = 0.0;
        wearAcc = 0.0;
    }

    /** Current speed factor, from 1.0 (no wear) down to 1 - FLOOR (full wear). */
    public double speedFactor() {
        // Linear in wear, for example wear 256 gives 1 - 0.5 * 0.5 = 0.75.
        return 1.0 - (FLOOR * (wear / (double) WEAR_MAX));
    }

    /** Whole operation units granted this cycle; fractions carry over to later cycles. */
    public int advance() {
        return advance(1.0);
    }

    /**
     * Same wear-derated whole-unit gate, scaled by an extra speed multiplier.
     *
     * @param rpmSpeedFactor multiplier applied on top of {@link #speedFactor()}
     * @return whole operation units granted this cycle (0 = fractional progress still accruing)
     */
    public int advance(double rpmSpeedFactor) {
        // The fraction carries over, so factor 0.75 grants 0, 1, 1, 1 over four calls: three
        // units, with the remainder back at 0.
        acc += speedFactor() * rpmSpeedFactor;
        int whole = (int) acc;
        acc -= whole;
        return whole;
    }

    /**
     * Accrue wear: quadratic in {@code rpmRatio} plus a linear term for positive
     * {@code overload}. Fractional rates tick via {@code wearAcc}.
     */
    public void tickWear(double rpmRatio, double overload) {
        if (wear >= WEAR_MAX) return;
        // With rpmRatio 2 and no overload this is 0.0072 per call, about 139 calls per wear unit.
        // An overload of 1 adds 0.01. Negative overload counts as 0.
        double perOp = WEAR_BASE * rpmRatio * rpmRatio
                + LUG_COEFF * Math.max(0.0, overload);
        wearAcc += perOp;
        // The threshold sits just under 1 so summed fractions that drift below 1.0 in floating
        // point still produce their unit.
        while (wearAcc >= 0.999999999 && wear < WEAR_MAX) {
            wear++;
            wearAcc -= 1.0;
        }
        // At the cap any leftover fraction is dropped, so wear resumes from a clean accumulator
        // after service().
        if (wear >= WEAR_MAX) wearAcc = 0.0;
    }

    // ————— durable state hooks —————
    public void save(ValueOutput out) {
        // Zero wear is not written; load() reads a missing key as 0. The accumulators are never
        // saved, so fractional progress is lost on reload.
        if (wear > 0) out.putInt("Wear", wear);
    }

    public void load(ValueInput in) {
        // Clamped so an out-of-range saved value still lands in 0..WEAR_MAX.
        wear = Math.max(0, Math.min(WEAR_MAX, in.getIntOr("Wear", 0)));
    }
}
