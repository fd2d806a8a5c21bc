package com.sylenix.quest.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Client-only UI animation tracker. Records short transitions per quest:
 *
 * <ul>
 *   <li>ACCEPT (300 ms): the quest became ACTIVE.</li>
 *   <li>COMPLETE (500 ms): the quest became COMPLETE.</li>
 *   <li>OBJECTIVE_TICK (200 ms): the quest's summed objective counters increased.</li>
 * </ul>
 *
 * <p>Only the most recent transition per quest is kept.
 */
public final class QuestUiAnimator {

    /**
     * Single shared instance. Every method locks it, so the map is only touched under that lock.
     */
    public static final QuestUiAnimator ACTIVE = new QuestUiAnimator();

    private static final long ACCEPT_MS = 300L;
    private static final long COMPLETE_MS = 500L;
    private static final long TICK_MS = 200L;

    public enum AnimType { ACCEPT, COMPLETE, OBJECTIVE_TICK }

    public record AnimEntry(AnimType type, long startTickMs) {
        public float progress(long nowMs, long durationMs) {
            // Example: 100ms into a 200ms animation gives 0.5. Clamping keeps a backward clock
            // step at 0.
            float p = (float)(nowMs - startTickMs) / durationMs;
            return Math.max(0f, Math.min(1f, p));
        }
    }

    /**
     * One entry per quest: a new transition replaces any older one, even one of another type.
     */
    private final Map<Identifier, AnimEntry> active = new HashMap<>();

    private QuestUiAnimator() {}

    public synchronized void onAccept(Identifier questId) {
        active.put(questId, new AnimEntry(AnimType.ACCEPT, System.currentTimeMillis()));
    }

    public synchronized void onComplete(Identifier questId) {
        active.put(questId, new AnimEntry(AnimType.COMPLETE, System.currentTimeMillis()));
    }

    public synchronized void onObjectiveTick(Identifier questId) {
        active.put(questId, new AnimEntry(AnimType.OBJECTIVE_TICK, System.currentTimeMillis()));
    }

    /**
     * Returns the linear progress in [0,1) for the most recent transition of
     * the given type for the quest, or -1 if no animation is active. A finished
     * animation is dropped and reported as -1.
     */
    public synchronized float progressFor(Identifier questId, AnimType type) {
        AnimEntry e = active.get(questId);
        // A type mismatch leaves the entry in place. It is dropped only when queried with its own
        // type or replaced.
        if (e == null || e.type() != type) return -1f;
        long dur = switch (type) {
            case ACCEPT         -> ACCEPT_MS;
            case COMPLETE       -> COMPLETE_MS;
            case OBJECTIVE_TICK -> TICK_MS;
        };
        float p = e.progress(System.currentTimeMillis(), dur);
        if (p >= 1f) {
            // Finished entries are removed lazily, on the first query after they end.
            active.remove(questId);
            return -1f;
        }
        return p;
    }

    /**
     * Convenience: returns a 1.0+ scale factor for objective-count pulse
     * (peak at p=0.5). Returns 1.0 if no active tick animation.
     */
    public synchronized float objectiveTickScale(Identifier questId) {
        float p = progressFor(questId, AnimType.OBJECTIVE_TICK);
        if (p < 0f) return 1f;
        // bell curve: 0 → 1 → 0 across the animation, max scale 1.15.
        float s = (float) Math.sin(p * Math.PI); // peak at 0.5
        // Example: p 0.5 gives 1.15 and p 0.25 about 1.106. Both ends return 1.
        return 1f + 0.15f * s;
    }
}
