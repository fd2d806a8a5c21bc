/*
 * Returns a worker UUID together with a short list of zone candidates. The codec writes the UUID
 * first, then the list, and decodes them in that order. type() exposes the registered TYPE.
 */
package com.sylenix.npc.network;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record JobOfficeZoneCandidatesPayload(UUID workerId, List<ZoneCandidate> candidates)
        implements CustomPacketPayload {
    /**
     * This id keeps the payload separate from the request payload that carries the same workerId
     * shape.
     */
    public static final Type<JobOfficeZoneCandidatesPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:job_office_zone_candidates"));
    /**
     * Each element uses ZoneCandidate's own codec behind a count prefix. The list codec caps the
     * size at 6, so a seventh candidate makes encoding or decoding fail.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JobOfficeZoneCandidatesPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, JobOfficeZoneCandidatesPayload::workerId,
                    ZoneCandidate.STREAM_CODEC.apply(ByteBufCodecs.list(6)),
                    JobOfficeZoneCandidatesPayload::candidates,
                    JobOfficeZoneCandidatesPayload::new
            );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
