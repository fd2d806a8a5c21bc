// Stand-in for NeoForge's PacketDistributor, written from this project's calls.
package net.neoforged.neoforge.network;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Sends payloads: each is encoded with its registered StreamCodec into a netty buffer, decoded,
 * and handed to the other side's handler in this process.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload p : payloads) {
            NetworkRegistry.sendToClient(player, p);
        }
    }

    /**
     * Host method: the client connection calls this for a payload the client sends; it is
     * handled on the server for the server's first player (the local one).
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<ServerPlayer> players = players();
        ServerPlayer sender = players.isEmpty() ? null : players.get(0);
        NetworkRegistry.sendToServer(sender, payload);
        for (CustomPacketPayload p : payloads) {
            NetworkRegistry.sendToServer(sender, p);
        }
    }

    private static List<ServerPlayer> players() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : List.copyOf(server.getPlayerList().getPlayers());
    }
}
