/*
 * Registers the metallurgy content through the platform registries as static fields: four blocks
 * built with Block::new from their own properties suppliers, a plain block item for each, and a
 * run of simple items. Every registration runs when the class initialises, which calling bootstrap
 * triggers, and the fields then hold deferred references rather than the blocks and items
 * themselves. Block fields are declared above the block items that read them, because static
 * initialisers run top to bottom and a block item declared first would read a null block field.
 */
package com.sylenix.metallurgy;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.platform.registry.PlatformRegistries;

import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Metallurgy blocks and items: tin ores and storage blocks, crushed
 * ores, dusts, copper wires and bronze.
 */
public final class SylenixMetallurgy {

    /**
     * Private constructor, so no instance can be made outside this class; everything here is
     * static.
     */
    private SylenixMetallurgy() {}

    /**
     * Stone ore with hardness 3 and blast resistance 3; requiresCorrectToolForDrops means it drops
     * nothing when broken with the wrong tool. The properties are passed as a supplier rather than
     * a built value.
     */
    public static final DeferredBlock<Block> TIN_ORE = PlatformRegistries.BLOCKS.registerBlock(
            "tin_ore", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(3.0f, 3.0f)
                    .sound(SoundType.STONE));

    /**
     * Deepslate variant with the same blast resistance as TIN_ORE but hardness 4.5 instead of 3,
     * so it is slower to mine.
     */
    public static final DeferredBlock<Block> DEEPSLATE_TIN_ORE = PlatformRegistries.BLOCKS.registerBlock(
            "deepslate_tin_ore", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(4.5f, 3.0f)
                    .sound(SoundType.DEEPSLATE));

    /**
     * Storage block for raw tin, tougher than either ore at hardness 5 and resistance 6, but
     * keeping the stone sound and bass drum note.
     */
    public static final DeferredBlock<Block> RAW_TIN_BLOCK = PlatformRegistries.BLOCKS.registerBlock(
            "raw_tin_block", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_WHITE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(5.0f, 6.0f)
                    .sound(SoundType.STONE));

    /**
     * Same strength as RAW_TIN_BLOCK; it differs in its metal sound and its iron xylophone
     * instrument, which a note block placed on top of it plays.
     */
    public static final DeferredBlock<Block> TIN_BLOCK = PlatformRegistries.BLOCKS.registerBlock(
            "tin_block", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_WHITE)
                    .instrument(NoteBlockInstrument.IRON_XYLOPHONE)
                    .requiresCorrectToolForDrops()
                    .strength(5.0f, 6.0f)
                    .sound(SoundType.METAL));

    /**
     * Block item for TIN_ORE, under the same id as the block. The cast pins the method reference
     * to a Supplier of Item.Properties for registerSimpleBlockItem.
     */
    public static final DeferredItem<BlockItem> TIN_ORE_ITEM = PlatformRegistries.ITEMS
            .registerSimpleBlockItem("tin_ore", TIN_ORE, (Supplier<Item.Properties>) Item.Properties::new);

    /**
     * Reads DEEPSLATE_TIN_ORE, which is already set because it is declared above.
     */
    public static final DeferredItem<BlockItem> DEEPSLATE_TIN_ORE_ITEM = PlatformRegistries.ITEMS
            .registerSimpleBlockItem("deepslate_tin_ore", DEEPSLATE_TIN_ORE, (Supplier<Item.Properties>) Item.Properties::new);

    /**
     * Block item for the raw tin storage block, built the same way as the ore items.
     */
    public static final DeferredItem<BlockItem> RAW_TIN_BLOCK_ITEM = PlatformRegistries.ITEMS
            .registerSimpleBlockItem("raw_tin_block", RAW_TIN_BLOCK, (Supplier<Item.Properties>) Item.Properties::new);

    /**
     * Last block item; any new block needs its block field declared before a line like this one.
     */
    public static final DeferredItem<BlockItem> TIN_BLOCK_ITEM = PlatformRegistries.ITEMS
            .registerSimpleBlockItem("tin_block", TIN_BLOCK, (Supplier<Item.Properties>) Item.Properties::new);

    /**
     * Every item here passes 0 as the second SylenixItem argument; registerItem supplies the
     * props.
     */
    public static final DeferredItem<SylenixItem> RAW_TIN = PlatformRegistries.ITEMS
            .registerItem("raw_tin", props -> new SylenixItem(props, 0));

    /**
     * Built the same way as RAW_TIN: registerItem hands in the properties and the lambda wraps
     * them in a SylenixItem.
     */
    public static final DeferredItem<SylenixItem> TIN_INGOT = PlatformRegistries.ITEMS
            .registerItem("tin_ingot", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> TIN_NUGGET = PlatformRegistries.ITEMS
            .registerItem("tin_nugget", props -> new SylenixItem(props, 0));

    /**
     * The crushed ore items for copper, iron, tin, zinc, nickel, silver and gold start here; each
     * registry id repeats its field name in lowercase, so CRUSHED_COPPER_ORE is
     * crushed_copper_ore.
     */
    public static final DeferredItem<SylenixItem> CRUSHED_COPPER_ORE = PlatformRegistries.ITEMS
            .registerItem("crushed_copper_ore", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> CRUSHED_IRON_ORE = PlatformRegistries.ITEMS
            .registerItem("crushed_iron_ore", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> CRUSHED_TIN_ORE = PlatformRegistries.ITEMS
            .registerItem("crushed_tin_ore", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> CRUSHED_ZINC_ORE = PlatformRegistries.ITEMS
            .registerItem("crushed_zinc_ore", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> CRUSHED_NICKEL_ORE = PlatformRegistries.ITEMS
            .registerItem("crushed_nickel_ore", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> CRUSHED_SILVER_ORE = PlatformRegistries.ITEMS
            .registerItem("crushed_silver_ore", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> CRUSHED_GOLD_ORE = PlatformRegistries.ITEMS
            .registerItem("crushed_gold_ore", props -> new SylenixItem(props, 0));

    /**
     * The dust items start here, one registry entry per material; nothing in this class links a
     * dust to its ore, crushed ore or ingot.
     */
    public static final DeferredItem<SylenixItem> COAL_DUST = PlatformRegistries.ITEMS
            .registerItem("coal_dust", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> SULFUR_DUST = PlatformRegistries.ITEMS
            .registerItem("sulfur_dust", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> COPPER_DUST = PlatformRegistries.ITEMS
            .registerItem("copper_dust", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> IRON_DUST = PlatformRegistries.ITEMS
            .registerItem("iron_dust", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> TIN_DUST = PlatformRegistries.ITEMS
            .registerItem("tin_dust", props -> new SylenixItem(props, 0));

    /**
     * The three wire items share the same plain SylenixItem construction, and nothing here ties
     * the bare, uncured and insulated forms together.
     */
    public static final DeferredItem<SylenixItem> BARE_COPPER_WIRE = PlatformRegistries.ITEMS
            .registerItem("bare_copper_wire", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> UNCURED_INSULATED_WIRE = PlatformRegistries.ITEMS
            .registerItem("uncured_insulated_wire", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> INSULATED_COPPER_WIRE = PlatformRegistries.ITEMS
            .registerItem("insulated_copper_wire", props -> new SylenixItem(props, 0));

    /**
     * Bronze ingot and bronze dust are plain items too; no alloy recipe or tin link is set up in
     * this class.
     */
    public static final DeferredItem<SylenixItem> BRONZE_INGOT = PlatformRegistries.ITEMS
            .registerItem("bronze_ingot", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> BRONZE_DUST = PlatformRegistries.ITEMS
            .registerItem("bronze_dust", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> ZINC_DUST = PlatformRegistries.ITEMS
            .registerItem("zinc_dust", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> NICKEL_DUST = PlatformRegistries.ITEMS
            .registerItem("nickel_dust", props -> new SylenixItem(props, 0));

    public static final DeferredItem<SylenixItem> SILVER_DUST = PlatformRegistries.ITEMS
            .registerItem("silver_dust", props -> new SylenixItem(props, 0));

    /**
     * To add an item, add a field like this one: bootstrap needs no change, since initialising the
     * class runs every field initialiser.
     */
    public static final DeferredItem<SylenixItem> GOLD_DUST = PlatformRegistries.ITEMS
            .registerItem("gold_dust", props -> new SylenixItem(props, 0));

    /** Forces this class to load so registry deferreds run. */
    public static void bootstrap(IEventBus modEventBus) {
        // Static initialisers above register all DeferredHolders; the
        // class-load side effect is what matters.
    }
}
