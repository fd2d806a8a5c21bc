/*
 * Encodes only the projector's block position. The request carries no filter or paging fields, so
 * the position is the only input a receiver gets.
 */
package com.sylenix.construction.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Request for the set of blueprints available to the projector at
 * {@code projectorPos}; answered with a {@link BlueprintEnumerationResponsePayload}.
 */
public record BlueprintEnumerationRequestPayload(BlockPos projectorPos) implements CustomPacketPayload {

    /**
     * Its identifier differs from the response's, so the request and the answer are routed as
     * separate packet types.
     */
    public static final Type<BlueprintEnumerationRequestPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("sylenix", "blueprint_enum_request"));

    /**
     * This single-field composite writes just the BlockPos.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintEnumerationRequestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, BlueprintEnumerationRequestPayload::projectorPos,
                    BlueprintEnumerationRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
