/*
 * Registers the test multiblock's block, its block item and its block-entity type, all under the
 * id multiblock_test, through the shared deferred registers. The block-entity supplier calls
 * MULTIBLOCK_TEST_BLOCK.get(), so the block must already be registered when that supplier runs.
 */
package com.sylenix.multiblock.test;

import com.sylenix.platform.registry.PlatformRegistries;

import java.util.Set;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Test registry entries for the multiblock substrate. The single test block
 * accepts a right-click and prints assembly state to chat.
 */
public final class SylenixMultiblockTest {

    /**
     * Holds only static registry entries and is never instantiated.
     */
    private SylenixMultiblockTest() {}

    /**
     * Hardness is 2.0 and blast resistance is 6.0; without the correct tool, the block drops
     * nothing.
     */
    public static final DeferredBlock<MultiblockTestBlock> MULTIBLOCK_TEST_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("multiblock_test",
                    MultiblockTestBlock::new,
                    () -> BlockBehaviour.Properties.of().strength(2.0f, 6.0f).requiresCorrectToolForDrops());

    /**
     * The item reuses the block's id and gets default item properties.
     */
    public static final DeferredItem<BlockItem> MULTIBLOCK_TEST_ITEM = PlatformRegistries.ITEMS
            .registerSimpleBlockItem("multiblock_test", MULTIBLOCK_TEST_BLOCK, Item.Properties::new);

    /**
     * The only valid block for this type is the test block; the test block entity's constructor
     * reads this holder.
     */
    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<MultiblockTestBlockEntity>> MULTIBLOCK_TEST_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("multiblock_test",
                    () -> new BlockEntityType<>(MultiblockTestBlockEntity::new,
                            Set.<Block>of(MULTIBLOCK_TEST_BLOCK.get())));

    /** Force-class-load hook. */
    public static void touch() {}
}
