// Stand-in for the host's net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket, written from this project's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Shows a text over the hotbar. */
public record ClientboundSetActionBarTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
