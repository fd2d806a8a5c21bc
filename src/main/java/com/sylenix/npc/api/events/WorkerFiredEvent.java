package com.sylenix.npc.api.events;

import com.sylenix.npc.entity.SylenixWorker;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/**
 * Fired when a player fires a worker. {@code worker} may be {@code null}
 * if no loaded entity is available.
 */
public final class WorkerFiredEvent extends Event {

    private final ServerPlayer employer;
    /**
     * The id is always supplied, even when no loaded entity exists. Listeners that must handle
     * unloaded workers should key on this rather than on worker().
     */
    private final UUID workerId;
    @Nullable private final SylenixWorker worker;

    public WorkerFiredEvent(ServerPlayer employer, UUID workerId,
                            @Nullable SylenixWorker worker) {
        this.employer = employer;
        this.workerId = workerId;
        this.worker = worker;
    }

    public ServerPlayer employer() { return employer; }
    public UUID workerId() { return workerId; }
    @Nullable public SylenixWorker worker() { return worker; }
}
