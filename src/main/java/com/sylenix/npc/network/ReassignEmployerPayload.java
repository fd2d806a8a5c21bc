/*
 * Carries a worker's entity id and a target string. The codec writes the id as a VarInt and then
 * the string, decoding both in that order into the constructor. The qualified
 * CustomPacketPayload.Type is the same type that the other payloads name as Type.
 */
package com.sylenix.npc.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Reassigns the worker entity to the employer named by {@code target}. */
public record ReassignEmployerPayload(int workerEntityId, String target)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ReassignEmployerPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("sylenix:reassign_employer"));

    /**
     * The entity id is a VarInt, so a value of 300 takes two bytes. STRING_UTF8 writes a
     * length-prefixed UTF-8 string limited to 32767 characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReassignEmployerPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,      ReassignEmployerPayload::workerEntityId,
                    ByteBufCodecs.STRING_UTF8,  ReassignEmployerPayload::target,
                    ReassignEmployerPayload::new
            );

    /**
     * Returns the shared TYPE so the payload routes to its codec.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
