/*
 * Carries the id of a letter the client has read; CorrespondenceSync's server handler marks it
 * read in the sender's state and may activate a linked quest.
 */
package com.sylenix.correspondence.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> Server: the client marked a letter read.
 *
 * <p>Mirrors the read state into
 * {@link com.sylenix.correspondence.attachment.CorrespondenceState}.</p>
 */
public record MarkLetterReadPayload(Identifier letterId) implements CustomPacketPayload {

    public static final Type<MarkLetterReadPayload> TYPE =
        new Type<>(Identifier.parse("sylenix:mark_letter_read"));

    /**
     * Only the letter Identifier goes on the wire; the server takes the player from the connection
     * context, not from the payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MarkLetterReadPayload> STREAM_CODEC =
        StreamCodec.composite(
            Identifier.STREAM_CODEC, MarkLetterReadPayload::letterId,
            MarkLetterReadPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
