// Stand-in for the host's net.minecraft.commands.CommandBuildContext, written from this project's calls.
package net.minecraft.commands;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;

/** The registries that command arguments may look things up in (the server's registry access). */
public class CommandBuildContext implements HolderLookup.Provider {
    private final HolderLookup.Provider registries;

    protected CommandBuildContext(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    /** Host factory: a context over the given registries. */
    public static CommandBuildContext simple(HolderLookup.Provider registries) {
        return new CommandBuildContext(registries);
    }

    /** Host factory: a context over the built-in registries. */
    public static CommandBuildContext builtIn() {
        return new CommandBuildContext(RegistryAccess.BUILT_IN);
    }

    @Override
    public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(
            ResourceKey<? extends Registry<? extends T>> registryKey) {
        return registries.lookup(registryKey);
    }
}
