package com.sylenix.npc.profession.station;

import com.sylenix.npc.entity.SylenixWorker;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Per-job planner: one implementor per bind-capable {@link StationJobType}, ticked for a
 * station's worker. {@code targetLocks} maps worker UUIDs to the machine each has locked.
 */
public interface StationPlanner {
    /**
     * Implementors throttle themselves on the worker's tickCount. targetLocks holds every worker's
     * lock, keyed by UUID, so a planner can see what others have claimed.
     */
    void tick(ServerLevel level, ForemanStationBlockEntity be,
              SylenixWorker foreman, Map<UUID, BlockPos> targetLocks);
}
