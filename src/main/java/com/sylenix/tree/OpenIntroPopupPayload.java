package com.sylenix.tree;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server-to-client signal to open the client-side intro popup after a
 * freshly-onboarded player receives their starter kit.
 *
 * <p>This payload carries no data — the server simply says "show the modal
 * now."
 */
public record OpenIntroPopupPayload() implements CustomPacketPayload {

    /**
     * The record has no fields, so one shared instance serves every send.
     */
    public static final OpenIntroPopupPayload INSTANCE = new OpenIntroPopupPayload();

    public static final Type<OpenIntroPopupPayload> TYPE = new Type<>(
            Identifier.parse("sylenix:open_intro_popup"));

    /**
     * unit writes no bytes and always decodes to INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenIntroPopupPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
