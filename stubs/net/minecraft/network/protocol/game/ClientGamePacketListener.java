// Stand-in for the host's net.minecraft.network.protocol.game.ClientGamePacketListener, written from this project's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client's handler of game packets. */
public interface ClientGamePacketListener extends PacketListener {
}
