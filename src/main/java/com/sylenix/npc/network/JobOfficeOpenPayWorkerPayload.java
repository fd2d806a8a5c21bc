/*
 * Encodes one worker UUID under the sylenix:job_office_open_pay_worker id. The record, its codec
 * and type() form the usual one-field custom payload.
 */
package com.sylenix.npc.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Opens payment for a worker, identified only by its UUID; no block
 * position is carried.
 */
public record JobOfficeOpenPayWorkerPayload(UUID workerId) implements CustomPacketPayload {

    /**
     * This id must match on both ends or the payload cannot be decoded.
     */
    public static final Type<JobOfficeOpenPayWorkerPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:job_office_open_pay_worker"));

    /**
     * Writes the UUID as two longs, 16 bytes, and reads it back into a new record. No other data
     * travels.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JobOfficeOpenPayWorkerPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, JobOfficeOpenPayWorkerPayload::workerId,
                    JobOfficeOpenPayWorkerPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
