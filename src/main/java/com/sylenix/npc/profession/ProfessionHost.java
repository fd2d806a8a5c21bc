package com.sylenix.npc.profession;

import com.sylenix.npc.entity.SylenixWorker;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Anything a worker can staff for a profession.
 */
public interface ProfessionHost {
    /**
     * Fixed per host type; the kitchen always answers COOK.
     */
    Profession profession();

    /** How many workers can man this host at once. Defaults to 1. */
    default int maxWorkers() {
        // KitchenBlockEntity compares its roster size against this in tryAssign. A host that
        // staffs several workers overrides it.
        return 1;
    }

    /** UUIDs of the workers currently manning this host (order = roster order). */
    java.util.List<UUID> assignedWorkers();

    /** Assign a worker only if capacity allows and they aren't already aboard. Returns success. */
    boolean tryAssign(com.sylenix.npc.entity.SylenixWorker worker);

    /** Remove a worker from the roster by uuid. No-op if absent. */
    void unassign(UUID workerId);

    /** Server-tick the current worker for one quota slice. */
    void tickProfession(ServerLevel level, SylenixWorker worker);

    /** Where the worker stands to operate this host. */
    BlockPos standPos();

    /**
     * The window the assigned worker works in. The kitchen checks it against the overworld clock
     * every 20 ticks.
     */
    ShiftConfig shift();

    /**
     * Night-camp hook. Return {@code true} iff the worker was deployed into a camp for the night
     * instead of leaving the host. Returning {@code false} (the default) leaves the worker's
     * normal exit path untouched.
     */
    default boolean tryCampForNight(ServerLevel level, SylenixWorker worker) {
        // The default keeps the normal exit path, so hosts without camps need no override.
        return false;
    }

    // ── Sustenance hooks (default no-op) ──
    /** Does this host have a prepared provision meal waiting? */
    default boolean hasProvisionMeal() { return false; }
    /** Consume one provision meal. True on success. */
    default boolean consumeProvisionMeal() { return false; }

    /** Hungry-worker hook: return true if the host handled the worker's hunger. Default: false. */
    default boolean tickHungry(ServerLevel level, SylenixWorker worker) { return false; }
}
