/*
 * Sends one block position tagged with the sylenix:expedition_dispatch id. Its codec, its record
 * shape and its type() plumbing match the other expedition payloads exactly.
 */
package com.sylenix.npc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ExpeditionDispatchPayload(BlockPos post) implements CustomPacketPayload {
    /**
     * Since the byte layout matches the destination, mode, order and route payloads, this id alone
     * selects the handler.
     */
    public static final Type<ExpeditionDispatchPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:expedition_dispatch"));
    /**
     * Encodes just the post position, so the encoded size is fixed whatever the coordinates.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExpeditionDispatchPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, ExpeditionDispatchPayload::post,
                    ExpeditionDispatchPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
