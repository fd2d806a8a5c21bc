package com.sylenix.npc.zone.quarry.plan;

/**
 * Pure stuck-state escalation for the quarry.
 *
 * <p>Maps the worker's stuck-tick counter to an escalating recovery
 * action: repath, then nudge, then teleport, then skip the target.
 *
 * <p>Returns a single {@link Action} per call; the caller runs the
 * side effect. Pure data in / data out.
 */
public final class StuckEscalation {
    private StuckEscalation() {}

    /** Stuck-tick thresholds for each escalation step. */
    public static final int REPATH_AFTER = 40;
    /**
     * The thresholds must stay ascending, because decide tests them from highest to lowest.
     */
    public static final int NUDGE_AFTER  = 80;
    public static final int TELEPORT_AFTER = 120;
    /** Past the teleport threshold and still stuck — give up on the
     *  current target. */
    public static final int SKIP_AFTER = 160;

    /** What the caller should do. {@code NONE} = nothing yet;
     *  {@code REPATH} = ask for a fresh path; {@code NUDGE} = nudge the
     *  worker; {@code TELEPORT} = teleport near the target;
     *  {@code SKIP} = abandon the current target. */
    public enum Action { NONE, REPATH, NUDGE, TELEPORT, SKIP }

    /**
     * Escalation decision for the given stuck-tick count.
     *
     * @param stuckTicks worker's stuck-tick counter
     */
    public static Action decide(int stuckTicks) {
        // Counts map to ranges: 0–39 NONE, 40–79 REPATH, 80–119 NUDGE, 120–159 TELEPORT, and 160
        // and up SKIP. Negative counts give NONE.
        if (stuckTicks >= SKIP_AFTER)     return Action.SKIP;
        if (stuckTicks >= TELEPORT_AFTER) return Action.TELEPORT;
        if (stuckTicks >= NUDGE_AFTER)    return Action.NUDGE;
        if (stuckTicks >= REPATH_AFTER)   return Action.REPATH;
        return Action.NONE;
    }
}
