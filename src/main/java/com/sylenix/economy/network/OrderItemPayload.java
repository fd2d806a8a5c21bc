/*
 * Carries a client's order request as a region id, an item id and a requested quantity. The stream
 * codec encodes it, and it is registered under its type id.
 */
package com.sylenix.economy.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → server: a trade order request; the server prices, validates, charges and
 *  schedules it.
 */
public record OrderItemPayload(
    Identifier region,
    Identifier item,
    int quantity
) implements CustomPacketPayload {

    public static final Type<OrderItemPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sylenix", "order_item"));

    /**
     * Fields are written and read in declaration order: region, item, then quantity as a
     * variable-length int. Quantity has no bound here; handleOrder clamps it to 1..64.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderItemPayload> STREAM_CODEC =
        StreamCodec.composite(
            Identifier.STREAM_CODEC, OrderItemPayload::region,
            Identifier.STREAM_CODEC, OrderItemPayload::item,
            ByteBufCodecs.VAR_INT, OrderItemPayload::quantity,
            OrderItemPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
