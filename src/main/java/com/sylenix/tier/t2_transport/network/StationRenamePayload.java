/*
 * Carries a station's block position and its new name from client to server, where handleRename
 * applies it after a reach check. The name is written as UTF-8 text after the position.
 */
package com.sylenix.tier.t2_transport.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StationRenamePayload(BlockPos pos, String name) implements CustomPacketPayload {

    public static final Type<StationRenamePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("sylenix", "station_rename"));

    /**
     * The codec's field order must match the record's parameter order for decoding to line up.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StationRenamePayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, StationRenamePayload::pos,
                    ByteBufCodecs.STRING_UTF8, StationRenamePayload::name,
                    StationRenamePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
