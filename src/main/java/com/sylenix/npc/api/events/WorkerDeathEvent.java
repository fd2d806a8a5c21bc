package com.sylenix.npc.api.events;

import com.sylenix.npc.api.DeathCause;
import com.sylenix.npc.api.WorkerRole;
import com.sylenix.npc.entity.SylenixWorker;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/**
 * Fired when a worker dies. Carries the death location, cause and the
 * resulting reputation value.
 */
public final class WorkerDeathEvent extends Event {

    private final LivingEntity worker;
    private final BlockPos location;
    private final DeathCause cause;
    /**
     * This is the reputation after this death has been applied, not a change amount.
     */
    private final int newReputation;

    public WorkerDeathEvent(LivingEntity worker, BlockPos location, DeathCause cause, int newReputation) {
        this.worker = worker;
        this.location = location;
        this.cause = cause;
        this.newReputation = newReputation;
    }

    public LivingEntity worker() { return worker; }
    public BlockPos location() { return location; }
    public DeathCause cause() { return cause; }
    public int newReputation() { return newReputation; }
    public WorkerRole role() {
        // Entities that are not a SylenixWorker fall back to WorkerRole.WORKER, so the role is
        // never null from this branch.
        return worker instanceof SylenixWorker fw ? fw.getRole() : WorkerRole.WORKER;
    }
}
