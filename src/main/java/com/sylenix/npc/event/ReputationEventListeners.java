/*
 * Applies reputation changes to a worker's employer when hire, task-completion and death events
 * fire on the bus passed to register. Each handler finds a ServerPlayer, reads that player's
 * PlayerReputation from ReputationAttachment, calls one mutator on it and writes it back with set.
 * Hiring takes the employer straight from the event. The other two handlers resolve the employer
 * from the worker's stored UUID through the server's player list, so nothing changes while that
 * employer is offline.
 */
package com.sylenix.npc.event;

import com.sylenix.npc.api.events.WorkerCompletedTaskEvent;
import com.sylenix.npc.api.events.WorkerDeathEvent;
import com.sylenix.npc.api.events.WorkerHiredEvent;
import com.sylenix.npc.data.PlayerReputation;
import com.sylenix.npc.data.ReputationAttachment;
import com.sylenix.npc.entity.SylenixWorker;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;

/**
 * Listens on the worker hired / completed-task / death events and updates the employer's
 * reputation.
 */
public final class ReputationEventListeners {
    private ReputationEventListeners() {}

    /**
     * No reputation updates happen until this runs; addListener takes each event type from the
     * handler's parameter type.
     */
    public static void register(IEventBus bus) {
        bus.addListener(ReputationEventListeners::onHired);
        bus.addListener(ReputationEventListeners::onCompletedTask);
        bus.addListener(ReputationEventListeners::onDeath);
    }

    private static void onHired(WorkerHiredEvent event) {
        // An employer that is not a ServerPlayer, including a null one, leaves reputation
        // untouched.
        if (event.employer() instanceof ServerPlayer sp) {
            PlayerReputation rep = ReputationAttachment.get(sp);
            rep.onWorkerHired();
            // Every handler keeps the order get, mutate, set, so the changed record is always
            // stored back through the attachment.
            ReputationAttachment.set(sp, rep);
        }
    }

    private static void onCompletedTask(WorkerCompletedTaskEvent event) {
        ServerPlayer employer = resolveEmployer(event.worker());
        if (employer != null) {
            PlayerReputation rep = ReputationAttachment.get(employer);
            rep.onWorkerCompletedTask();
            ReputationAttachment.set(employer, rep);
        }
    }

    private static void onDeath(WorkerDeathEvent event) {
        ServerPlayer employer = resolveEmployer(event.worker());
        if (employer != null) {
            PlayerReputation rep = ReputationAttachment.get(employer);
            // The event's death cause is passed on unchanged, so how much reputation moves is
            // decided inside PlayerReputation.
            rep.onWorkerDeath(event.cause());
            ReputationAttachment.set(employer, rep);
        }
    }

    /** The online employer for a worker, resolved via its stored UUID; null if absent or offline. */
    private static ServerPlayer resolveEmployer(LivingEntity worker) {
        // Entities that are not SylenixWorker carry no employer UUID and never affect
        // reputation.
        if (worker instanceof SylenixWorker fw) {
            UUID uuid = fw.employerUUID();
            // A worker with no employer UUID has no one to credit or blame.
            if (uuid == null) return null;
            MinecraftServer server = worker.level().getServer();
            // PlayerList.getPlayer returns null for a player who is not online, so offline
            // employers are skipped.
            return server == null ? null : server.getPlayerList().getPlayer(uuid);
        }
        return null;
    }
}
