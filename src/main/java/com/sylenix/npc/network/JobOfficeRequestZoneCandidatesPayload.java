/*
 * Sends just a worker UUID under the sylenix:job_office_request_zone_candidates id. The codec and
 * type() follow the same single-UUID pattern as the other Job Office worker payloads.
 */
package com.sylenix.npc.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record JobOfficeRequestZoneCandidatesPayload(UUID workerId) implements CustomPacketPayload {
    /**
     * The id must differ from JobOfficeZoneCandidatesPayload's, since both are keyed on a
     * workerId.
     */
    public static final Type<JobOfficeRequestZoneCandidatesPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:job_office_request_zone_candidates"));
    /**
     * A single 16-byte UUID is the whole encoded body.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JobOfficeRequestZoneCandidatesPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, JobOfficeRequestZoneCandidatesPayload::workerId,
                    JobOfficeRequestZoneCandidatesPayload::new
            );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
