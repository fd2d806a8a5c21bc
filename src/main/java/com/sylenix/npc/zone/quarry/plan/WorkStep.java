package com.sylenix.npc.zone.quarry.plan;

import com.sylenix.npc.zone.ZoneMarkerStatus;

/** Pure work step: work one item, wait, or done. */
public sealed interface WorkStep permits WorkStep.Work, WorkStep.Wait, WorkStep.Done {
    /**
     * QuarryPlan.itemAt only returns Work or Done. Wait is never produced there.
     */
    record Work(WorkItem item) implements WorkStep {}
    /** Nothing to do yet, with the status explaining why. */
    record Wait(ZoneMarkerStatus reason) implements WorkStep {}
    /**
     * Done has no components, so all instances are equal under record equals.
     */
    record Done() implements WorkStep {}
}
