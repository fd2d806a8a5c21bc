package com.sylenix.npc.zone.quarry.plan;

/**
 * Pure decision for a hungry quarry worker heading back to the depot.
 */
public final class HungerAscent {

    private HungerAscent() {}

    /** What the caller should do. */
    public enum Action {
        /** At the depot: hand off. */
        HANDOFF,
        /** Keep moving toward the depot. */
        DRIVE,
        /** Stuck too long on the way: teleport. */
        TELEPORT
    }

    /**
     * @param atDepot    worker has reached the depot
     * @param stuckTicks worker's stuck-tick counter
     */
    public static Action decide(boolean atDepot, int stuckTicks) {
        // The depot check comes first, so a worker at the depot hands off however long it has been
        // stuck.
        if (atDepot) return Action.HANDOFF;
        // 120 is the same value as StuckEscalation.TELEPORT_AFTER.
        if (stuckTicks >= 120) return Action.TELEPORT;
        return Action.DRIVE;
    }
}
