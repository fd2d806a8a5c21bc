package com.sylenix.npc.api.events;

import com.sylenix.npc.api.WorkerRole;
import com.sylenix.npc.entity.SylenixWorker;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/**
 * Fired when a worker has been assigned. Carries the resolved binding:
 * workstation / housing / pantry positions, any of which may be {@code null}.
 */
public final class WorkerAssignedEvent extends Event {

    private final LivingEntity worker;
    /**
     * Null means that part of the binding was not resolved. Each position can be null on its own,
     * so listeners must check every one.
     */
    @Nullable private final BlockPos workstationPos;
    @Nullable private final BlockPos housingPos;
    @Nullable private final BlockPos pantryPos;

    public WorkerAssignedEvent(LivingEntity worker,
                               @Nullable BlockPos workstationPos,
                               @Nullable BlockPos housingPos,
                               @Nullable BlockPos pantryPos) {
        this.worker = worker;
        this.workstationPos = workstationPos;
        this.housingPos = housingPos;
        this.pantryPos = pantryPos;
    }

    public LivingEntity worker() { return worker; }
    @Nullable public BlockPos workstationPos() { return workstationPos; }
    @Nullable public BlockPos housingPos() { return housingPos; }
    @Nullable public BlockPos pantryPos() { return pantryPos; }
    public WorkerRole role() {
        // Entities that are not a SylenixWorker report WorkerRole.WORKER, so this method never
        // needs a null check for the role.
        return worker instanceof SylenixWorker fw ? fw.getRole() : WorkerRole.WORKER;
    }
}
