// Stand-in for the host's net.minecraft.core.registries.BuiltInRegistries, written from this project's calls.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/**
 * The host's built-in registries. REGISTRY holds every registry in the order the launcher posts
 * RegisterEvent: BLOCK, FLUID, ITEM first, then the rest; registries made later (NeoForge's own,
 * DeferredRegister.makeRegistry) are added to it with addRegistry.
 */
public final class BuiltInRegistries {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>((ResourceKey) ResourceKey.createRegistryKey(Identifier.parse("minecraft:root")));

    /**
     * Only the registries this project uses exist here, and nothing freezes them, unlike the
     * game's BuiltInRegistries, which holds many more and freezes them all at the end of its
     * bootstrap.
     */
    public static final Registry<Block> BLOCK = add(Registries.BLOCK, "minecraft:air");
    public static final Registry<Fluid> FLUID = add(Registries.FLUID, "minecraft:empty");
    public static final Registry<Item> ITEM = add(Registries.ITEM, "minecraft:air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE, "minecraft:pig");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE, null);
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT, null);
    public static final Registry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE, null);
    public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT, null);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU, null);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = add(Registries.RECIPE_TYPE, null);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(Registries.RECIPE_SERIALIZER, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<Activity> ACTIVITY = add(Registries.ACTIVITY, null);
    public static final Registry<MapCodec<? extends GameTestInstance>> TEST_INSTANCE_TYPE =
            add(Registries.TEST_INSTANCE_TYPE, null);

    private BuiltInRegistries() {
    }

    private static <T> MappedRegistry<T> add(ResourceKey<Registry<T>> key, String defaultId) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultId == null ? null : Identifier.parse(defaultId));
        REGISTRY.register(key.identifier(), registry);
        return registry;
    }

    /** Host method: adds a registry made later (NeoForge's, or the mod's own) to REGISTRY. */
    public static <T> Registry<T> addRegistry(Registry<T> registry) {
        REGISTRY.register(registry.key().identifier(), registry);
        return registry;
    }
}
