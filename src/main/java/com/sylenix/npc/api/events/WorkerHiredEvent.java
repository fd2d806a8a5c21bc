package com.sylenix.npc.api.events;

import com.sylenix.npc.api.WorkerRole;
import com.sylenix.npc.entity.SylenixWorker;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Cancellable event fired when a worker is hired by a player at a job office.
 */
public final class WorkerHiredEvent extends Event implements ICancellableEvent {

    /**
     * Because the event is cancellable, a listener can cancel the hire; the firer decides what a
     * cancelled event means.
     */
    private final LivingEntity worker;
    private final Player employer;
    private final BlockPos jobOfficePos;

    public WorkerHiredEvent(LivingEntity worker, Player employer, BlockPos jobOfficePos) {
        this.worker = worker;
        this.employer = employer;
        this.jobOfficePos = jobOfficePos;
    }

    public LivingEntity worker() { return worker; }
    public Player employer() { return employer; }
    public BlockPos jobOfficePos() { return jobOfficePos; }

    /**
     * Entities that are not a SylenixWorker fall back to WorkerRole.WORKER, so the role is
     * never null here.
     */
    public WorkerRole role() {
        return worker instanceof SylenixWorker fw ? fw.getRole() : WorkerRole.WORKER;
    }
}
