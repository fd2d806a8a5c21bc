/*
 * Handles a server-side worker death. It drops whatever the worker carried and classifies the
 * cause, then reads the employer's reputation if that employer is online. It then posts a
 * WorkerDeathEvent and writes a DEAD snapshot into the employer's roster. Finally it drops a
 * deceased laborer item recording name, employment time, cause and reputation. The cause check
 * depends on OldAgeTicker having marked the worker before its lethal hit, and listeners of the
 * posted event run before the roster shows DEAD.
 */
package com.sylenix.npc.server;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.api.DeathCause;
import com.sylenix.npc.api.WorkerStatus;
import com.sylenix.npc.api.events.WorkerDeathEvent;
import com.sylenix.npc.data.EmployerRosterAttachment;
import com.sylenix.npc.data.ReputationAttachment;
import com.sylenix.npc.data.WorkerSnapshot;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.item.DeceasedData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Server-side: on worker death
 *   1. Drop carried items.
 *   2. Fire {@link WorkerDeathEvent}.
 *   3. Update employer snapshot from last-known data with {@code DEAD} status.
 *   4. Build + drop Deceased Laborer Item.
 *
 * Steps that need the employer are skipped while the employer is offline.
 */
public final class WorkerDeathHandler {

    private WorkerDeathHandler() {}

    public static void register(IEventBus bus) {
        bus.addListener(WorkerDeathHandler::onDeath);
    }

    private static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof SylenixWorker worker)) return;
        if (!(worker.level() instanceof ServerLevel sl)) return;

        // 1. Drop carried.
        if (!worker.carrying().isEmpty()) {
            // The carried stack is cleared after spawning so the dead worker no longer holds the
            // item it just dropped.
            worker.spawnAtLocation(sl, worker.carrying());
            worker.setCarrying(ItemStack.EMPTY);
        }

        // Determine cause.
        DamageSource src = event.getSource();
        // Old age is tested first because that lethal hit uses generic damage and only the
        // worker's marker tells it apart; starvation is recognised by its damage type.
        DeathCause cause;
        if (OldAgeTicker.isDyingOfOldAge(worker)) {
            cause = DeathCause.OLD_AGE;
        } else if (src.is(DamageTypes.STARVE)) {
            cause = DeathCause.STARVATION;
        } else if (src.getEntity() != null
                && !(src.getEntity() instanceof ServerPlayer)) {
            // Every other source, player hits included, ends up recorded as MOB.
            cause = DeathCause.MOB;
        } else {
            cause = DeathCause.MOB;
        }

        // Look up employer rep for post-event payload.
        int finalRep = 50;
        // finalRep stays at 50 when the worker has no employer or the employer is not online;
        // otherwise it is the employer's current reputation.
        if (worker.employerUUID() != null) {
            MinecraftServer server = sl.getServer();
            ServerPlayer emp = server == null
                    ? null : server.getPlayerList().getPlayer(worker.employerUUID());
            if (emp != null) {
                finalRep = ReputationAttachment
                        .get(emp).getReputation();
            }
        }

        // 2. Fire WorkerDeathEvent.
        NeoForge.EVENT_BUS.post(
                new WorkerDeathEvent(
                        worker, worker.blockPosition(), cause, finalRep));

        // 3. Roster update → DEAD snapshot.
        if (worker.employerUUID() != null) {
            // The employer is looked up again here; if they are offline, the roster is left
            // untouched.
            MinecraftServer server = sl.getServer();
            ServerPlayer emp = server == null
                    ? null : server.getPlayerList().getPlayer(worker.employerUUID());
            if (emp != null) {
                EmployerRosterAttachment roster =
                        EmployerRosterAttachment.get(emp);
                WorkerSnapshot existing =
                        roster.lastKnown().get(worker.getUUID());
                // An existing snapshot keeps its name, class and last recorded position, with only
                // status, game time and needs refreshed; without one, every field comes from the
                // dying worker.
                if (existing != null) {
                    roster.putSnapshot(worker.getUUID(),
                            new WorkerSnapshot(
                                    existing.name(), existing.classId(),
                                    WorkerStatus.DEAD,
                                    existing.dimensionId(), existing.x(), existing.y(), existing.z(),
                                    sl.getGameTime(),
                                    worker.needs().food(), worker.needs().sleep(), worker.needs().wages()));
                } else {
                    roster.putSnapshot(worker.getUUID(),
                            new WorkerSnapshot(
                                    worker.getName().getString(),
                                    worker.workerClass().id(),
                                    WorkerStatus.DEAD,
                                    sl.dimension().identifier(),
                                    worker.getBlockX(), worker.getBlockY(), worker.getBlockZ(),
                                    sl.getGameTime(),
                                    worker.needs().food(), worker.needs().sleep(), worker.needs().wages()));
                }
                // The changed roster is written back to the employer through the attachment
                // setter.
                EmployerRosterAttachment.set(emp, roster);
            }
        }

        // 4. Drop Deceased Laborer Item.
        ItemStack deceased =
                new ItemStack(
                        NpcFacade.DECEASED_LABORER_ITEM.get());
        // The cause is stored by enum name, and the reputation is the same value sent with the
        // event, so the item and event agree.
        deceased.set(NpcFacade.DECEASED_DATA.get(),
                new DeceasedData(
                        worker.getName().getString(),
                        worker.employmentTimeTicks(),
                        cause.name(),
                        finalRep));
        // This drop happens whether or not an employer was found.
        worker.spawnAtLocation(sl, deceased);
    }
}
