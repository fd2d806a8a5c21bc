package com.sylenix.npc.zone;

import java.util.Locale;

/**
 * Single enum driving the status line in the zone-marker menu.
 *
 * <p>Synced to the client via the menu's
 * {@link net.minecraft.world.inventory.ContainerData}. {@link CycleState}
 * is synced separately alongside it.</p>
 */
public enum ZoneMarkerStatus {
    /**
     * Ordinals are synced through ContainerData. Inserting or reordering constants changes what a
     * synced number means.
     */
    IDLE,
    WORKING,
    NO_TARGET,
    OUTPUT_FULL,
    NO_TOOL,
    NO_WORKER,
    EMPLOYER_OFFLINE,
    NIGHT,
    NO_PERMISSION,
    WRONG_TOOL,
    NO_LIGHT,
    NO_TORCHES,
    LEVEL_DONE,
    NEEDS_COBBLE,
    INVALID_TARGET,
    CAMPED,
    PATROLLING,
    THREAT,
    NO_SUPPLIES,
    HUNGRY,
    RESTING,
    OFF_SHIFT,
    INJURED,
    NEEDS_LADDERS,
    NEEDS_FILLER,
    HAUL_FULL,
    NEEDS_PORTER;

    /** Localization key. e.g. {@code sylenix.menu.zone_marker.status.idle}. */
    public String langKey() {
        // Example: NEEDS_PORTER gives sylenix.menu.zone_marker.status.needs_porter.
        // Locale.ROOT keeps the lowercase independent of the JVM locale.
        return "sylenix.menu.zone_marker.status." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Status to show in the menu: {@link #NO_WORKER} when no worker is
     * assigned; otherwise a stale {@link #NO_WORKER} is shown as {@link #IDLE}.
     */
    public static ZoneMarkerStatus resolveForDisplay(ZoneMarkerStatus raw, boolean hasAssignedWorker) {
        if (!hasAssignedWorker) return NO_WORKER;
        return raw == NO_WORKER ? IDLE : raw;
    }

    /**
     * Resolves the worker-blocked status from the worker's need flags.
     * First true flag wins: injured, sleeping, hungry, tired, off shift.
     * With no flag set, the marker stays [Idle].
     */
    public static ZoneMarkerStatus forBlockedWorker(
            boolean injured, boolean sleeping, boolean hungry, boolean tired, boolean offShift, boolean night) {
        // Order is the priority. Sleeping and tired both map to RESTING. night only matters when
        // the worker is off shift.
        if (injured)  return INJURED;
        if (sleeping) return RESTING;
        if (hungry)   return HUNGRY;
        if (tired)    return RESTING;
        if (offShift) return night ? NIGHT : OFF_SHIFT;
        return IDLE;
    }
}
