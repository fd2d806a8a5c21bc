package com.sylenix.npc.profession.station;

import com.sylenix.npc.entity.SylenixWorker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Shared cycle for SMELT/OPERATE jobs. Each cycle the worker picks a bound machine to tend
 * (via {@link FurnaceTenderPlanner}, skipping machines locked by other workers), walks to it,
 * then feeds input from SOURCE chests, tops fuel up from FUEL chests and pulls output into
 * OUTPUT chests.
 */
public final class StationCycleDriver {
    private StationCycleDriver() {
    }

    /** Fuel items kept in a machine's fuel slot; also the base batch size at eff 1.0. */
    private static final int FUEL_BUFFER = 8;

    /** Squared distance from the stand position at which the worker counts as arrived. */
    private static final double ARRIVAL_RADIUS_SQR = 4.0;

    private static final int NAV_TIMEOUT_TICKS = 600;

    public static void tick(ServerLevel level, ForemanStationBlockEntity station,
                            SylenixWorker worker, Map<UUID, BlockPos> targetLocks) {
        // 10 ticks base, scaled by effectiveEfficiency.
        int interval = Math.max(1, (int) Math.round(10.0 / worker.effectiveEfficiency()));
        // Same cycle length as the other planners: 10 ticks at efficiency 1.
        if (worker.tickCount % interval != 0) return;

        List<BlockPos> machines = station.bound(WorkRole.MACHINES);
        if (machines.isEmpty()) {
            station.setStatus(StationStatus.NO_MACHINES);
            // The lock is dropped so other workers can pick this worker's last machine.
            targetLocks.remove(worker.getUUID());
            worker.setCarrying(ItemStack.EMPTY);
            return;
        }

        CapAccess caps = new LevelCapAccess(level);
        // Per-call views over the bound machines; discarded after this cycle.
        List<FurnaceView> views = buildFurnaceViews(machines, caps, station);

        // Machines locked by other workers are excluded from the pick.
        Set<BlockPos> locksHeld = new HashSet<>(targetLocks.values());
        // Exclude our own current lock so we don't fight ourselves.
        locksHeld.remove(targetLocks.get(worker.getUUID()));
        Optional<FurnaceView> pick = FurnaceTenderPlanner.pick(views, locksHeld);
        if (pick.isEmpty()) {
            // Nothing to tend this cycle — drop our lock and wind down.
            targetLocks.remove(worker.getUUID());
            worker.setCarrying(ItemStack.EMPTY);
            // NO_SOURCE when no bound source has items, IDLE otherwise.
            if (station.bound(WorkRole.SOURCE).isEmpty()
                    || !anyItemsAvailable(station.bound(WorkRole.SOURCE), caps)) {
                station.setStatus(StationStatus.NO_SOURCE);
            } else {
                station.setStatus(StationStatus.IDLE);
            }
            return;
        }
        BlockPos targetFurnace = pick.get().pos();
        // The lock is taken before walking, so other workers skip this machine for every cycle the
        // worker is en route.
        targetLocks.put(worker.getUUID(), targetFurnace);

        // Every worked cycle during the shift's overtime counts as overtime.
        if (station.shift().isOvertime(level.getOverworldClockTime())) {
            worker.overtimeLedger().addOvertimeTicks(interval);
        }

        // ── Walk to a stand position next to the machine before transferring ──
        BlockPos standPos = StationNav.adjacent(level, targetFurnace);
        double distSqr = worker.distanceToSqr(
            standPos.getX() + 0.5, standPos.getY(), standPos.getZ() + 0.5);
        if (distSqr > ARRIVAL_RADIUS_SQR) {
            worker.getNavigation().moveTo(
                standPos.getX() + 0.5, standPos.getY(), standPos.getZ() + 0.5,
                0.55);
            station.setStatus(StationStatus.WORKING);
            // Show the first non-empty source's item while walking.
            Item representative = caps.peekItem(station.bound(WorkRole.SOURCE).stream()
                    .filter(p -> caps.peekItem(p) != null)
                    .findFirst().orElse(null));
            // When no source has an item, the carried item is left as it was.
            if (representative != null) {
                worker.setCarrying(new ItemStack(representative, 1));
            }
            return;
        }

        // ── On site: do the transfers ──
        StationMachineAdapter adapter = new StationMachineAdapter(caps);
        // Truncated like SORT: eff 1.5 gives 12, and eff 0.1 gives 1. Fuel below uses the fixed
        // FUEL_BUFFER, not this batch.
        int batch = Math.max(1, (int) (FUEL_BUFFER * worker.effectiveEfficiency()));
        adapter.feedInput(station.bound(WorkRole.SOURCE), targetFurnace, batch);
        adapter.topFuel(station.bound(WorkRole.FUEL), targetFurnace, FUEL_BUFFER);
        int outputMoved = adapter.pullOutput(targetFurnace, station.bound(WorkRole.OUTPUT), batch);
        // Checked after the pull, so this also reports OUTPUT_FULL when no OUTPUT chest is bound
        // and the machine holds output.
        if (outputMoved == 0 && caps.extractableCount(targetFurnace) > 0) {
            // Output had items but couldn't extract to bound destinations = OUTPUT_FULL.
            station.setStatus(StationStatus.OUTPUT_FULL);
        } else {
            station.setStatus(StationStatus.WORKING);
        }
        // Bare hands after the transfer.
        worker.setCarrying(ItemStack.EMPTY);
        // Release our lock; the next cycle re-picks.
        targetLocks.remove(worker.getUUID());
    }

    /** Per-call snapshot of bound machines as {@link FurnaceView}s. */
    private static List<FurnaceView> buildFurnaceViews(List<BlockPos> machines, CapAccess caps,
                                                        ForemanStationBlockEntity station) {
        List<BlockPos> sources = station.bound(WorkRole.SOURCE);
        List<BlockPos> fuelBlocks = station.bound(WorkRole.FUEL);
        List<FurnaceView> views = new ArrayList<>();
        for (BlockPos m : machines) {
            final BlockPos machine = m;
            views.add(new FurnaceView() {
                @Override public BlockPos pos() { return machine; }
                // Each call re-reads the world through caps, so a view answers for the moment it
                // is queried, not for when it was built.
                @Override public boolean needsInput() {
                    // The first non-empty source's item stands in for the input; the machine
                    // needs input if it has room for that item.
                    Item representative = null;
                    // Only the first non-empty source counts. If its item has no room but another
                    // source's item would fit, this reports false.
                    for (BlockPos src : sources) {
                        Item i = caps.peekItem(src);
                        if (i != null) { representative = i; break; }
                    }
                    if (representative == null) return false;
                    return caps.roomFor(machine, representative) > 0;
                }
                @Override public boolean needsFuel() {
                    // Fuel slot below the buffer AND some bound fuel source holds a fuel item.
                    if (!caps.hasFuelSlot(machine)) return false;
                    // At or above the buffer, the machine needs no fuel, even if fuel chests are
                    // full.
                    if (caps.fuelCount(machine) >= FUEL_BUFFER) return false;
                    for (BlockPos fp : fuelBlocks) {
                        Item fi = caps.peekItem(fp);
                        // Only the peeked item of each fuel chest is tested, so a chest whose
                        // first item isn't fuel is passed over.
                        if (fi != null && caps.isFuel(fi)) {
                            return true;
                        }
                    }
                    return false;
                }
                @Override public boolean hasOutput() {
                    return caps.extractableCount(machine) > 0;
                }
            });
        }
        return views;
    }

    private static boolean anyItemsAvailable(List<BlockPos> sources, CapAccess caps) {
        for (BlockPos s : sources) {
            if (caps.extractableCount(s) > 0) return true;
        }
        return false;
    }
}
