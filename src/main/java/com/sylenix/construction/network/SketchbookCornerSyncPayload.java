/*
 * Sends a block position together with a time-to-live in milliseconds, encoded as one packet.
 */
package com.sylenix.construction.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SketchbookCornerSyncPayload(BlockPos pos, long ttlMillis)
        implements CustomPacketPayload {

    public static final Type<SketchbookCornerSyncPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("sylenix", "sketchbook_corner_sync"));

    /**
     * The lifetime uses variable-length encoding, so 5000 ms fits in two bytes because it is above
     * 127 but below 16384. A negative value would take the full ten bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SketchbookCornerSyncPayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC, SketchbookCornerSyncPayload::pos,
            ByteBufCodecs.VAR_LONG, SketchbookCornerSyncPayload::ttlMillis,
            SketchbookCornerSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
