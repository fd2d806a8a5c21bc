/*
 * Registers the gas vent particle type through the shared particle registry and ties it to the
 * options' codecs. Calling touch forces this class to load, so the static registration below runs
 * before the registry is used.
 */
package com.sylenix.core.particle;

import com.sylenix.platform.registry.PlatformRegistries;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class SylenixParticles {

    private SylenixParticles() {}

    /**
     * Held as a deferred holder, so the supplier creates the type when the registry fires. Its two
     * codecs route to the ones defined on the options record.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<GasVentParticleOptions>> GAS_VENT =
        PlatformRegistries.PARTICLE_TYPES.register("gas_vent",
            () -> new ParticleType<GasVentParticleOptions>(false) {
                @Override
                public MapCodec<GasVentParticleOptions> codec() {
                    return GasVentParticleOptions.MAP_CODEC;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, GasVentParticleOptions> streamCodec() {
                    return GasVentParticleOptions.STREAM_CODEC;
                }
            });

    /**
     * Forces initialization of this class so the particle types above are
     * registered.
     */
    public static void touch() {
    }
}
