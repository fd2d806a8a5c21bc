package com.sylenix.npc.zone.quarry.plan;

/**
 * Quarry phase. The macro-state lives in {@link WorkCursor} together with
 * the two ordered WorkItem lists:
 *
 * <ol>
 *   <li>{@link #DESCEND} — work the {@link DescentPlan} shaft downward
 *       from the quarry mouth to its target Y.</li>
 *   <li>{@link #LEVEL} — work the {@link GalleryPlan} gallery on the
 *       target level.</li>
 *   <li>{@link #DONE} — terminal.</li>
 * </ol>
 */
public enum MiningPhase {
    /**
     * QuarryPlan.advance only moves forward through these in declaration order. DONE maps to
     * itself.
     */
    DESCEND, LEVEL, DONE;
}
