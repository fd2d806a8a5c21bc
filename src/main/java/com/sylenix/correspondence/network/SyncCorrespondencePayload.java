package com.sylenix.correspondence.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload carrying a full copy of a player's correspondence lists.
 *
 * @param received  every dispatch id received
 * @param unread    the dispatch ids not yet opened
 * @param district  the player's District name
 */
public record SyncCorrespondencePayload(
        List<Identifier> received,
        List<Identifier> unread,
        String district) implements CustomPacketPayload {

    /**
     * Channel id. It must match on both sides' registration.
     */
    public static final Type<SyncCorrespondencePayload> TYPE =
            new Type<>(Identifier.parse("sylenix:sync_correspondence"));

    /**
     * The received list is written first, then unread, then the District name. The codec and
     * getter pairs must stay in constructor parameter order. Each list is length-prefixed, so
     * empty lists round-trip as empty.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncCorrespondencePayload> STREAM_CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC.apply(ByteBufCodecs.list()),
                    SyncCorrespondencePayload::received,
                    Identifier.STREAM_CODEC.apply(ByteBufCodecs.list()),
                    SyncCorrespondencePayload::unread,
                    ByteBufCodecs.STRING_UTF8,
                    SyncCorrespondencePayload::district,
                    SyncCorrespondencePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
