// Stand-in for the host's net.minecraft.world.level.biome.Biomes, written from this project's calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Biome keys; the in-memory world is all plains. */
public final class Biomes {
    private Biomes() {}

    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> JUNGLE = key("jungle");
    public static final ResourceKey<Biome> SWAMP = key("swamp");
    public static final ResourceKey<Biome> OCEAN = key("ocean");

    private static final Holder<Biome> PLAINS_HOLDER = Holder.Reference.of(PLAINS, new Biome(0.8f, true));

    private static ResourceKey<Biome> key(String path) {
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(path));
    }

    /** The registered holder for the key when the registries have it, else the host's plains holder. */
    public static Holder<Biome> holderIn(RegistryAccess access, ResourceKey<Biome> key) {
        if (access != null) {
            var lookup = access.<Biome>lookup(Registries.BIOME);
            if (lookup.isPresent()) {
                var found = lookup.get().get(key.identifier());
                if (found.isPresent()) return found.get();
            }
        }
        return PLAINS_HOLDER;
    }
}
