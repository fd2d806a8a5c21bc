/*
 * Sends a station position together with a job ordinal. The composite codec writes the position
 * first and then the ordinal, and decodes them in the same order into the constructor.
 */
package com.sylenix.npc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ForemanJobPayload(BlockPos station, int jobOrdinal) implements CustomPacketPayload {

    /**
     * Registered id for this payload; type() returns it so the codec and handler can be looked up.
     */
    public static final Type<ForemanJobPayload> TYPE = new Type<>(Identifier.parse("sylenix:foreman_job"));

    /**
     * The ordinal is a VarInt, so values 0 to 127 take one byte. Ordinal 3 therefore costs one
     * byte after the position, which is packed into a long. Negative values would take five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ForemanJobPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC,       ForemanJobPayload::station,
                    ByteBufCodecs.VAR_INT,       ForemanJobPayload::jobOrdinal,
                    ForemanJobPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
