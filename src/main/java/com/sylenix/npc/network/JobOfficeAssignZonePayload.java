/*
 * Pairs a worker UUID with a marker block position. The codec writes the UUID first and the
 * position second, which is the reverse of the position-first payloads, and decodes them in the
 * same order.
 */
package com.sylenix.npc.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record JobOfficeAssignZonePayload(UUID workerId, BlockPos markerPos) implements CustomPacketPayload {
    /**
     * The registered id, returned by type(), that selects this codec.
     */
    public static final Type<JobOfficeAssignZonePayload> TYPE =
            new Type<>(Identifier.parse("sylenix:job_office_assign_zone"));
    /**
     * The order matters: 16 UUID bytes come first, then the packed position. Listing the position
     * first would put the two fields out of step.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JobOfficeAssignZonePayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, JobOfficeAssignZonePayload::workerId,
                    BlockPos.STREAM_CODEC, JobOfficeAssignZonePayload::markerPos,
                    JobOfficeAssignZonePayload::new
            );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
