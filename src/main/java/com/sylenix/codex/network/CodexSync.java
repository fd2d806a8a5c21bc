package com.sylenix.codex.network;

import com.sylenix.codex.attachment.CodexAttachments;
import com.sylenix.codex.attachment.PlayerCodexState;
import com.sylenix.codex.client.ClientCodexState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Wires up the codex's per-player state replication.
 *
 * <ul>
 *   <li>Registers two payloads, both versioned {@code "1"}.</li>
 *   <li>Provides {@link #sendTo(ServerPlayer)} for the server-side push.</li>
 *   <li>Server-side: each {@link UpdatePlayerCodexStatePayload} replaces the
 *       player's stored codex state and is echoed back to that player.</li>
 *   <li>Client-side: each received {@link SyncPlayerCodexStatePayload} is
 *       applied to {@link ClientCodexState}.</li>
 * </ul>
 */
public final class CodexSync {
    private CodexSync() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(CodexSync::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar("1");

        registrar.playToClient(
            SyncPlayerCodexStatePayload.TYPE,
            SyncPlayerCodexStatePayload.STREAM_CODEC,
            CodexSync::handleSyncOnClient);

        registrar.playToServer(
            UpdatePlayerCodexStatePayload.TYPE,
            UpdatePlayerCodexStatePayload.STREAM_CODEC,
            CodexSync::handleUpdate);
    }

    private static void handleSyncOnClient(SyncPlayerCodexStatePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientCodexState.apply(payload));
    }

    private static void handleUpdate(UpdatePlayerCodexStatePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player contextPlayer = ctx.player();
            if (contextPlayer instanceof ServerPlayer player) {
                // Store the full state the client sent and immediately echo
                // it back to the same player.
                CodexAttachments.set(player, payload.state());
                PacketDistributor.sendToPlayer(player, new SyncPlayerCodexStatePayload(payload.state()));
            }
        });
    }

    // ---- Server-side push helper ----------------------------------------

    /** Replicate a player's full codex state to that player. */
    public static void sendTo(ServerPlayer player) {
        PlayerCodexState state = CodexAttachments.get(player);
        PacketDistributor.sendToPlayer(player, new SyncPlayerCodexStatePayload(state));
    }
}
