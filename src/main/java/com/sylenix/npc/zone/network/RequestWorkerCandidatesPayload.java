/*
 * Asks for the candidate workers of a marker, tagged with a role number. The two constants name
 * the role values 0 and 1, and the codec writes the position followed by the role as a VarInt.
 */
package com.sylenix.npc.zone.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → server. Asks for the worker candidates of a marker for the given
 *  {@code role}; answered with a {@link WorkerCandidatesPayload}. */
public record RequestWorkerCandidatesPayload(BlockPos markerPos, int role)
        implements CustomPacketPayload {

    /**
     * Role numbers shared by sender and receiver; the codec accepts any int, not only these two.
     */
    public static final int ROLE_PRIMARY = 0;
    public static final int ROLE_QUARRY_PORTER = 1;

    public static final Type<RequestWorkerCandidatesPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:request_worker_candidates"));

    /**
     * Two fields on the wire: block position, then role as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestWorkerCandidatesPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, RequestWorkerCandidatesPayload::markerPos,
                    ByteBufCodecs.VAR_INT, RequestWorkerCandidatesPayload::role,
                    RequestWorkerCandidatesPayload::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
