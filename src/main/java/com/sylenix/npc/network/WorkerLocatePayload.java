/*
 * Reports where one worker is: its UUID, a dimension identifier, integer block coordinates and a
 * name. STREAM_CODEC writes these field by field in declaration order and rebuilds the record
 * through its constructor.
 */
package com.sylenix.npc.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Location, dimension and name of a located worker. */
public record WorkerLocatePayload(UUID workerId, Identifier dimensionId,
                                  int x, int y, int z, String name) implements CustomPacketPayload {
    public static final Type<WorkerLocatePayload> TYPE =
            new Type<>(Identifier.parse("sylenix:worker_locate"));

    /**
     * Fields go on the wire in exactly this order, and reading must match it. x, y and z use
     * VarInt, which is short for small values but takes five bytes for any negative coordinate.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkerLocatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, WorkerLocatePayload::workerId,
                    Identifier.STREAM_CODEC, WorkerLocatePayload::dimensionId,
                    ByteBufCodecs.VAR_INT, WorkerLocatePayload::x,
                    ByteBufCodecs.VAR_INT, WorkerLocatePayload::y,
                    ByteBufCodecs.VAR_INT, WorkerLocatePayload::z,
                    ByteBufCodecs.STRING_UTF8, WorkerLocatePayload::name,
                    WorkerLocatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
