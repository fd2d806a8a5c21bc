/*
 * An empty request record used as a pure signal; the server answers from the sender's own state
 * without any parameters.
 */
package com.sylenix.construction.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C2S request for the Ghost Notepad's blueprint picker. Server replies with
 * a {@link BlueprintEnumerationResponsePayload}.
 */
public record NotepadBlueprintEnumerationRequestPayload() implements CustomPacketPayload {

    /**
     * The record has no components, so this shared instance is equal to any other and stands in
     * for all decoded requests.
     */
    public static final NotepadBlueprintEnumerationRequestPayload INSTANCE =
        new NotepadBlueprintEnumerationRequestPayload();

    public static final Type<NotepadBlueprintEnumerationRequestPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("sylenix", "notepad_blueprint_enum_request")
    );
    /**
     * The unit codec writes no bytes and returns `INSTANCE` on every decode, so the packet body is
     * empty.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NotepadBlueprintEnumerationRequestPayload> STREAM_CODEC =
        StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
