/*
 * Lists paint liveries, each pairing a serialized name with a 32-bit ARGB colour. Both codecs
 * carry only the name, and the colour comes from the constant after decoding.
 */
package com.sylenix.tier.t2_transport.data;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/** Livery/paint choices, each mapped to a primary ARGB tint colour. */
public enum Livery implements StringRepresentable {
    BRASS_TRIM_BLACK("brass_trim_black", 0xFF1A1A1A),
    RUSSET_RED("russet_red", 0xFFB04438),
    FOREST_GREEN("forest_green", 0xFF4A7A32),
    POLISHED_BRASS("polished_brass", 0xFFC9A14A);

    public static final Codec<Livery> CODEC = StringRepresentable.fromEnum(Livery::values);
    public static final StreamCodec<ByteBuf, Livery> STREAM_CODEC =
            ByteBufCodecs.fromCodec(CODEC);

    private final String name;
    private final int primaryRgb;

    Livery(String name, int primaryRgb) {
        this.name = name;
        this.primaryRgb = primaryRgb;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * Returns the full value including the alpha byte, which is FF (opaque) for every constant.
     */
    public int primaryRgb() {
        return primaryRgb;
    }
}
