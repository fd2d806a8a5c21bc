/*
 * Packs one block position under the sylenix:expedition_order id. The record, codec and type()
 * follow the same one-field pattern as the other expedition payloads.
 */
package com.sylenix.npc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ExpeditionOrderPayload(BlockPos post) implements CustomPacketPayload {
    /**
     * The id, not the contents, separates this from the destination, dispatch, mode and route
     * payloads, which encode identically.
     */
    public static final Type<ExpeditionOrderPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:expedition_order"));
    /**
     * Only the post crosses the wire; decoding feeds it straight into the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExpeditionOrderPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, ExpeditionOrderPayload::post,
                    ExpeditionOrderPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
