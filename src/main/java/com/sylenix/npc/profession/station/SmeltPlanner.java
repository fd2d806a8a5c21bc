package com.sylenix.npc.profession.station;

import com.sylenix.npc.entity.SylenixWorker;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * SMELT jobs — the shared {@link StationCycleDriver} works the machines: feeds input from
 * SOURCE chests, tops fuel up from FUEL chests, and pulls output into OUTPUT chests.
 */
public final class SmeltPlanner implements StationPlanner {
    public static final SmeltPlanner INSTANCE = new SmeltPlanner();

    private SmeltPlanner() {
    }

    @Override
    public void tick(ServerLevel level, ForemanStationBlockEntity station,
                     SylenixWorker worker, Map<UUID, BlockPos> targetLocks) {
        // Shares StationCycleDriver with OperatePlanner. targetLocks is passed through so workers
        // at one station avoid each other's machines.
        StationCycleDriver.tick(level, station, worker, targetLocks);
    }
}
