/*
 * Holds the static registration handles for rubber tree content: a configured-feature key and the
 * grower that saplings use, six blocks with matching block items, two block entity types and three
 * plain items. Entries are deferred, so each supplier runs when its registry fires. The block
 * entity suppliers call get() on their blocks, so they rely on block registration happening first.
 * bootstrap separately wires the first-login onboarding hook and its popup payload.
 */
package com.sylenix.tree;

import com.sylenix.core.item.SylenixItem;
import com.sylenix.platform.registry.PlatformRegistries;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Rubber tree content: the world-gen key and sapling grower, the blocks,
 * their block items, block entities and the resin/rubber items.
 */
public final class SylenixTree {

    /**
     * Only static members; the class is never instantiated.
     */
    private SylenixTree() {}

    // ==================================================================
    // WORLD-GEN
    // ==================================================================

    /** Configured feature key: rubber tree. */
    public static final ResourceKey<ConfiguredFeature<?, ?>> RUBBER_TREE_CF = ResourceKey.create(
            Registries.CONFIGURED_FEATURE, Identifier.fromNamespaceAndPath("sylenix", "rubber_tree"));

    /** Sapling grower — references the rubber tree configured feature. */
    public static final TreeGrower RUBBER_TREE_GROWER = new TreeGrower(
            "sylenix:rubber",
            Optional.empty(),
            Optional.of(RUBBER_TREE_CF),
            Optional.empty()
    );

    // ==================================================================
    // BLOCKS
    // ==================================================================

    public static final DeferredBlock<RubberLogBlock> RUBBER_LOG = PlatformRegistries.BLOCKS.registerBlock(
            "rubber_log", RubberLogBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(state -> state.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y
                            ? MapColor.TERRACOTTA_ORANGE : MapColor.WOOD)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava());

    /**
     * A plain pillar with a fixed orange map colour. Unlike RUBBER_LOG, no block entity type lists
     * it, and ResinCollectorBlockEntity skips it because it is not a RubberLogBlock.
     */
    public static final DeferredBlock<RotatedPillarBlock> STRIPPED_RUBBER_LOG = PlatformRegistries.BLOCKS.registerBlock(
            "stripped_rubber_log", RotatedPillarBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_ORANGE)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava());

    /**
     * strength(2.0f, 3.0f) gives hardness 2 and blast resistance 3; the single-argument calls
     * elsewhere set both to the same value.
     */
    public static final DeferredBlock<Block> RUBBER_PLANKS = PlatformRegistries.BLOCKS.registerBlock(
            "rubber_planks", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_ORANGE)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.0f, 3.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava());

    /**
     * randomTicks lets RubberLeavesBlock receive random ticks. The three false predicates stop mob
     * spawning, suffocation and view blocking, and DESTROY breaks the leaves when a piston pushes
     * them.
     */
    public static final DeferredBlock<RubberLeavesBlock> RUBBER_LEAVES = PlatformRegistries.BLOCKS.registerBlock(
            "rubber_leaves", RubberLeavesBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .strength(0.2f)
                    .randomTicks()
                    .sound(SoundType.GRASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, entityType) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .isViewBlocking((s, l, p) -> false)
                    .ignitedByLava()
                    .pushReaction(PushReaction.DESTROY));

    /**
     * noOcclusion because the shape is much smaller than a full cube, so the faces of neighbouring
     * blocks behind it must still render. Its 0.8 strength makes it quicker to break than the 2.0
     * logs.
     */
    public static final DeferredBlock<ResinCollectorBlock> RESIN_COLLECTOR = PlatformRegistries.BLOCKS.registerBlock(
            "resin_collector", ResinCollectorBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(0.8f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava());

    /**
     * The lambda reads RUBBER_TREE_GROWER, whose only feature is RUBBER_TREE_CF in the normal-tree
     * slot, so there is no mega or flowering variant. noCollision and instabreak let players walk
     * through it and break it in one hit.
     */
    public static final DeferredBlock<SaplingBlock> RUBBER_SAPLING = PlatformRegistries.BLOCKS.registerBlock(
            "rubber_sapling",
            props -> new SaplingBlock(RUBBER_TREE_GROWER, props),
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .noCollision()
                    .randomTicks()
                    .instabreak()
                    .sound(SoundType.GRASS)
                    .pushReaction(PushReaction.DESTROY));

    // ==================================================================
    // ITEMS (block items)
    // ==================================================================

    public static final DeferredItem<BlockItem> RUBBER_LOG_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem(
            "rubber_log", RUBBER_LOG, Item.Properties::new);
    /**
     * Each block item reuses its block's registry name and default Item.Properties, so placing it
     * sets that block.
     */
    public static final DeferredItem<BlockItem> STRIPPED_RUBBER_LOG_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem(
            "stripped_rubber_log", STRIPPED_RUBBER_LOG, Item.Properties::new);
    /**
     * Hardness and resistance come from the planks block, not from these default item properties.
     */
    public static final DeferredItem<BlockItem> RUBBER_PLANKS_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem(
            "rubber_planks", RUBBER_PLANKS, Item.Properties::new);
    /**
     * Once placed, the block's DESTROY push reaction applies.
     */
    public static final DeferredItem<BlockItem> RUBBER_LEAVES_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem(
            "rubber_leaves", RUBBER_LEAVES, Item.Properties::new);
    /**
     * Placing this item puts down a sapling that grows through RUBBER_TREE_GROWER.
     */
    public static final DeferredItem<BlockItem> RUBBER_SAPLING_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem(
            "rubber_sapling", RUBBER_SAPLING, Item.Properties::new);
    /**
     * Placing this item creates the block, whose newBlockEntity supplies the RESIN_COLLECTOR_BE
     * instance.
     */
    public static final DeferredItem<BlockItem> RESIN_COLLECTOR_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem(
            "resin_collector", RESIN_COLLECTOR, Item.Properties::new);

    // ==================================================================
    // BLOCK ENTITIES
    // ==================================================================

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ResinCollectorBlockEntity>>
            RESIN_COLLECTOR_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("resin_collector",
                    () -> new BlockEntityType<>(
                            ResinCollectorBlockEntity::new,
                            Set.of(RESIN_COLLECTOR.get())));

    /**
     * Valid only on RUBBER_LOG, whose holder is resolved inside the supplier. The collector finds
     * these entities with an instanceof check on neighbouring logs and calls tryDrip on them.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RubberLogBlockEntity>>
            RUBBER_LOG_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("rubber_log",
                    () -> new BlockEntityType<>(
                            RubberLogBlockEntity::new,
                            Set.of(RUBBER_LOG.get())));

    // ==================================================================
    // ITEMS (general)
    // ==================================================================

    public static final DeferredItem<SylenixItem> STICKY_RESIN = PlatformRegistries.ITEMS.registerItem(
            "sticky_resin", props -> new SylenixItem(props, 0));

    /**
     * Built exactly like STICKY_RESIN; only the registry name differs.
     */
    public static final DeferredItem<SylenixItem> RUBBER = PlatformRegistries.ITEMS.registerItem(
            "rubber", props -> new SylenixItem(props, 0));

    /**
     * Same construction again, registered under rubber_sheet.
     */
    public static final DeferredItem<SylenixItem> RUBBER_SHEET = PlatformRegistries.ITEMS.registerItem(
            "rubber_sheet", props -> new SylenixItem(props, 0));

    // ==================================================================
    // BOOTSTRAP
    // ==================================================================

    /**
     * Registers the first-login onboarding hook and the onboarding payload
     * handlers on the mod event bus.
     */
    public static void bootstrap(IEventBus modEventBus) {
        // Listens on the platform login event, so it needs no bus argument.
        OnboardingHook.register();
        // Needs the mod bus because payload registration fires there, so bootstrap must be called
        // during mod construction, before that event.
        OnboardingSync.register(modEventBus);
    }
}
