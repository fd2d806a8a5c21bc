/*
 * Services worn machines for a MAINTAIN station, one throttled step per call. Each step that
 * passes the throttle finds the first bound machine whose wear needs service and the first SOURCE
 * chest holding grease. It then walks the worker to a stand position beside that machine, and on
 * arrival extracts one grease unit and resets the machine's wear. Every path past the throttle
 * writes a station status; targetLocks is never read or written here.
 */
package com.sylenix.npc.profession.station;

import com.sylenix.npc.entity.SylenixWorker;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * MAINTAIN jobs: tours {@link WorkRole#MACHINES}, picks the first one whose
 * {@link MachineWear#needsService()} is true, and services it by drawing ONE
 * {@link com.sylenix.tier.t2_steam.Tier2Steam#MACHINE_GREASE} unit from a
 * {@link WorkRole#SOURCE} chest (wear → 0). Out of grease → NO_GREASE.
 * No machine needing service → IDLE.
 */
public final class MaintainPlanner implements StationPlanner {
    public static final MaintainPlanner INSTANCE = new MaintainPlanner();

    private static final double ARRIVAL_RADIUS_SQR = 4.0;

    private MaintainPlanner() {
    }

    @Override
    public void tick(ServerLevel level, ForemanStationBlockEntity station,
                     SylenixWorker worker, Map<UUID, BlockPos> targetLocks) {
        // Ticks between attempts: 10 divided by efficiency, rounded, at least 1; eff 2.0 gives 5,
        // eff 0.25 gives 40.
        int interval = Math.max(1, (int) Math.round(10.0
                / worker.effectiveEfficiency()));
        if (worker.tickCount % interval != 0) return;

        List<BlockPos> machines = station.bound(WorkRole.MACHINES);
        if (machines.isEmpty()) {
            station.setStatus(StationStatus.NO_MACHINES);
            worker.setCarrying(ItemStack.EMPTY);
            return;
        }
        BlockPos target = null;
        for (BlockPos pos : machines) {
            BlockEntity be = level.getBlockEntity(pos);
            // Only the first worn holder in bound order is chosen, so a later worn machine waits
            // until every earlier one has been serviced.
            if (be instanceof MachineWearHolder h && h.machineWear().needsService()) {
                target = pos;
                break;
            }
        }
        if (target == null) {
            station.setStatus(StationStatus.IDLE);   // serviced, or no holders — both "fine"
            worker.setCarrying(ItemStack.EMPTY);
            return;
        }

        CapAccess caps = new LevelCapAccess(level);
        BlockPos greaseSrc = null;
        for (BlockPos src : station.bound(WorkRole.SOURCE)) {
            // Sources are checked in bound order; the first holding at least one grease unit is
            // used, even if others hold more.
            if (caps.countOf(src, com.sylenix.tier.t2_steam.Tier2Steam.MACHINE_GREASE.get()) > 0) {
                greaseSrc = src;
                break;
            }
        }
        if (greaseSrc == null) {
            station.setStatus(StationStatus.NO_GREASE);
            worker.setCarrying(ItemStack.EMPTY);
            return;
        }

        BlockPos standPos = StationNav.adjacent(level, target);
        // The distance is measured to the centre of the stand block; 4.0 squared means within 2
        // blocks counts as arrived.
        double distSqr = worker.distanceToSqr(standPos.getX() + 0.5, standPos.getY(), standPos.getZ() + 0.5);
        if (distSqr > ARRIVAL_RADIUS_SQR) {
            worker.getNavigation().moveTo(standPos.getX() + 0.5, standPos.getY(),
                    standPos.getZ() + 0.5, 0.55);
            station.setStatus(StationStatus.WORKING);
            // While walking, the worker only shows a grease item; nothing is extracted until
            // arrival.
            worker.setCarrying(new ItemStack(com.sylenix.tier.t2_steam.Tier2Steam.MACHINE_GREASE.get(), 1));
            return;
        }

        // The grease is extracted again on arrival, so if the source emptied meanwhile, extract
        // returns 0 and the status becomes NO_GREASE.
        if (caps.extract(greaseSrc, com.sylenix.tier.t2_steam.Tier2Steam.MACHINE_GREASE.get(), 1) > 0) {
            BlockEntity be = level.getBlockEntity(target);
            if (be instanceof MachineWearHolder h) {
                h.machineWear().service();
                be.setChanged();   // wear rides the block entity; persist + resync now
                level.sendBlockUpdated(target, be.getBlockState(), be.getBlockState(), 3);
            }
            station.setStatus(StationStatus.WORKING);
        } else {
            station.setStatus(StationStatus.NO_GREASE);
        }
        // Overtime is credited one interval per serviced attempt, and only on this arrival path,
        // never while walking.
        if (station.shift().isOvertime(level.getOverworldClockTime())) {
            worker.overtimeLedger().addOvertimeTicks(interval);
        }
        worker.setCarrying(ItemStack.EMPTY);
    }
}
