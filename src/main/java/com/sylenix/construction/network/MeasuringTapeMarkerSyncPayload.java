/*
 * Server-to-client payload for a measuring-tape marker: a first point, an optional second point
 * and a lifetime in milliseconds. It is built by `ConstructionNetworking.sendMeasuringTapeMark`
 * and handled by `ClientGhostNetwork.handleMeasuringTapeMarker`.
 */
package com.sylenix.construction.network;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MeasuringTapeMarkerSyncPayload(BlockPos pointA, Optional<BlockPos> pointB, long ttlMillis)
        implements CustomPacketPayload {

    public static final Type<MeasuringTapeMarkerSyncPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("sylenix", "measuring_tape_marker_sync")
    );
    /**
     * Fields are written in the listed order and read back into the canonical constructor. An
     * absent `pointB` encodes as just a presence flag, and the lifetime uses variable-length
     * encoding, so small values take fewer bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MeasuringTapeMarkerSyncPayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC, MeasuringTapeMarkerSyncPayload::pointA,
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC), MeasuringTapeMarkerSyncPayload::pointB,
            ByteBufCodecs.VAR_LONG, MeasuringTapeMarkerSyncPayload::ttlMillis,
            MeasuringTapeMarkerSyncPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
