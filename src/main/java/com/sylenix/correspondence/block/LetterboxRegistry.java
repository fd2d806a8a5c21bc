/*
 * Registers the letterbox block, its block item, its block entity type and its menu type, each
 * under the name "letterbox", through the shared deferred registers. The entries are created in
 * static field initializers, so they are queued as soon as the class loads. touch() is empty;
 * calling it just forces that class initialization.
 */
package com.sylenix.correspondence.block;

import com.sylenix.platform.registry.PlatformRegistries;

import java.util.function.Supplier;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Block, item, block entity, and menu registration for the Letterbox.
 *
 * <p>Menu uses NeoForge's {@code IMenuTypeExtension.create(LetterboxMenu::new)},
 * which requires an {@code IContainerFactory<LetterboxMenu>} constructor accepting
 * {@code (int, Inventory, RegistryFriendlyByteBuf)} — wired via the menu's
 * {@code RegistryFriendlyByteBuf}-accepting secondary constructor.
 */
public final class LetterboxRegistry {

    private LetterboxRegistry() {}

    /**
     * A wooden block with strength 2. noOcclusion stops it from hiding the faces of neighbouring
     * blocks.
     */
    public static final DeferredBlock<LetterboxBlock> LETTERBOX =
            PlatformRegistries.BLOCKS.registerBlock("letterbox", LetterboxBlock::new, () ->
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.0f)
                            .sound(SoundType.WOOD)
                            .noOcclusion());

    public static final DeferredItem<BlockItem> LETTERBOX_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("letterbox", LETTERBOX,
                    (Supplier<Item.Properties>) Item.Properties::new);

    /**
     * The block entity type is valid only on the letterbox block. LETTERBOX.get() runs inside the
     * supplier, after the block has been registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LetterboxBlockEntity>> LETTERBOX_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register(
                    "letterbox",
                    () -> new BlockEntityType<>(LetterboxBlockEntity::new, LETTERBOX.get()));

    public static final DeferredHolder<MenuType<?>, MenuType<LetterboxMenu>> LETTERBOX_MENU =
            PlatformRegistries.MENU_TYPES.register(
                    "letterbox",
                    () -> IMenuTypeExtension.<LetterboxMenu>create(LetterboxMenu::new));

    /**
     * Calling this loads the class, which runs the static registrations above before the registers
     * fire.
     */
    public static void touch() {}
}
