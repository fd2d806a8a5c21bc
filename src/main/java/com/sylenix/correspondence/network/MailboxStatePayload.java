package com.sylenix.correspondence.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> Client: the authoritative mailbox-state flag for the receiving player,
 * taken from {@link com.sylenix.correspondence.block.LetterboxBlockEntity}'s
 * {@code hasInboundItems} for the player's bound letterbox.
 *
 * <p>Sent to the single player concerned; false when no letterbox is bound.</p>
 */
public record MailboxStatePayload(boolean hasContent) implements CustomPacketPayload {

    public static final Type<MailboxStatePayload> TYPE =
        new Type<>(Identifier.parse("sylenix:mailbox_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MailboxStatePayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL,                         MailboxStatePayload::hasContent,
            MailboxStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
