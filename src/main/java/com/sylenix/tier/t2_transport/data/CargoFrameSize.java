/*
 * Enumerates three cargo-car frame sizes. Each size carries a serialized name, a capacity
 * multiplier, and a width, height and length for its hitbox. CODEC maps each constant to and from
 * its name string, and STREAM_CODEC sends that same name over the network, so changing a name
 * string breaks saved and transmitted values.
 */
package com.sylenix.tier.t2_transport.data;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.AABB;

/**
 * Tier 2 cargo car frame sizes. Each frame scales module capacity against the baseline and
 * defines its own hitbox.
 */
public enum CargoFrameSize implements StringRepresentable {
    SMALL("small", 0.5f, 0.9f, 1.2f, 1.5f),
    STANDARD("standard", 1.0f, 0.9f, 1.5f, 2.0f),
    LARGE("large", 2.0f, 0.9f, 1.8f, 2.5f);

    public static final Codec<CargoFrameSize> CODEC = StringRepresentable.fromEnum(CargoFrameSize::values);
    public static final StreamCodec<ByteBuf, CargoFrameSize> STREAM_CODEC =
            ByteBufCodecs.fromCodec(CODEC);

    private final String name;
    private final float capacityMultiplier;
    private final float hitboxW;
    private final float hitboxH;
    private final float hitboxL;

    CargoFrameSize(String name, float capacityMultiplier, float hitboxW, float hitboxH, float hitboxL) {
        this.name = name;
        this.capacityMultiplier = capacityMultiplier;
        this.hitboxW = hitboxW;
        this.hitboxH = hitboxH;
        this.hitboxL = hitboxL;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public float capacityMultiplier() {
        return capacityMultiplier;
    }

    public float height() {
        return hitboxH;
    }

    public AABB hitbox() {
        // The box is centred on the origin horizontally and rests on y=0. For STANDARD, a width of
        // 0.9 and length of 2.0 give x from -0.45 to 0.45, z from -1.0 to 1.0 and y from 0 to 1.5.
        float hw = hitboxW / 2f;
        float hl = hitboxL / 2f;
        return new AABB(-hw, 0, -hl, hw, hitboxH, hl);
    }
}
