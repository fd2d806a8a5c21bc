/*
 * Particle options holding one packed ARGB tint, with a keyed codec for data formats and a binary
 * codec for the network.
 */
package com.sylenix.core.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record GasVentParticleOptions(int tintArgb) implements ParticleOptions {

    public static final MapCodec<GasVentParticleOptions> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
        .group(
            Codec.INT.fieldOf("tint_argb").forGetter(GasVentParticleOptions::tintArgb))
        .apply(i, GasVentParticleOptions::new));

    /**
     * Uses a fixed four-byte int, so every tint costs the same, including colours with full alpha
     * that are negative as signed ints.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GasVentParticleOptions> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.INT, GasVentParticleOptions::tintArgb,
            GasVentParticleOptions::new);

    @Override
    public ParticleType<GasVentParticleOptions> getType() {
        // Resolved through the registered holder, so it depends on the registration in
        // SylenixParticles having run.
        return SylenixParticles.GAS_VENT.get();
    }
}
