// Stand-in for the host's net.minecraft.server.network.ServerGamePacketListenerImpl, written from this project's calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.Out;

/** A player's connection; packets stay in the process (an action-bar text is printed as chat). */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetActionBarTextPacket bar) {
            Out.line("[chat] " + bar.text().getString());
        }
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
