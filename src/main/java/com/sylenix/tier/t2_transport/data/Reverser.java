/*
 * Models a three-position reverser whose constants F, N and R serialize as forward, neutral and
 * reverse.
 */
package com.sylenix.tier.t2_transport.data;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/** Three-state reverser: forward, neutral, reverse. */
public enum Reverser implements StringRepresentable {
    F("forward"),
    N("neutral"),
    R("reverse");

    public static final Codec<Reverser> CODEC = StringRepresentable.fromEnum(Reverser::values);
    public static final StreamCodec<ByteBuf, Reverser> STREAM_CODEC =
            ByteBufCodecs.fromCodec(CODEC);

    private final String name;

    Reverser(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** Direction sign relative to the vehicle's nose. +1 forward, -1 reverse, 0 neutral. */
    public int senseSign() {
        // EngineModuleState.tickCylinders multiplies this sign into the RPM. A zero sign makes it
        // return 0 RPM and skip steam use.
        return switch (this) {
            case F -> +1;
            case N -> 0;
            case R -> -1;
        };
    }

    /**
     * Moves one notch toward reverse and saturates: F goes to N, N to R, and R stays R, so
     * repeated presses never wrap around to forward.
     */
    public Reverser stepReverse() {
        return switch (this) {
            case F -> N;
            case N -> R;
            case R -> R;
        };
    }

    /**
     * Mirrors stepReverse: R goes to N, N to F, and F stays F. Going from reverse to forward
     * therefore always passes through neutral.
     */
    public Reverser stepForward() {
        return switch (this) {
            case F -> F;
            case N -> F;
            case R -> N;
        };
    }
}
