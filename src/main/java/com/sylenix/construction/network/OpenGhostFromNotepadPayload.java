package com.sylenix.construction.network;

import com.sylenix.construction.blueprint.BlueprintRef;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Ghost Notepad → activate. Carries the {@link BlueprintRef} the player
 * picked; the server registers a projection of it near the player. Distinct
 * from {@link ProjectorActivatePayload}, which targets a placed BE.
 */
public record OpenGhostFromNotepadPayload(BlueprintRef ref) implements CustomPacketPayload {

    public static final Type<OpenGhostFromNotepadPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("sylenix", "open_ghost_from_notepad")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenGhostFromNotepadPayload> STREAM_CODEC =
        StreamCodec.composite(
            BlueprintRef.STREAM_CODEC, OpenGhostFromNotepadPayload::ref,
            OpenGhostFromNotepadPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
