package com.sylenix.correspondence.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> Server: player picked a choice in a dispatch prompt. Server sets the
 * dispatch flag with the choice's moral value and, if the chosen option triggers
 * a letter, enqueues it.
 */
public record DispatchChoicePayload(
    Identifier dispatchId,
    String optionId
) implements CustomPacketPayload {

    public static final Type<DispatchChoicePayload> TYPE =
        new Type<>(Identifier.parse("sylenix:dispatch_choice"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DispatchChoicePayload> STREAM_CODEC =
        StreamCodec.composite(
            Identifier.STREAM_CODEC,   DispatchChoicePayload::dispatchId,
            ByteBufCodecs.STRING_UTF8, DispatchChoicePayload::optionId,
            DispatchChoicePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
