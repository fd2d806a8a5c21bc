/*
 * Pairs a Job Office block position with a listing UUID in one payload. The codec writes the
 * position, then the UUID, and decodes them in that order before calling the constructor. type()
 * returns the shared TYPE for registry lookup.
 */
package com.sylenix.npc.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Hires a worker candidate at a Job Office.
 * The listing UUID identifies which candidate to hire.
 */
public record HireWorkerPayload(BlockPos jobOfficePos, UUID listingId) implements CustomPacketPayload {

    /**
     * Both sides must use this exact id for the payload to reach its codec.
     */
    public static final Type<HireWorkerPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:hire_worker"));

    /**
     * UUIDUtil.STREAM_CODEC writes the UUID as two longs, 16 bytes, after the position. Swapping
     * the field order would misread the bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HireWorkerPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, HireWorkerPayload::jobOfficePos,
                    UUIDUtil.STREAM_CODEC,  HireWorkerPayload::listingId,
                    HireWorkerPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
