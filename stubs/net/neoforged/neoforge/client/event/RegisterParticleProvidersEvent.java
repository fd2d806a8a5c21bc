// Stand-in for the host's net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.Event;

/**
 * Mod-bus event: the mod ties its particle types to their providers. The launcher constructs it
 * with {@code new RegisterParticleProvidersEvent()}.
 */
public class RegisterParticleProvidersEvent extends Event {
    private static final Map<ParticleType<?>, SpriteParticleRegistration<?>> SPRITE_PROVIDERS = new LinkedHashMap<>();

    public RegisterParticleProvidersEvent() {
    }

    /** Builds a particle provider from the sprite set of its particle type. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
                                                             SpriteParticleRegistration<T> registration) {
        synchronized (SPRITE_PROVIDERS) {
            SPRITE_PROVIDERS.put(type, registration);
        }
        standin.Joined.add("particle providers",
                ClientNames.<ParticleType<?>>of(BuiltInRegistries.PARTICLE_TYPE, type));
    }
}
