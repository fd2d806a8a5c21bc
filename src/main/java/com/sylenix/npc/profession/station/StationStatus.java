package com.sylenix.npc.profession.station;

/**
 * Station state written by the active planner.
 */
public enum StationStatus {
    IDLE,
    WORKING,
    NO_MACHINES,
    /**
     * Also written by SortRouting when items and room existed but nothing transferred.
     */
    NO_SOURCE,
    NO_FUEL,
    /**
     * Also written when no OUTPUT chest is bound at all.
     */
    OUTPUT_FULL,
    NO_RECIPE,
    /** CRAFT-job only — at least one ghost-grid slot cannot be satisfied from bound SOURCE chests. */
    NO_INGREDIENTS,
    /** MAINTAIN-job only — a machine is due for service but no SOURCE chest holds Machine Grease. */
    NO_GREASE
}
