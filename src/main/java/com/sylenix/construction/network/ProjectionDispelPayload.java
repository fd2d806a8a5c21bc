/*
 * Server-to-client payload removing a single cell from one projection. It pairs the projection's
 * id with the position passed to `ConstructionNetworking.sendDispelCell`, and
 * `ClientGhostNetwork.handleDispel` receives it.
 */
package com.sylenix.construction.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProjectionDispelPayload(UUID projectionId, BlockPos relativePos) implements CustomPacketPayload {

    public static final Type<ProjectionDispelPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("sylenix", "projection_dispel")
    );
    /**
     * The UUID is written first and the block position second; decoding reads them in the same
     * order into the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectionDispelPayload> STREAM_CODEC =
        StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, ProjectionDispelPayload::projectionId,
            BlockPos.STREAM_CODEC, ProjectionDispelPayload::relativePos,
            ProjectionDispelPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
