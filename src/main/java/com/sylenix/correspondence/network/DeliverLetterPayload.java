/*
 * Carries the id of one delivered letter from server to client, where the handler registered in
 * CorrespondenceSync adds it to the client's correspondence state.
 */
package com.sylenix.correspondence.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> Client: a letter was just delivered to this player.
 */
public record DeliverLetterPayload(Identifier letterId) implements CustomPacketPayload {

    public static final Type<DeliverLetterPayload> TYPE =
        new Type<>(Identifier.parse("sylenix:deliver_letter"));

    /**
     * Only the letterId Identifier is sent, and it is decoded straight back through the record
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DeliverLetterPayload> STREAM_CODEC =
        StreamCodec.composite(
            Identifier.STREAM_CODEC, DeliverLetterPayload::letterId,
            DeliverLetterPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
