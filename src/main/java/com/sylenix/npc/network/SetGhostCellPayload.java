package com.sylenix.npc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Sets or clears the item of the ghost cell at {@code cellIndex} of a station.
 * When {@code clear} is true the ghost cell empties.
 */
public record SetGhostCellPayload(BlockPos station, int cellIndex, boolean clear)
        implements CustomPacketPayload {

    public static final Type<SetGhostCellPayload> TYPE =
            new Type<>(Identifier.parse("sylenix:set_ghost_cell"));

    /**
     * The payload holds no item, only position, index and flag. cellIndex is an unbounded VarInt,
     * so any int decodes; the boolean takes one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetGhostCellPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SetGhostCellPayload::station,
                    ByteBufCodecs.VAR_INT, SetGhostCellPayload::cellIndex,
                    ByteBufCodecs.BOOL,    SetGhostCellPayload::clear,
                    SetGhostCellPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
