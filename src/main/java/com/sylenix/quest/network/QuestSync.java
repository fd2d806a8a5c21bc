package com.sylenix.quest.network;

import com.sylenix.correspondence.LetterDelivery;
import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.quest.JobOfficeRotation;
import com.sylenix.quest.QuestLifecycle;
import com.sylenix.quest.QuestState;
import com.sylenix.quest.attachment.PlayerQuestProgress;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.attachment.ResearchPointsAttachment;
import com.sylenix.quest.client.ClientQuestState;
import com.sylenix.quest.client.ClientResearchPoints;
import com.sylenix.quest.registry.QuestRegistry;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network plumbing for quest state.
 *
 * <p>Registers the quest payloads on the mod event bus, handles the
 * client's accept / abandon / pin requests, and pushes quest-state and
 * Research-Points snapshots to players.
 */
public final class QuestSync {
    private QuestSync() {}

    /**
     * Wire payload-handler registration. {@code "1"} is the network
     * protocol version.
     *
     * <p>Sends:
     * <ul>
     *   <li>{@link SyncQuestStatePayload} — quest-state snapshot.</li>
     *   <li>{@link SyncResearchPointsPayload} — Research-Points balance.</li>
     * </ul>
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(QuestSync::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Client and server must register the same version string for these payloads. A layout
        // change to any payload here needs both sides updated together.
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToClient(SyncQuestStatePayload.TYPE,
                SyncQuestStatePayload.STREAM_CODEC,
                ClientQuestState::handleSync);
        registrar.playToClient(SyncResearchPointsPayload.TYPE,
                SyncResearchPointsPayload.STREAM_CODEC,
                ClientResearchPoints::handleSync);

        registrar.playToServer(QuestAcceptPayload.TYPE,
                QuestAcceptPayload.STREAM_CODEC,
                QuestSync::handleAccept);
        registrar.playToServer(QuestAbandonPayload.TYPE,
                QuestAbandonPayload.STREAM_CODEC,
                QuestSync::handleAbandon);
        registrar.playToServer(QuestPinPayload.TYPE,
                QuestPinPayload.STREAM_CODEC,
                QuestSync::handlePin);
    }

    /** Player accepted a quest. Re-validates state, flips to ACTIVE
     *  and pushes a sync back. Accepts of quests that are not
     *  AVAILABLE are ignored. */
    private static void handleAccept(QuestAcceptPayload payload, IPayloadContext ctx) {
        // enqueueWork moves the body onto the main server thread, where player attachments are
        // changed.
        ctx.enqueueWork(() -> {
            // Requests without a server player are dropped.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            Identifier questId = payload.questId();
            PlayerQuestProgress progress = QuestAttachments.get(player);

            // Only AVAILABLE quests pass, so a repeated or stale accept cannot run the seeding or
            // the letter delivery again.
            if (progress.state(questId) != QuestState.AVAILABLE) return;

            // The state is set to ACTIVE before seeding, because seeding may complete the quest
            // straight away.
            progress.setState(questId, QuestState.ACTIVE);

            // Credit progress made before the accept, completing the
            // quest if it is already satisfied.
            QuestLifecycle.seedRetroactiveProgressAndComplete(player, questId);

            // Accepting a job-office category quest delivers that
            // category's letter right away, unless already received.
            String category = JobOfficeRotation.categoryFor(questId);
            if (category != null) {
                Identifier letterId = JobOfficeRotation.letterIdForCategory(category);
                // The received check stops a second copy of the letter if the quest is accepted
                // again after an abandon.
                if (!CorrespondenceAttachments.correspondence(player).receivedView().contains(letterId)) {
                    LetterDelivery.enqueueImmediately(player, letterId);
                }
            }

            // The sync is sent last so the client sees the final state, including any completion
            // made by seeding.
            sendTo(player);
        });
    }

    /** Player abandoned a quest. Clears the pin flag and per-quest
     *  counters, then resets state to AVAILABLE (or LOCKED if the quest
     *  is event-only) and pushes a sync. */
    private static void handleAbandon(QuestAbandonPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            Identifier questId = payload.questId();
            PlayerQuestProgress progress = QuestAttachments.get(player);

            // Quests that are not in progress are left as they are, so an abandon for an unknown
            // or finished quest changes nothing.
            if (!progress.state(questId).isInProgress()) return;

            progress.setPinned(questId, false);
            // The pin flag and counters are cleared before the state reset, so a later re-accept
            // starts from zero.
            progress.clearCounters(questId);

            // A quest id missing from the registry is treated as not event-only and goes back to
            // AVAILABLE.
            boolean eventOnly = QuestRegistry.get(questId).map(q -> q.eventOnly()).orElse(false);
            progress.setState(questId, eventOnly
                    ? QuestState.LOCKED
                    : QuestState.AVAILABLE);
            sendTo(player);
        });
    }

    /** Pin toggle. Stores the flag in {@link PlayerQuestProgress} and
     *  pushes a sync. */
    private static void handlePin(QuestPinPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            PlayerQuestProgress progress = QuestAttachments.get(player);
            // There is no state check. Any quest id the client sends is pinned or unpinned as
            // asked.
            progress.setPinned(payload.questId(), payload.pin());
            sendTo(player);
        });
    }

    /** Build a {@link SyncQuestStatePayload} snapshot of the player's
     *  current state and ship it. */
    public static void sendTo(ServerPlayer player) {
        PlayerQuestProgress progress = QuestAttachments.get(player);
        // Every sync carries the whole quest registry along with this player's maps.
        SyncQuestStatePayload payload = new SyncQuestStatePayload(
                QuestRegistry.INSTANCE.snapshot(),
                progress.statesView(),
                progress.countersView(),
                progress.pinnedView(),
                progress.lastAdvancedTickView(),
                progress.completionTickView());
        PacketDistributor.sendToPlayer(player, payload);
    }

    /** Build a {@link SyncResearchPointsPayload} balance snapshot and
     *  ship it, separately from {@link #sendTo}. */
    public static void sendPointsTo(ServerPlayer player) {
        ResearchPointsAttachment points = QuestAttachments.getPoints(player);
        // The balance travels in its own packet. sendTo does not include it.
        PacketDistributor.sendToPlayer(player, new SyncResearchPointsPayload(points.balance()));
    }

    /** Re-push quest state and Research-Points balance to every online
     *  player. */
    public static void broadcastToAll(MinecraftServer server) {
        // Each player receives two packets, quest state first and then the points balance.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendTo(player);
            sendPointsTo(player);
        }
    }

}
