/*
 * Wraps a single block position under the id sylenix:expedition_destination. The codec carries
 * only that position, so this payload's meaning on the wire comes entirely from its TYPE.
 */
package com.sylenix.npc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ExpeditionDestinationPayload(BlockPos post) implements CustomPacketPayload {
    /**
     * The id must stay distinct, because four other expedition payloads share exactly this
     * one-position layout and only the id tells them apart.
     */
    public static final Type<ExpeditionDestinationPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:expedition_destination"));
    /**
     * One field only; the position is written and read back, then passed straight to the
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExpeditionDestinationPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, ExpeditionDestinationPayload::post,
                    ExpeditionDestinationPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
