package com.sylenix.correspondence.network;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> Client: open the Correspondence tab, optionally focusing a specific
 * letter.
 *
 * <p>The handler passes the focus letter, or null, to
 * {@code CorrespondenceClient.openTab}.</p>
 */
public record OpenCorrespondenceTabPayload(Optional<Identifier> focusLetter)
    implements CustomPacketPayload {

    public static final Type<OpenCorrespondenceTabPayload> TYPE =
        new Type<>(Identifier.parse("sylenix:open_correspondence_tab"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCorrespondenceTabPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.optional(Identifier.STREAM_CODEC), OpenCorrespondenceTabPayload::focusLetter,
            OpenCorrespondenceTabPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
