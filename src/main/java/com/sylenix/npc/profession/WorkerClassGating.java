package com.sylenix.npc.profession;

import com.sylenix.npc.api.WorkerClass;

/** Decides which worker classes may take which professions. */
public final class WorkerClassGating {
    private WorkerClassGating() {
    }

    /** True iff {@code wc} is at or above the profession's minClass tier. */
    public static boolean canTakeStrict(WorkerClass wc, Profession p) {
        // Equal tiers pass, so a class exactly at minClass qualifies.
        return wc.tier() >= p.minClass().tier();
    }

    /** Permissive gate: every class can take every profession. */
    public static boolean canTake(WorkerClass wc, Profession p) {
        // Ignores both arguments; only canTakeStrict applies the tier rule.
        return true;
    }
}
