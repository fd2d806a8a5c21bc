package com.sylenix.npc.profession.station;

import com.sylenix.npc.entity.SylenixWorker;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * OPERATE jobs — the foreman tends self-working machines exactly as for SMELT, through the
 * shared {@link StationCycleDriver}.
 */
public final class OperatePlanner implements StationPlanner {
    public static final OperatePlanner INSTANCE = new OperatePlanner();

    private OperatePlanner() {
    }

    @Override
    public void tick(ServerLevel level, ForemanStationBlockEntity station,
                     SylenixWorker worker, Map<UUID, BlockPos> targetLocks) {
        // OPERATE has no logic of its own. Changing the driver changes SMELT and OPERATE alike.
        StationCycleDriver.tick(level, station, worker, targetLocks);
    }
}
