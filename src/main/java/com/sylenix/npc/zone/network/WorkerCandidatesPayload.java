/*
 * Sends the candidate list for one marker and role. Each entry is encoded with
 * WorkerPickCandidate's own codec, after the position and role.
 */
package com.sylenix.npc.zone.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client. List of candidate workers (at most 128) for a marker and role.
 *  Sent in response to a {@link RequestWorkerCandidatesPayload}. */
public record WorkerCandidatesPayload(
        BlockPos markerPos,
        int role,
        List<WorkerPickCandidate> candidates
) implements CustomPacketPayload {

    public static final Type<WorkerCandidatesPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:worker_candidates"));

    /**
     * ByteBufCodecs.list(128) bounds the count on both sides: encoding a list longer than 128
     * throws, and decoding a count above 128 fails instead of allocating. So the sender must trim
     * the list to 128 entries first.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkerCandidatesPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, WorkerCandidatesPayload::markerPos,
                    ByteBufCodecs.VAR_INT, WorkerCandidatesPayload::role,
                    WorkerPickCandidate.STREAM_CODEC.apply(ByteBufCodecs.list(128)),
                    WorkerCandidatesPayload::candidates,
                    WorkerCandidatesPayload::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
