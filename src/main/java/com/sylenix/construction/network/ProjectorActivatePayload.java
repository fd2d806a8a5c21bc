/*
 * Packs a projector's block position together with a blueprint into one packet, using the same
 * blueprint codec as the projection start payload.
 */
package com.sylenix.construction.network;

import com.sylenix.construction.blueprint.BlueprintData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProjectorActivatePayload(BlockPos projectorPos, BlueprintData blueprint)
        implements CustomPacketPayload {

    public static final Type<ProjectorActivatePayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sylenix", "projector_activate"));

    /**
     * The position is encoded first and the blueprint second, and decoding reads them back into
     * the constructor in that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectorActivatePayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC, ProjectorActivatePayload::projectorPos,
            BlueprintData.STREAM_CODEC, ProjectorActivatePayload::blueprint,
            ProjectorActivatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
