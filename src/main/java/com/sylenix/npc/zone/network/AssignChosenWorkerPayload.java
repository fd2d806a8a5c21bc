/*
 * Carries a player's choice of worker for a marker as a record with the marker position, the
 * worker's UUID and a role number. It declares only the packet type and its wire codec, and there
 * is no handler here.
 */
package com.sylenix.npc.zone.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → server. The player picked a candidate worker for the marker; carries the
 *  {@code role} the worker is assigned to. */
public record AssignChosenWorkerPayload(BlockPos markerPos, UUID workerId, int role)
        implements CustomPacketPayload {

    public static final Type<AssignChosenWorkerPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:assign_chosen_worker"));

    /**
     * Fields go on the wire in this order: block position, UUID, then the role as a VarInt.
     * Decoding reads them back in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AssignChosenWorkerPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, AssignChosenWorkerPayload::markerPos,
                    UUIDUtil.STREAM_CODEC, AssignChosenWorkerPayload::workerId,
                    ByteBufCodecs.VAR_INT, AssignChosenWorkerPayload::role,
                    AssignChosenWorkerPayload::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
