/*
 * Sends each player, in a single client-bound payload, the whole research tree, that player's node
 * states and the recipe gates. register must be given the mod event bus so that the payload type
 * and its client handler are registered. sendTo builds every part of the payload at the moment of
 * the call, and broadcastToAll repeats sendTo for each online player.
 */
package com.sylenix.research.network;

import com.sylenix.research.SylenixAttachments;
import com.sylenix.research.PlayerResearchProgress;
import com.sylenix.research.RequiredResearch;
import com.sylenix.research.client.ClientResearchState;
import com.sylenix.research.tree.ResearchRegistry;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sync handshake:
 * - On datapack reload (server-side) → handled in
 *   {@link com.sylenix.research.tree.ResearchRegistry#apply} after the
 *   registry finishes loading by calling {@link #broadcastToAll}.
 * - On {@code /sylenix research unlock} or {@code lock} →
 *   {@link #sendTo} for the affected player only.
 */
public final class ResearchSync {
    private ResearchSync() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ResearchSync::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // "1" is the protocol version of this registrar; client and server must register matching
        // versions for the payload to be accepted.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(
            SyncResearchStatePayload.TYPE,
            SyncResearchStatePayload.STREAM_CODEC,
            ClientResearchState::handleSync);
    }

    /**
     * The payload captures the registry snapshot, the player's progress view and the
     * required-research map as they stand now, so callers must change progress before calling
     * this.
     */
    public static void sendTo(ServerPlayer player) {
        PlayerResearchProgress progress = SylenixAttachments.get(player);
        SyncResearchStatePayload payload = new SyncResearchStatePayload(
            ResearchRegistry.INSTANCE.snapshot(),
            progress.asView(),
            RequiredResearch.snapshotByOutputItem());
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void broadcastToAll(MinecraftServer server) {
        // Players who join later are not reached by this loop.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendTo(player);
        }
    }
}
