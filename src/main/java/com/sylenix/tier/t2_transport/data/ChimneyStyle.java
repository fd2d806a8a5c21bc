/*
 * Lists three chimney styles by serialized name, with a codec for saved data and a stream codec
 * that sends the same name over the network.
 */
package com.sylenix.tier.t2_transport.data;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

public enum ChimneyStyle implements StringRepresentable {
    TALL_STOVEPIPE("tall_stovepipe"),
    SQUAT_WIDE("squat_wide"),
    BELL_FUNNEL("bell_funnel");

    /**
     * Both codecs go through the name strings, so renaming one breaks stored and transmitted
     * values alike.
     */
    public static final Codec<ChimneyStyle> CODEC = StringRepresentable.fromEnum(ChimneyStyle::values);
    public static final StreamCodec<ByteBuf, ChimneyStyle> STREAM_CODEC =
            ByteBufCodecs.fromCodec(CODEC);

    private final String name;

    ChimneyStyle(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
