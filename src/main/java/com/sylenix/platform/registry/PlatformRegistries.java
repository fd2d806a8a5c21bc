/*
 * Creates one DeferredRegister per registry the mod adds entries to, all under the sylenix
 * namespace, and attaches every one of them to the mod event bus through register. Entries added
 * to these shared registers are registered only once their register has been attached. The gas
 * register from Gases is attached by the same call, so one call to register covers the platform's
 * registers and the gas registry together.
 */
package com.sylenix.platform.registry;

import com.sylenix.gas.Gases;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Centralized registry fa\u00e7ade holding the shared {@link DeferredRegister}
 * instances and attaching them, together with the gas register, to the mod
 * event bus.
 */
public final class PlatformRegistries {

    /**
     * Holder for static register fields only; never instantiated.
     */
    private PlatformRegistries() {}

    /**
     * Every register here uses the sylenix namespace, so entries are named sylenix:<name>.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("sylenix");

    /**
     * The Blocks and Items variants are specialised registers with block and item helpers, unlike
     * the generic create used for the other registries below.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("sylenix");

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "sylenix");

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "sylenix");

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "sylenix");

    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "sylenix");

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "sylenix");

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "sylenix");

    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENT_TYPES =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "sylenix");

    /**
     * Fluid types live in a NeoForge registry, so this register uses a NeoForge registry key,
     * while FLUIDS below uses the vanilla fluid registry.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "sylenix");

    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "sylenix");

    /**
     * Attachment types are also a NeoForge registry, hence NeoForgeRegistries.Keys rather than the
     * vanilla Registries keys.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "sylenix");

    public static final DeferredRegister<Activity> ACTIVITIES =
            DeferredRegister.create(Registries.ACTIVITY, "sylenix");

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "sylenix");

    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "sylenix");

    /**
     * Call this with the mod event bus while the mod is being constructed. Each register listens
     * for its registry's registration event and adds its entries then, so a register left out of
     * this method never registers its entries.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        RECIPE_TYPES.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        DATA_COMPONENT_TYPES.register(modEventBus);
        FLUID_TYPES.register(modEventBus);
        FLUIDS.register(modEventBus);
        ATTACHMENT_TYPES.register(modEventBus);
        ACTIVITIES.register(modEventBus);
        PARTICLE_TYPES.register(modEventBus);
        MOB_EFFECTS.register(modEventBus);
        // The gas register is declared in the gas module but attached here, so that this single
        // call covers it as well.
        Gases.GASES.register(modEventBus);
    }
}
