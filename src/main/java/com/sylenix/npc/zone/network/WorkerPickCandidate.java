package com.sylenix.npc.zone.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Row sent to the client per candidate worker. */
public record WorkerPickCandidate(
        UUID workerId,
        String name,
        String detail,           // human-readable status subtitle
        int distanceBlocksOrNeg1,// -1 when no distance is known
        boolean idle,            // true if the worker is idle
        boolean reachable        // true if the worker can reach the zone
) {
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkerPickCandidate> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, WorkerPickCandidate::workerId,
                    ByteBufCodecs.STRING_UTF8, WorkerPickCandidate::name,
                    ByteBufCodecs.STRING_UTF8, WorkerPickCandidate::detail,
                    ByteBufCodecs.VAR_INT, WorkerPickCandidate::distanceBlocksOrNeg1,
                    ByteBufCodecs.BOOL, WorkerPickCandidate::idle,
                    ByteBufCodecs.BOOL, WorkerPickCandidate::reachable,
                    WorkerPickCandidate::new
            );
}
