// Stand-in for NeoForge's NeoForgeRegistries, written from this project's calls.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * The loader's own registries. They are added to BuiltInRegistries.REGISTRY when this class (or
 * its Keys) is first used, so the launcher posts their RegisterEvents too.
 */
public final class NeoForgeRegistries {
    public static final Registry<FluidType> FLUID_TYPES = add(Keys.FLUID_TYPES);
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = add(Keys.ATTACHMENT_TYPES);
    public static final Registry<MapCodec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
            add(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);

    private NeoForgeRegistries() {
    }

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        @SuppressWarnings("unchecked")
        Registry<T> existing = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.identifier());
        return existing != null ? existing : BuiltInRegistries.addRegistry(new MappedRegistry<>(key));
    }

    /** Host method: makes sure the registries exist (the launcher may call it before posting). */
    public static void init() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = key("fluid_type");
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = key("attachment_types");
        public static final ResourceKey<Registry<MapCodec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                key("global_loot_modifier_serializers");

        static {
            NeoForgeRegistries.init();
        }

        private Keys() {
        }

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", name));
        }
    }
}
