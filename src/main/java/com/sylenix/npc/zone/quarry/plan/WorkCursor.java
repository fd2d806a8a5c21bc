package com.sylenix.npc.zone.quarry.plan;

/**
 * Worker position in the descent→level→done quarry pipeline. The cursor
 * tracks which phase is active and the two indices into the ordered
 * {@code DescentPlan.items} and {@code GalleryPlan.items} lists.
 */
public record WorkCursor(
        MiningPhase phase,
        int descentIndex,
        int levelIndex) {
    /**
     * The cursor starts at the first descent item, with the level index at 0.
     */
    public static WorkCursor initial() {
        return new WorkCursor(MiningPhase.DESCEND, 0, 0);
    }
    /**
     * The indices are kept. QuarryPlan pairs this with withLevelIndex(0) when entering LEVEL.
     */
    public WorkCursor withPhase(MiningPhase p) {
        return new WorkCursor(p, descentIndex, levelIndex);
    }
    public WorkCursor withDescentIndex(int i) {
        return new WorkCursor(phase, i, levelIndex);
    }
    public WorkCursor withLevelIndex(int i) {
        return new WorkCursor(phase, descentIndex, i);
    }
}
