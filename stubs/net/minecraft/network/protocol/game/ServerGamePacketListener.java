// Stand-in for the host's net.minecraft.network.protocol.game.ServerGamePacketListener, written from this project's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The server's handler of game packets. */
public interface ServerGamePacketListener extends PacketListener {
}
