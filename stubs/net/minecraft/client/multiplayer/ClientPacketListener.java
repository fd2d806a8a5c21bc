// Stand-in for the host's net.minecraft.client.multiplayer.ClientPacketListener, written from this project's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The client's connection to the server, in memory: a custom payload packet goes to the
 * server's handler (through PacketDistributor.sendToServer, encoded and decoded for real).
 */
public class ClientPacketListener {
    private final ClientLevel level;

    public ClientPacketListener(ClientLevel level) {
        this.level = level;
    }

    public ClientLevel getLevel() {
        return level;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundCustomPayloadPacket custom) {
            PacketDistributor.sendToServer(custom.payload());
        } else if (packet instanceof net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket click) {
            new MultiPlayerGameMode().handleInventoryButtonClick(click.containerId(), click.buttonId());
        }
    }

    public void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    /** Runs a command (without its leading slash) on the server as this client's player. */
    public void sendCommand(String command) {
        ServerPlayer sp = serverPlayer();
        if (sp != null) {
            sp.getServer().getCommands().performPrefixedCommand(sp.createCommandSourceStack(), command);
        }
    }

    /** Stand-in: the server-side player this client plays as (the server's first player), or null. */
    public static ServerPlayer serverPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.getPlayerList().getPlayers().isEmpty()) {
            return null;
        }
        return server.getPlayerList().getPlayers().get(0);
    }
}
