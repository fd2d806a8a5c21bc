package com.sylenix.npc.profession.station;

import com.sylenix.npc.entity.SylenixWorker;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * SORT jobs: move whitelist-filtered ({@link ForemanStationBlockEntity#haulFilter}) items from the
 * bound {@link WorkRole#SOURCE} chests into the bound {@link WorkRole#OUTPUT} chests through the
 * {@link ItemMover} ({@link LevelCapAccess}); routing is done by {@link SortRouting}.
 * Empty whitelist = any item routes.
 *
 * <h3>Batch per arrival = 8 × efficiency</h3>
 * A worker with eff 2.0 moves up to 16 per pass, eff 0.5 up to 4 (at least 1).
 */
public final class SortPlanner implements StationPlanner {
    public static final SortPlanner INSTANCE = new SortPlanner();

    /** Squared distance from the stand position at which the worker counts as arrived. */
    private static final double ARRIVAL_RADIUS_SQR = 4.0;

    private SortPlanner() {
    }

    @Override
    public void tick(ServerLevel level, ForemanStationBlockEntity station,
                     SylenixWorker worker, Map<UUID, BlockPos> targetLocks) {
        // Same cycle length as the other planners: round(10 / efficiency) ticks, never below 1.
        int interval = Math.max(1, (int) Math.round(10.0
                / worker.effectiveEfficiency()));
        if (worker.tickCount % interval != 0) return;

        List<BlockPos> sources = station.bound(WorkRole.SOURCE);
        List<BlockPos> outputs = station.bound(WorkRole.OUTPUT);
        // Outputs are checked before sources, so a station with neither bound reports OUTPUT_FULL.
        if (outputs.isEmpty()) {
            station.setStatus(StationStatus.OUTPUT_FULL);
            worker.setCarrying(ItemStack.EMPTY);
            return;
        }
        if (sources.isEmpty()) {
            station.setStatus(StationStatus.NO_SOURCE);   // nothing to sort from
            worker.setCarrying(ItemStack.EMPTY);
            return;
        }
        CapAccess caps = new LevelCapAccess(level);
        Set<Item> whitelist = new HashSet<>();
        // Empty ghost slots are skipped and duplicates collapse in the set. An all-empty grid
        // leaves the whitelist empty, which routes every item.
        for (ItemStack s : station.haulFilter()) if (!s.isEmpty()) whitelist.add(s.getItem());

        // Walk to the first output's stand position, then run ONE SortRouting pass across
        // every source → output.
        BlockPos target = outputs.get(0);
        // Only the first output sets where the worker stands. The pass reaches every bound output
        // from there without further walking.
        BlockPos standPos = StationNav.adjacent(level, target);
        double distSqr = worker.distanceToSqr(standPos.getX() + 0.5, standPos.getY(), standPos.getZ() + 0.5);
        if (distSqr > ARRIVAL_RADIUS_SQR) {
            worker.getNavigation().moveTo(standPos.getX() + 0.5, standPos.getY(),
                    standPos.getZ() + 0.5, 0.55);
            station.setStatus(StationStatus.WORKING);
            // Visual while walking: the item of the first non-empty source (falls back to the
            // target output's item).
            Item rep = caps.peekItem(sources.stream().filter(p -> caps.peekItem(p) != null).findFirst().orElse(target));
            if (rep != null) worker.setCarrying(new ItemStack(rep, 1));
            return;
        }

        // Truncated, not rounded: eff 2.0 gives 16, eff 0.5 gives 4, and eff 0.1 gives 0.8, which
        // floors to 1.
        int batch = Math.max(1, (int) (8.0 * worker.effectiveEfficiency()));
        SortRouting.Result r = SortRouting.run(caps, sources, outputs, whitelist, batch);
        station.setStatus(r.status());

        // Overtime only accrues on the cycle that actually routes, not while walking.
        if (station.shift().isOvertime(level.getOverworldClockTime())) {
            worker.overtimeLedger().addOvertimeTicks(interval);
        }
        worker.setCarrying(ItemStack.EMPTY);
    }
}
