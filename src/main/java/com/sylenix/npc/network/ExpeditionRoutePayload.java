/*
 * Encodes one block position under the sylenix:expedition_route id. It uses the same single-field
 * codec and type() wiring as its expedition siblings.
 */
package com.sylenix.npc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ExpeditionRoutePayload(BlockPos post) implements CustomPacketPayload {
    /**
     * Changing this id breaks matching with the registered codec, and it must not collide with the
     * four look-alike expedition ids.
     */
    public static final Type<ExpeditionRoutePayload> TYPE =
            new Type<>(Identifier.parse("sylenix:expedition_route"));
    /**
     * Serialises just the post position, with nothing route-specific in the bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExpeditionRoutePayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, ExpeditionRoutePayload::post,
                    ExpeditionRoutePayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
