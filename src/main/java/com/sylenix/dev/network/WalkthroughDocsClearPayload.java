/*
 * Tells the client to reset its walkthrough document cache and carries no data. The unit codec
 * writes no bytes and decodes every packet to the same shared instance.
 */
package com.sylenix.dev.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** S→C reset of the client document cache. */
public record WalkthroughDocsClearPayload() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WalkthroughDocsClearPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("sylenix:walkthrough_docs_clear"));

    /**
     * StreamCodec.unit writes nothing and returns the given instance on every decode, which is
     * enough here because the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WalkthroughDocsClearPayload> STREAM_CODEC =
            StreamCodec.unit(new WalkthroughDocsClearPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
