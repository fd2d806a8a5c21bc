/*
 * Carries a projector position plus a three-axis integer offset for its anchor, encoded as one
 * packet.
 */
package com.sylenix.construction.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Request to shift the anchor of the projector at {@code projectorPos}
 * by the offset (dx, dy, dz).
 */
public record ProjectorAnchorOffsetPayload(
        BlockPos projectorPos,
        int dx, int dy, int dz) implements CustomPacketPayload {

    public static final Type<ProjectorAnchorOffsetPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sylenix", "projector_anchor_offset"));

    /**
     * Each offset uses variable-length encoding. A small positive shift such as dx = 1 takes one
     * byte, while any negative value such as dy = -1 takes five, because the varint treats the int
     * as unsigned.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectorAnchorOffsetPayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC, ProjectorAnchorOffsetPayload::projectorPos,
            ByteBufCodecs.VAR_INT, ProjectorAnchorOffsetPayload::dx,
            ByteBufCodecs.VAR_INT, ProjectorAnchorOffsetPayload::dy,
            ByteBufCodecs.VAR_INT, ProjectorAnchorOffsetPayload::dz,
            ProjectorAnchorOffsetPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
