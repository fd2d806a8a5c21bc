// Stand-in for NeoForge's RegistryBuilder, written from this project's calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Describes a new registry (DeferredRegister.makeRegistry). */
public class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private Identifier defaultKey;
    private boolean sync;
    private int maxId = Integer.MAX_VALUE;

    public RegistryBuilder(ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    public RegistryBuilder<T> sync(boolean sync) {
        this.sync = sync;
        return this;
    }

    public RegistryBuilder<T> defaultKey(Identifier key) {
        this.defaultKey = key;
        return this;
    }

    public RegistryBuilder<T> maxId(int maxId) {
        this.maxId = maxId;
        return this;
    }

    /** Makes the registry (not yet added to BuiltInRegistries.REGISTRY). */
    public Registry<T> create() {
        return new MappedRegistry<>(registryKey, defaultKey);
    }
}
