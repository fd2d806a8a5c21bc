package com.sylenix.npc.api.events;

import com.sylenix.npc.api.WorkerRole;
import com.sylenix.npc.entity.SylenixWorker;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/**
 * Fired after a worker has completed a task. The payload identifies what
 * was produced (via {@code output}) and the workstation it was produced at.
 */
public final class WorkerCompletedTaskEvent extends Event {

    private final LivingEntity worker;
    /**
     * The stack is stored as passed and not copied. A listener that changes it changes the stack
     * the firer holds.
     */
    private final ItemStack output;
    private final BlockPos workstationPos;

    public WorkerCompletedTaskEvent(LivingEntity worker,
                                    ItemStack output,
                                    BlockPos workstationPos) {
        this.worker = worker;
        this.output = output;
        this.workstationPos = workstationPos;
    }

    public LivingEntity worker() { return worker; }
    public ItemStack output() { return output; }
    public BlockPos workstationPos() { return workstationPos; }
    public WorkerRole role() {
        // Entities that are not a SylenixWorker fall back to WorkerRole.WORKER, so the role is
        // never null from this branch.
        return worker instanceof SylenixWorker fw ? fw.getRole() : WorkerRole.WORKER;
    }
}
