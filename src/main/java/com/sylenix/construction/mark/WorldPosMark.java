/*
 * Holds a block position, the identifier of the dimension it is in, and a timestamp in
 * milliseconds. It has two serialisers: a Codec for saved data and a StreamCodec for network
 * buffers. Both carry the same three fields, so a mark survives either route with nothing lost.
 */
package com.sylenix.construction.mark;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * A position in a given dimension, together with the time (in milliseconds)
 * at which it was marked.
 */
public record WorldPosMark(BlockPos pos, Identifier dimensionId, long markedAtMillis) {

    /**
     * The saved form uses the short keys "pos", "dim" and "at". Each is a required field, so saved
     * data missing any one of them fails to decode.
     */
    public static final Codec<WorldPosMark> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(WorldPosMark::pos),
            Identifier.CODEC.fieldOf("dim").forGetter(WorldPosMark::dimensionId),
            Codec.LONG.fieldOf("at").forGetter(WorldPosMark::markedAtMillis)
    ).apply(i, WorldPosMark::new));

    /**
     * The network form writes the position, then the dimension, then the timestamp as a
     * variable-length long, and reads them back in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorldPosMark> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, WorldPosMark::pos,
            Identifier.STREAM_CODEC, WorldPosMark::dimensionId,
            ByteBufCodecs.VAR_LONG, WorldPosMark::markedAtMillis,
            WorldPosMark::new
    );
}
