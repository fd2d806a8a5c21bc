/*
 * An empty request message on the sylenix:notepad_request_recipes channel; it has no fields, so
 * only its arrival carries meaning.
 */
package com.sylenix.notepad.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RequestAllRecipesPayload() implements CustomPacketPayload {

    /**
     * A shared single value. The unit codec writes no bytes and hands back this same object on
     * every decode.
     */
    public static final RequestAllRecipesPayload INSTANCE = new RequestAllRecipesPayload();

    public static final Type<RequestAllRecipesPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:notepad_request_recipes"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestAllRecipesPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
