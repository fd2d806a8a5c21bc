/*
 * Identifies a projector by its block position alone, which is the packet's only field.
 */
package com.sylenix.construction.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProjectorStopPayload(BlockPos projectorPos) implements CustomPacketPayload {

    public static final Type<ProjectorStopPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sylenix", "projector_stop"));

    /**
     * With a single field, the composite codec just encodes the position and wraps the decoded
     * value back into the record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectorStopPayload> STREAM_CODEC =
        StreamCodec.composite(BlockPos.STREAM_CODEC, ProjectorStopPayload::projectorPos,
            ProjectorStopPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
