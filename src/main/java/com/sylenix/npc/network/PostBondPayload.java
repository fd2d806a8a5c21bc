/*
 * Wraps one Job Office block position under the sylenix:post_bond id. The codec serialises only
 * that position, and type() returns the matching TYPE.
 */
package com.sylenix.npc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * "Post Bond" request for the Job Office at {@code jobOfficePos}.
 */
public record PostBondPayload(BlockPos jobOfficePos) implements CustomPacketPayload {

    /**
     * Both sides must register this id for the packet to resolve to this codec.
     */
    public static final Type<PostBondPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:post_bond"));

    /**
     * Only the position is written; decoding passes it directly to the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PostBondPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, PostBondPayload::jobOfficePos,
                    PostBondPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
