/*
 * Registers the drying rack block, its block item, its block entity type and its menu type through
 * deferred registries. bootstrap hooks the drying-recipe loader into data reloads. The block
 * entity type and item depend on DRYING_RACK, and the block entity constructor reads
 * DRYING_RACK_BE, so these holders are resolved lazily by the registries rather than at class
 * load.
 */
package com.sylenix.production;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.platform.registry.PlatformRegistries;

import java.util.function.Supplier;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Entry point for the Production content. Currently holds only the
 * Drying Rack and its recipe reload listener.
 */
public final class SylenixProduction {

    /**
     * Only static registrations live here.
     */
    private SylenixProduction() {}

    // ── Drying Rack ──────────────────────────────────────────────

    public static final DeferredBlock<DryingRackBlock> DRYING_RACK = PlatformRegistries.BLOCKS.registerBlock(
            "drying_rack",
            DryingRackBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion());

    /**
     * Registers the item under the same name as the block, using default item properties.
     */
    public static final DeferredItem<BlockItem> DRYING_RACK_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem(
            "drying_rack", DRYING_RACK, (Supplier<Item.Properties>) Item.Properties::new);

    /**
     * DRYING_RACK.get() runs inside the supplier, so it is only called once the block registry has
     * been filled.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DryingRackBlockEntity>> DRYING_RACK_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("drying_rack",
                    () -> new BlockEntityType<>(DryingRackBlockEntity::new,
                            DRYING_RACK.get()));

    public static final DeferredHolder<MenuType<?>, MenuType<DryingRackMenu>> DRYING_RACK_MENU =
            PlatformRegistries.MENU_TYPES.register("drying_rack",
                    () -> IMenuTypeExtension.create(DryingRackMenu::new));

    /**
     * Until this listener runs on a data reload, findMatch returns null for every item, so racks
     * accept nothing and never progress.
     */
    public static void bootstrap(IEventBus modEventBus) {
        PlatformEvents.registerDataReloadListener(
                com.sylenix.production.DryingRecipe.LISTENER_ID,
                com.sylenix.production.DryingRecipe.LOADER);
    }
}
