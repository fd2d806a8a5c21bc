/*
 * Enumerates three locomotive frame sizes and the stats each carries: top speed, maximum cargo
 * cars, water tank and steam capacity in mB, hitbox dimensions, boiler length and lead part count.
 * Constants are serialized by name through CODEC and STREAM_CODEC. hitbox() builds its box from
 * halfWidth() and halfLength(), so those helpers and the box always agree.
 */
package com.sylenix.tier.t2_transport.data;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.AABB;

/**
 * Locomotive frame sizes with their speed, cargo, tank and hitbox stats.
 */
public enum LocomotiveFrameSize implements StringRepresentable {
    /**
     * Column order is name, top speed, max cargo cars, water tank mB, steam cap mB, width, length,
     * height, boiler length, lead part count. Width comes before length here, unlike
     * CargoFrameSize, which takes width, height, length.
     */
    SMALL ("small",    4.0f, 2, 1500,  800, 0.98f, 0.98f, 1.35f, 17.0f, 1),
    STANDARD("standard", 6.0f, 4, 3000, 2000, 0.98f, 0.98f, 1.50f, 20.0f, 1),
    LARGE ("large",    7.0f, 6, 5000, 4000, 0.98f, 0.98f, 1.65f, 24.0f, 2);

    public static final Codec<LocomotiveFrameSize> CODEC = StringRepresentable.fromEnum(LocomotiveFrameSize::values);
    public static final StreamCodec<ByteBuf, LocomotiveFrameSize> STREAM_CODEC =
            ByteBufCodecs.fromCodec(CODEC);

    private final String name;
    private final float topSpeedBps;
    private final int maxCargoCars;
    private final int waterTankMb;
    private final int steamCapMb;
    private final float hitboxW;   // width
    private final float hitboxL;   // length
    private final float hitboxH;   // height
    private final float boilerLengthVox;
    private final int leadPartCount;

    LocomotiveFrameSize(
            String name,
            float topSpeedBps,
            int maxCargoCars,
            int waterTankMb,
            int steamCapMb,
            float hitboxW,
            float hitboxL,
            float hitboxH,
            float boilerLengthVox,
            int leadPartCount
    ) {
        this.name = name;
        this.topSpeedBps = topSpeedBps;
        this.maxCargoCars = maxCargoCars;
        this.waterTankMb = waterTankMb;
        this.steamCapMb = steamCapMb;
        this.hitboxW = hitboxW;
        this.hitboxL = hitboxL;
        this.hitboxH = hitboxH;
        this.boilerLengthVox = boilerLengthVox;
        this.leadPartCount = leadPartCount;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public float topSpeedBps() {
        return topSpeedBps;
    }

    public int maxCargoCars() {
        return maxCargoCars;
    }

    public int waterTankMb() {
        return waterTankMb;
    }

    public int steamCapMb() {
        return steamCapMb;
    }

    public float boilerLengthVox() {
        return boilerLengthVox;
    }

    public float halfWidth() {
        return hitboxW * 0.5f;
    }

    public float halfLength() {
        return hitboxL * 0.5f;
    }

    public float height() {
        return hitboxH;
    }

    public int leadPartCount() {
        return leadPartCount;
    }

    /**
     * The box is centred horizontally and starts at y=0. For LARGE, width and length are both
     * 0.98, so x and z span -0.49 to 0.49 and y spans 0 to 1.65.
     */
    public AABB hitbox() {
        float hw = halfWidth();
        float hl = halfLength();
        return new AABB(-hw, 0, -hl, hw, hitboxH, hl);
    }
}
