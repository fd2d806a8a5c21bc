/*
 * Defines a network payload carrying one dispatch id; its stream codec writes and reads just that
 * identifier, and type() hands back the shared TYPE.
 */
package com.sylenix.correspondence.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload asking the receiver to open the dispatch viewer.
 *
 * @param dispatchId the dispatch to open
 */
public record OpenDispatchPayload(Identifier dispatchId) implements CustomPacketPayload {

    /**
     * Channel id sylenix:open_dispatch, shared by every instance of this payload.
     */
    public static final Type<OpenDispatchPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:open_dispatch"));

    /**
     * Encodes only dispatchId with the identifier codec and rebuilds the record through its
     * constructor on decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenDispatchPayload> STREAM_CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC,
                    OpenDispatchPayload::dispatchId,
                    OpenDispatchPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
