// Stand-in for the host's net.minecraft.core.RegistryAccess, written from this project's calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * Every registry a level or server can reach: the built-in ones (BuiltInRegistries.REGISTRY, which
 * also holds the mod's own registries) and data registries (biomes, structures, dimensions, ...),
 * which the stand-in keeps empty unless the host fills them (dataRegistry).
 */
public class RegistryAccess implements HolderLookup.Provider {
    /** The one access the stand-in's server, levels and clients share. */
    public static final RegistryAccess BUILT_IN = new RegistryAccess();

    private final Map<ResourceKey<?>, MappedRegistry<?>> dataRegistries = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey) {
        Registry<?> builtIn = BuiltInRegistries.REGISTRY.getValue((ResourceKey) registryKey);
        if (builtIn != null) {
            return Optional.of((Registry<E>) builtIn);
        }
        synchronized (dataRegistries) {
            return Optional.ofNullable((Registry<E>) dataRegistries.get(registryKey));
        }
    }

    /** Data registries (not built in) are made on first use, empty. */
    @Override
    public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return this.<E>lookup(registryKey).orElseGet(() -> dataRegistry(registryKey));
    }

    /** Host method: the data registry of the key, made (empty) if missing. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> MappedRegistry<E> dataRegistry(ResourceKey<? extends Registry<? extends E>> registryKey) {
        synchronized (dataRegistries) {
            return (MappedRegistry<E>) dataRegistries.computeIfAbsent(registryKey,
                    k -> new MappedRegistry<>((ResourceKey) k));
        }
    }
}
