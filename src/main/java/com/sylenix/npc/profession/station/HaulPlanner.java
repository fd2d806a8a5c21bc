/*
 * Runs one hauling worker at a foreman station. Using the same throttled tick as crafting, it
 * stops with a status and an empty hand unless at least one output and one source are bound. It
 * then builds an item whitelist from the station's haul filter and walks the worker to the first
 * output. Once the worker is in range it moves up to a batch of items from sources to outputs
 * through HaulRouting and copies the resulting status onto the station.
 */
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

public final class HaulPlanner implements StationPlanner {

    public static final HaulPlanner INSTANCE = new HaulPlanner();
    private static final double ARRIVAL_RADIUS_SQR = 4.0;

    private HaulPlanner() {}

    @Override
    public void tick(ServerLevel level, ForemanStationBlockEntity header, SylenixWorker worker,
                     Map<UUID, BlockPos> lockedTarget) {
        int interval = Math.max(1, (int) Math.round(10.0 / worker.effectiveEfficiency()));
        if (worker.tickCount % interval != 0) return;

        List<BlockPos> sources = header.bound(WorkRole.SOURCE);
        List<BlockPos> outputs = header.bound(WorkRole.OUTPUT);

        // Having no output is checked first, so a station missing both bindings reports
        // OUTPUT_FULL.
        if (outputs.isEmpty()) {
            header.setStatus(StationStatus.OUTPUT_FULL);
            worker.setCarrying(ItemStack.EMPTY);
            return;
        }
        if (sources.isEmpty()) {
            header.setStatus(StationStatus.NO_SOURCE);
            worker.setCarrying(ItemStack.EMPTY);
            return;
        }

        CapAccess caps = new LevelCapAccess(level);
        Set<Item> whitelist = new HashSet<>();
        // An empty filter leaves the whitelist empty, which HaulRouting treats as allowing every
        // item.
        for (ItemStack s : header.haulFilter()) if (!s.isEmpty()) whitelist.add(s.getItem());

        BlockPos target = outputs.get(0);
        BlockPos standPos = StationNav.adjacent(level, target);
        double distSqr = worker.distanceToSqr(standPos.getX() + 0.5, standPos.getY(), standPos.getZ() + 0.5);
        if (distSqr > ARRIVAL_RADIUS_SQR) {
            worker.getNavigation().moveTo(standPos.getX() + 0.5, standPos.getY(), standPos.getZ() + 0.5, 0.55);
            header.setStatus(StationStatus.WORKING);
            // Shows an item from the first source that has one, falling back to peeking the
            // output; if nothing is found, the hand is left as it was.
            Item rep = caps.peekItem(sources.stream().filter(p -> caps.peekItem(p) != null).findFirst().orElse(target));
            if (rep != null) worker.setCarrying(new ItemStack(rep, 1));
            return;
        }

        // The batch truncates 8 × efficiency with a floor of 1: 1.0 gives 8, 1.5 gives 12 and 0.1
        // gives 0, which is raised to 1.
        int batch = Math.max(1, (int) (8 * worker.effectiveEfficiency()));
        HaulRouting.Result res = HaulRouting.run(caps, sources, outputs, whitelist, batch);
        header.setStatus(res.status());
        // Overtime is credited only on ticks that reach the routing step.
        if (header.shift().isOvertime(level.getOverworldClockTime())) worker.overtimeLedger().addOvertimeTicks(interval);
        worker.setCarrying(ItemStack.EMPTY);
    }
}
