/*
 * Holds a single block position under the sylenix:expedition_mode id. The codec serialises nothing
 * else, so any mode detail must be resolved from the post by whoever receives it.
 */
package com.sylenix.npc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ExpeditionModePayload(BlockPos post) implements CustomPacketPayload {
    /**
     * Sharing a layout with four sibling payloads, this id is the only thing that distinguishes
     * the packet.
     */
    public static final Type<ExpeditionModePayload> TYPE =
            new Type<>(Identifier.parse("sylenix:expedition_mode"));
    /**
     * Writes the post position and reads it back into a new record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExpeditionModePayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, ExpeditionModePayload::post,
                    ExpeditionModePayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
