package com.sylenix.tier.t2_transport.data;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/** Tier 2 cargo car modules with their baseline capacity before frame scaling. */
public enum CargoModuleType implements StringRepresentable {
    /**
     * Units differ per type. The baseline is scaled by the frame's capacity multiplier, e.g. a
     * TANK on a SMALL frame gives 3000 * 0.5 = 1500 mB.
     */
    INVENTORY("inventory", 27),      // one base chest's worth
    TANK("tank", 3000),              // one bucket = 1000 mB
    HOPPER("hopper", 64),
    FLAT_BLOCK("flat_block", 1),     // count = blocks
    PASSENGER("passenger", 1);       // capacity is seats

    public static final Codec<CargoModuleType> CODEC = StringRepresentable.fromEnum(CargoModuleType::values);
    public static final StreamCodec<ByteBuf, CargoModuleType> STREAM_CODEC =
            ByteBufCodecs.fromCodec(CODEC);

    private final String name;
    private final int baselineCapacity;

    CargoModuleType(String name, int baselineCapacity) {
        this.name = name;
        this.baselineCapacity = baselineCapacity;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public int baselineCapacity() {
        return baselineCapacity;
    }
}
