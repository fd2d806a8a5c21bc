/*
 * Sends a station position, start and end tick values, and a night flag. The composite codec
 * writes them in declaration order and decodes them back the same way into the constructor. type()
 * returns the registered TYPE.
 */
package com.sylenix.npc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShiftConfigPayload(BlockPos station, int startTick, int endTick, boolean allowNight)
        implements CustomPacketPayload {

    /**
     * Id used to match this payload with its codec and handler.
     */
    public static final Type<ShiftConfigPayload> TYPE = new Type<>(Identifier.parse("sylenix:shift_config"));

    /**
     * The ticks are VarInts, so a start tick of 0 takes one byte and 1000 takes two, while a
     * negative value takes five. The boolean is a single byte. The codec does not check that
     * startTick comes before endTick.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShiftConfigPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC,            ShiftConfigPayload::station,
                    ByteBufCodecs.VAR_INT,            ShiftConfigPayload::startTick,
                    ByteBufCodecs.VAR_INT,            ShiftConfigPayload::endTick,
                    ByteBufCodecs.BOOL,               ShiftConfigPayload::allowNight,
                    ShiftConfigPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
