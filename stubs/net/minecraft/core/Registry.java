// Stand-in for the host's net.minecraft.core.Registry, written from this project's calls.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A registry: entries by id both ways, in registration order, each with a Holder.Reference.
 * The host's implementation is MappedRegistry.
 */
public interface Registry<T> extends Iterable<T>, HolderLookup.RegistryLookup<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    /** The entry's id, or null (or the default id of a defaulted registry) if not registered. */
    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    /** The entry with the id, or null (or the default entry of a defaulted registry). */
    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    boolean containsKey(Identifier id);

    boolean containsKey(ResourceKey<T> key);

    Optional<Holder.Reference<T>> get(Identifier id);

    Set<Identifier> keySet();

    Set<ResourceKey<T>> registryKeySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    int size();

    int getId(T value);

    T byId(int id);

    /** The entry's reference if registered, else a direct holder of the value. */
    Holder<T> wrapAsHolder(T value);

    Codec<T> byNameCodec();

    Codec<Holder<T>> holderByNameCodec();

    default Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(containsKey(id) ? getValue(id) : null);
    }

    default Optional<T> getOptional(ResourceKey<T> key) {
        return Optional.ofNullable(containsKey(key) ? getValue(key) : null);
    }

    default Stream<T> stream() {
        return listElements().map(Holder::value);
    }

    /** Registers value under id in the registry (which must be a MappedRegistry); returns value. */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, Identifier.parse(id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    @SuppressWarnings("unchecked")
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return ((MappedRegistry<T>) registry).register(id, value);
    }
}
