// Stand-in for the host's net.minecraft.resources.RegistryFixedCodec, written from this project's calls.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

import java.util.Optional;

/**
 * A holder of a registry entry, written as the entry's id and read back from the registry
 * (looked up in the host's registries, RegistryAccess.BUILT_IN).
 */
public final class RegistryFixedCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;

    private RegistryFixedCodec(ResourceKey<? extends Registry<E>> registryKey) {
        this.registryKey = registryKey;
    }

    public static <E> RegistryFixedCodec<E> create(ResourceKey<? extends Registry<E>> registryKey) {
        return new RegistryFixedCodec<>(registryKey);
    }

    private Optional<Registry<E>> registry() {
        // The registry always comes from RegistryAccess.BUILT_IN and the ops are ignored;
        // Minecraft takes it from RegistryOps and fails without them.
        return RegistryAccess.BUILT_IN.lookup(registryKey);
    }

    @Override
    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        // A keyless direct holder is encoded through its value's registry key; Minecraft rejects
        // holders that are not references.
        Optional<Identifier> id = input.unwrapKey().map(ResourceKey::identifier)
                .or(() -> registry().map(r -> r.getKey(input.value())));
        if (id.isEmpty()) {
            return DataResult.error(() -> "Can't serialize an unregistered value of " + registryKey + ": " + input);
        }
        return Identifier.CODEC.encode(id.get(), ops, prefix);
    }

    @Override
    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        return Identifier.CODEC.decode(ops, input).flatMap(pair -> {
            Optional<Registry<E>> registry = registry();
            if (registry.isEmpty()) {
                return DataResult.error(() -> "Registry does not exist: " + registryKey);
            }
            Identifier id = pair.getFirst();
            return registry.get().get(id)
                    .map(h -> DataResult.success(Pair.<Holder<E>, T>of(h, pair.getSecond())))
                    .orElseGet(() -> DataResult.error(() -> "Failed to get element " + id + " of " + registryKey));
        });
    }

    @Override
    public String toString() {
        return "RegistryFixedCodec[" + registryKey + "]";
    }
}
