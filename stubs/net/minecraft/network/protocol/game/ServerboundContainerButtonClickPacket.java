// Stand-in for the host's net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket, written from this project's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** A click on a menu button, sent to the server. */
public record ServerboundContainerButtonClickPacket(int containerId, int buttonId)
        implements Packet<ServerGamePacketListener> {
}
