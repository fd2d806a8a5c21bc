package com.sylenix.npc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Attach or detach a bound block to a work order on a station.
 *
 * <p>{@code roleOrdinal} is the bind role's enum ordinal, sent as a VarInt.
 */
public record WorkOrderBindPayload(BlockPos station, int roleOrdinal, BlockPos target,
                                   boolean add) implements CustomPacketPayload {
    public static final Type<WorkOrderBindPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:work_order_bind"));

    /**
     * Wire order is station, role, target, add. A VarInt keeps small ordinals to one byte. If the
     * role enum is reordered, the values sent change meaning.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkOrderBindPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, WorkOrderBindPayload::station,
                    ByteBufCodecs.VAR_INT, WorkOrderBindPayload::roleOrdinal,
                    BlockPos.STREAM_CODEC, WorkOrderBindPayload::target,
                    ByteBufCodecs.BOOL, WorkOrderBindPayload::add,
                    WorkOrderBindPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
