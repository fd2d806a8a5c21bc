// Stand-in for the host's net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket, written from this project's calls.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerGamePacketListener;

/** A mod payload sent from the client to the server. */
public record ServerboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ServerGamePacketListener> {
}
