package com.sylenix.npc.zone.quarry.plan;

import java.util.List;

/**
 * Two-phase descent→level→done quarry (no Minecraft wiring). The quarry
 * digs straight down a ladder shaft to the work floor, then works the
 * gallery on that level, then is done. The macro-state lives in
 * {@link WorkCursor}; the two ordered item lists are passed in by the
 * caller.
 *
 * <p>{@link #itemAt} returns the item the cursor points at (or
 * {@link WorkStep.Done} when there is none), and {@link #advance} steps
 * the cursor forward, moving to the next phase at the phase boundary.
 */
public final class QuarryPlan {
    private QuarryPlan() {}

    /**
     * An index past the end yields Done but does not change phase. Moving on to LEVEL happens only
     * in advance, including when the descent list is empty.
     */
    public static WorkStep itemAt(WorkCursor c, List<WorkItem> descent,
            List<WorkItem> gallery) {
        return switch (c.phase()) {
            case DESCEND -> c.descentIndex() < descent.size()
                    ? new WorkStep.Work(descent.get(c.descentIndex())) : new WorkStep.Done();
            case LEVEL   -> c.levelIndex() < gallery.size()
                    ? new WorkStep.Work(gallery.get(c.levelIndex())) : new WorkStep.Done();
            case DONE    -> new WorkStep.Done();
        };
    }

    public static WorkCursor advance(WorkCursor c, List<WorkItem> descent,
            List<WorkItem> gallery) {
        return switch (c.phase()) {
            case DESCEND -> {
                int next = c.descentIndex() + 1;
                yield next < descent.size()
                        ? c.withDescentIndex(next)
                        : c.withPhase(MiningPhase.LEVEL).withLevelIndex(0);
            }
            case LEVEL   -> {
                int next = c.levelIndex() + 1;
                yield next < gallery.size()
                        ? c.withLevelIndex(next)
                        : c.withPhase(MiningPhase.DONE);
            }
            // Advancing a finished cursor returns it unchanged, so repeated calls are harmless.
            case DONE    -> c;
        };
    }
}
