/*
 * Registers the first machine tier's blocks, block items, plain items, block entity types and menu
 * types as static constants on the PlatformRegistries deferred registers. Each supplier and each
 * lambda that calls get() runs later, when its registry fires, not when this class initializes.
 * bootstrap is the only public method. It adds the capability listener to the mod event bus, hands
 * each recipe class's loader to the data reload hook, and maps multiblock IDs to their controller
 * blocks. The capability listener then decides, for each block entity type and each queried face,
 * which rotational node, item handler, fluid handler or fluid node a neighbour receives; null
 * means nothing is offered on that face.
 */
package com.sylenix.tier.t1_mechanical;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.platform.registry.PlatformRegistries;
import com.sylenix.tier.t1_mechanical.block.ArchimedesScrewBlock;
import com.sylenix.tier.t1_mechanical.block.ArchimedesScrewBlockEntity;
import com.sylenix.tier.t1_mechanical.block.BellowsBlock;
import com.sylenix.tier.t1_mechanical.block.BellowsBlockEntity;
import com.sylenix.tier.t1_mechanical.block.BevelGearBlock;
import com.sylenix.tier.t1_mechanical.block.BevelGearBlockEntity;
import com.sylenix.tier.t1_mechanical.block.BloomeryChimneyBlock;
import com.sylenix.tier.t1_mechanical.block.BloomeryControllerBlock;
import com.sylenix.tier.t1_mechanical.block.BloomeryControllerBlockEntity;
import com.sylenix.tier.t1_mechanical.block.BrakeBlock;
import com.sylenix.tier.t1_mechanical.block.BrakeBlockEntity;
import com.sylenix.tier.t1_mechanical.block.CementationFurnaceCapBlock;
import com.sylenix.tier.t1_mechanical.block.CementationFurnaceControllerBlock;
import com.sylenix.tier.t1_mechanical.block.CementationFurnaceControllerBlockEntity;
import com.sylenix.tier.t1_mechanical.block.CementationRearChamberBlock;
import com.sylenix.tier.t1_mechanical.block.CementationSideChamberBlock;
import com.sylenix.tier.t1_mechanical.block.CisternBlock;
import com.sylenix.tier.t1_mechanical.block.CisternBlockEntity;
import com.sylenix.tier.t1_mechanical.block.ClutchBlock;
import com.sylenix.tier.t1_mechanical.block.ClutchBlockEntity;
import com.sylenix.tier.t1_mechanical.block.CokeKilnControllerBlock;
import com.sylenix.tier.t1_mechanical.block.CokeKilnControllerBlockEntity;
import com.sylenix.tier.t1_mechanical.block.CokeKilnManifoldBlock;
import com.sylenix.tier.t1_mechanical.block.CokeKilnManifoldBlockEntity;
import com.sylenix.tier.t1_mechanical.block.CokeKilnVentBlock;
import com.sylenix.tier.t1_mechanical.block.EdgeRunnerBedBlock;
import com.sylenix.tier.t1_mechanical.block.EdgeRunnerBedBlockEntity;
import com.sylenix.tier.t1_mechanical.block.EdgeRunnerWheelBlock;
import com.sylenix.tier.t1_mechanical.block.GearboxBlock;
import com.sylenix.tier.t1_mechanical.block.GearboxBlockEntity;
import com.sylenix.tier.t1_mechanical.block.HandCrankBlock;
import com.sylenix.tier.t1_mechanical.block.HandCrankBlockEntity;
import com.sylenix.tier.t1_mechanical.block.KilnBrickBlock;
import com.sylenix.tier.t1_mechanical.block.MillstoneBlock;
import com.sylenix.tier.t1_mechanical.block.MillstoneBlockEntity;
import com.sylenix.tier.t1_mechanical.block.SawMillBlock;
import com.sylenix.tier.t1_mechanical.block.SawMillBlockEntity;
import com.sylenix.tier.t1_mechanical.block.ShaftBlock;
import com.sylenix.tier.t1_mechanical.block.ShaftBlockEntity;
import com.sylenix.tier.t1_mechanical.block.SpeedControllerBlock;
import com.sylenix.tier.t1_mechanical.block.SpeedControllerBlockEntity;
import com.sylenix.tier.t1_mechanical.block.TripHammerAnvilBlock;
import com.sylenix.tier.t1_mechanical.block.TripHammerAnvilBlockEntity;
import com.sylenix.tier.t1_mechanical.block.TripHammerCamShaftBlock;
import com.sylenix.tier.t1_mechanical.block.TripHammerCamShaftBlockEntity;
import com.sylenix.tier.t1_mechanical.block.TripHammerPivotBeamBlock;
import com.sylenix.tier.t1_mechanical.block.WaterWheelBlock;
import com.sylenix.tier.t1_mechanical.block.WaterWheelBlockEntity;
import com.sylenix.tier.t1_mechanical.block.WaterWheelSize;
import com.sylenix.tier.t1_mechanical.block.WindmillBlock;
import com.sylenix.tier.t1_mechanical.block.WindmillBlockEntity;
import com.sylenix.tier.t1_mechanical.block.WindmillMastBlock;
import com.sylenix.tier.t1_mechanical.block.WindmillMastBlockEntity;
import com.sylenix.tier.t1_mechanical.block.WindmillSize;
import com.sylenix.tier.t1_mechanical.item.MachineBlockItem;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Tier 1 public entry point. Registers the tier's blocks, items, block entities, menu types,
 * recipe loaders, multiblock controllers and capabilities.
 */
public final class Tier1Mechanical {

    /**
     * The class holds only static constants and static methods, so the private constructor stops
     * anyone from creating an instance.
     */
    private Tier1Mechanical() {}

    // ────────── Shaft ──────────

    public static final DeferredBlock<ShaftBlock> SHAFT = PlatformRegistries.BLOCKS.registerBlock(
            "shaft",
            ShaftBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion());

    /**
     * registerSimpleBlockItem builds a plain BlockItem for SHAFT under the same name "shaft". The
     * block and its item can share a name because they live in separate registries. Machines that
     * need a MachineBlockItem are registered through registerItem instead, as the millstone is
     * below.
     */
    public static final DeferredItem<BlockItem> SHAFT_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem(
            "shaft", SHAFT, Item.Properties::new);

    /**
     * The supplier runs only when the block entity type registry fires, after blocks are
     * registered, so SHAFT.get() is safe inside it. Calling get() directly in the field
     * initializer would run before the block exists. The type lists only the shaft block as valid.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShaftBlockEntity>> SHAFT_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("shaft",
                    () -> new BlockEntityType<>(ShaftBlockEntity::new, SHAFT.get()));

    // ────────── Hand Crank ──────────

    public static final DeferredBlock<HandCrankBlock> HAND_CRANK = PlatformRegistries.BLOCKS.registerBlock(
            "hand_crank",
            HandCrankBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1.5f)
                    .sound(SoundType.WOOD)
                    .noOcclusion());

    /**
     * Plain block item for the crank. Its block uses strength 1.5, between the shaft's 1.0 and the
     * gear blocks' 2.0.
     */
    public static final DeferredItem<BlockItem> HAND_CRANK_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem(
            "hand_crank", HAND_CRANK, Item.Properties::new);

    /**
     * Bound only to HAND_CRANK. The capability listener below exposes this entity as a rotational
     * node on every face and for a sideless query.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HandCrankBlockEntity>> HAND_CRANK_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("hand_crank",
                    () -> new BlockEntityType<>(HandCrankBlockEntity::new, HAND_CRANK.get()));

    // ────────── Millstone ──────────

    public static final DeferredBlock<MillstoneBlock> MILLSTONE = PlatformRegistries.BLOCKS.registerBlock(
            "millstone",
            MillstoneBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.5f)
                    .sound(SoundType.STONE)
                    .noOcclusion());

    /**
     * Registered with registerItem rather than registerSimpleBlockItem so the item can be a
     * MachineBlockItem carrying three identifiers: an inventory model, a texture path under
     * textures/, and the block model. MILLSTONE.get() sits inside the factory, which runs at item
     * registration after blocks are in place. Item.Properties::useBlockDescriptionPrefix makes the
     * item use the block's description key for its name.
     */
    public static final DeferredItem<MachineBlockItem> MILLSTONE_ITEM =
            PlatformRegistries.ITEMS.registerItem("millstone", props -> new MachineBlockItem(
                    MILLSTONE.get(), props,
                    Identifier.fromNamespaceAndPath("sylenix", "block/millstone_inventory"),
                    Identifier.fromNamespaceAndPath("sylenix", "textures/block/millstone_inventory.png"),
                    Identifier.fromNamespaceAndPath("sylenix", "block/millstone")),
                    Item.Properties::useBlockDescriptionPrefix);

    /**
     * The listener registers the millstone type twice: once as a rotational node on every face,
     * and once as an item handler whose slots depend on the queried face.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MillstoneBlockEntity>>
            MILLSTONE_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("millstone",
                    () -> new BlockEntityType<>(MillstoneBlockEntity::new, MILLSTONE.get()));

    // ────────── Bevel Gear ──────────

    public static final DeferredBlock<BevelGearBlock> BEVEL_GEAR = PlatformRegistries.BLOCKS.registerBlock(
            "bevel_gear",
            BevelGearBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion());

    /**
     * Plain block item for the bevel gear. The block uses METAL colour and sound where the shaft
     * uses WOOD, and it sets noOcclusion like the shaft.
     */
    public static final DeferredItem<BlockItem> BEVEL_GEAR_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem(
            "bevel_gear", BEVEL_GEAR, Item.Properties::new);

    /**
     * The bevel gear's rotational capability is gated per face through exposesOn. Unlike the
     * shaft, a neighbour may find no node on some faces.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BevelGearBlockEntity>> BEVEL_GEAR_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("bevel_gear",
                    () -> new BlockEntityType<>(BevelGearBlockEntity::new, BEVEL_GEAR.get()));

    // ────────── Gearbox ──────────

    public static final DeferredBlock<GearboxBlock> GEARBOX = PlatformRegistries.BLOCKS.registerBlock(
            "gearbox",
            GearboxBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f)
                    .sound(SoundType.METAL));

    /**
     * Plain block item. The gearbox block above omits noOcclusion, so it is treated as a full,
     * occluding cube, unlike the shaft and the bevel gear.
     */
    public static final DeferredItem<BlockItem> GEARBOX_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem(
            "gearbox", GEARBOX, Item.Properties::new);

    /**
     * The gearbox entity supplies separate input and output nodes, and the listener picks one or
     * the other from the face being queried. It also has a menu type of the same name, registered
     * below.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GearboxBlockEntity>> GEARBOX_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("gearbox",
                    () -> new BlockEntityType<>(GearboxBlockEntity::new, GEARBOX.get()));

    // ────────── Water Wheels (3 sizes) ──────────

    public static final DeferredBlock<WaterWheelBlock> SMALL_WATER_WHEEL =
            PlatformRegistries.BLOCKS.registerBlock("small_water_wheel",
                    p -> new WaterWheelBlock(p, WaterWheelSize.SMALL),
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f)
                            .sound(SoundType.WOOD).noOcclusion());
    /**
     * The three wheel sizes share WaterWheelBlock. They differ only in the WaterWheelSize given to
     * the constructor and in strength, which rises by 0.5 per size: 2.0, 2.5, then 3.0.
     */
    public static final DeferredBlock<WaterWheelBlock> MEDIUM_WATER_WHEEL =
            PlatformRegistries.BLOCKS.registerBlock("medium_water_wheel",
                    p -> new WaterWheelBlock(p, WaterWheelSize.MEDIUM),
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5f)
                            .sound(SoundType.WOOD).noOcclusion());
    /**
     * strength(3.0f) sets both destroy time and explosion resistance to 3.0, because the
     * one-argument form uses the same value for each.
     */
    public static final DeferredBlock<WaterWheelBlock> LARGE_WATER_WHEEL =
            PlatformRegistries.BLOCKS.registerBlock("large_water_wheel",
                    p -> new WaterWheelBlock(p, WaterWheelSize.LARGE),
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(3.0f)
                            .sound(SoundType.WOOD).noOcclusion());

    /**
     * Each size gets its own inventory model and texture path. All three pass the same block
     * model, block/water_wheel, as the last identifier, so changing that model changes every size
     * at once.
     */
    public static final DeferredItem<MachineBlockItem> SMALL_WATER_WHEEL_ITEM =
            PlatformRegistries.ITEMS.registerItem("small_water_wheel", props -> new MachineBlockItem(
                    SMALL_WATER_WHEEL.get(), props,
                    Identifier.fromNamespaceAndPath("sylenix", "block/small_water_wheel"),
                    Identifier.fromNamespaceAndPath("sylenix", "textures/block/small_water_wheel.png"),
                    Identifier.fromNamespaceAndPath("sylenix", "block/water_wheel")),
                    Item.Properties::useBlockDescriptionPrefix);
    /**
     * Same pattern as the small wheel. Only the registry name, the block and the first two
     * identifiers change.
     */
    public static final DeferredItem<MachineBlockItem> MEDIUM_WATER_WHEEL_ITEM =
            PlatformRegistries.ITEMS.registerItem("medium_water_wheel", props -> new MachineBlockItem(
                    MEDIUM_WATER_WHEEL.get(), props,
                    Identifier.fromNamespaceAndPath("sylenix", "block/medium_water_wheel"),
                    Identifier.fromNamespaceAndPath("sylenix", "textures/block/medium_water_wheel.png"),
                    Identifier.fromNamespaceAndPath("sylenix", "block/water_wheel")),
                    Item.Properties::useBlockDescriptionPrefix);
    /**
     * The item carries no size of its own. Everything size-specific comes from LARGE_WATER_WHEEL,
     * which is read when the item is built.
     */
    public static final DeferredItem<MachineBlockItem> LARGE_WATER_WHEEL_ITEM =
            PlatformRegistries.ITEMS.registerItem("large_water_wheel", props -> new MachineBlockItem(
                    LARGE_WATER_WHEEL.get(), props,
                    Identifier.fromNamespaceAndPath("sylenix", "block/large_water_wheel"),
                    Identifier.fromNamespaceAndPath("sylenix", "textures/block/large_water_wheel.png"),
                    Identifier.fromNamespaceAndPath("sylenix", "block/water_wheel")),
                    Item.Properties::useBlockDescriptionPrefix);

    /**
     * One block entity type serves all three wheel blocks. The Set lists every block on which
     * WaterWheelBlockEntity may exist, so a single capability registration below covers every
     * size. A new wheel size needs its block added to this Set as well as its own block and item.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WaterWheelBlockEntity>>
            WATER_WHEEL_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("water_wheel",
                    () -> new BlockEntityType<>(WaterWheelBlockEntity::new,
                            Set.of(SMALL_WATER_WHEEL.get(), MEDIUM_WATER_WHEEL.get(), LARGE_WATER_WHEEL.get())));

    // ────────── Windmills (3 sizes) ──────────

    public static final DeferredBlock<WindmillMastBlock> WINDMILL_MAST =
            PlatformRegistries.BLOCKS.registerBlock("windmill_mast",
                    WindmillMastBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD));

    /**
     * Plain block item for the mast. The mast block omits noOcclusion, unlike the windmill blocks
     * below, so it occludes as a full cube.
     */
    public static final DeferredItem<BlockItem> WINDMILL_MAST_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("windmill_mast", WINDMILL_MAST, Item.Properties::new);

    /**
     * The mast exposes its node only upward, downward and for sideless queries, so a horizontal
     * neighbour finds nothing on it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WindmillMastBlockEntity>>
            WINDMILL_MAST_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("windmill_mast",
                    () -> new BlockEntityType<>(WindmillMastBlockEntity::new, WINDMILL_MAST.get()));

    /**
     * Windmill sizes mirror the water wheels: one block class, a WindmillSize argument, and
     * strengths of 2.0, 2.5 and 3.0.
     */
    public static final DeferredBlock<WindmillBlock> SMALL_WINDMILL =
            PlatformRegistries.BLOCKS.registerBlock("small_windmill",
                    p -> new WindmillBlock(p, WindmillSize.SMALL),
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f)
                            .sound(SoundType.WOOD).noOcclusion());
    /**
     * Medium size. It uses the same properties as the small one apart from strength 2.5.
     */
    public static final DeferredBlock<WindmillBlock> MEDIUM_WINDMILL =
            PlatformRegistries.BLOCKS.registerBlock("medium_windmill",
                    p -> new WindmillBlock(p, WindmillSize.MEDIUM),
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5f)
                            .sound(SoundType.WOOD).noOcclusion());
    /**
     * Large size at strength 3.0. Its block entity comes from the shared WINDMILL_BE type below.
     */
    public static final DeferredBlock<WindmillBlock> LARGE_WINDMILL =
            PlatformRegistries.BLOCKS.registerBlock("large_windmill",
                    p -> new WindmillBlock(p, WindmillSize.LARGE),
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(3.0f)
                            .sound(SoundType.WOOD).noOcclusion());

    /**
     * As with the wheels, the three windmill items share block/windmill as their last identifier,
     * while each keeps its own inventory model and texture.
     */
    public static final DeferredItem<MachineBlockItem> SMALL_WINDMILL_ITEM =
            PlatformRegistries.ITEMS.registerItem("small_windmill", props -> new MachineBlockItem(
                    SMALL_WINDMILL.get(), props,
                    Identifier.fromNamespaceAndPath("sylenix", "block/small_windmill"),
                    Identifier.fromNamespaceAndPath("sylenix", "textures/block/small_windmill.png"),
                    Identifier.fromNamespaceAndPath("sylenix", "block/windmill")),
                    Item.Properties::useBlockDescriptionPrefix);
    /**
     * Medium windmill item. It follows the small one's pattern with its own name, model and
     * texture.
     */
    public static final DeferredItem<MachineBlockItem> MEDIUM_WINDMILL_ITEM =
            PlatformRegistries.ITEMS.registerItem("medium_windmill", props -> new MachineBlockItem(
                    MEDIUM_WINDMILL.get(), props,
                    Identifier.fromNamespaceAndPath("sylenix", "block/medium_windmill"),
                    Identifier.fromNamespaceAndPath("sylenix", "textures/block/medium_windmill.png"),
                    Identifier.fromNamespaceAndPath("sylenix", "block/windmill")),
                    Item.Properties::useBlockDescriptionPrefix);
    /**
     * Large windmill item. It is built at item registration from LARGE_WINDMILL.get(), like the
     * other two.
     */
    public static final DeferredItem<MachineBlockItem> LARGE_WINDMILL_ITEM =
            PlatformRegistries.ITEMS.registerItem("large_windmill", props -> new MachineBlockItem(
                    LARGE_WINDMILL.get(), props,
                    Identifier.fromNamespaceAndPath("sylenix", "block/large_windmill"),
                    Identifier.fromNamespaceAndPath("sylenix", "textures/block/large_windmill.png"),
                    Identifier.fromNamespaceAndPath("sylenix", "block/windmill")),
                    Item.Properties::useBlockDescriptionPrefix);

    /**
     * Shared by all three windmill blocks through the Set. Its rotational capability is offered
     * only downward, so only the block beneath a windmill reaches its node.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WindmillBlockEntity>>
            WINDMILL_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("windmill",
                    () -> new BlockEntityType<>(WindmillBlockEntity::new,
                            Set.of(SMALL_WINDMILL.get(), MEDIUM_WINDMILL.get(), LARGE_WINDMILL.get())));

    // ────────── Clutch ──────────

    public static final DeferredBlock<ClutchBlock> CLUTCH =
            PlatformRegistries.BLOCKS.registerBlock("clutch", ClutchBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD));

    /**
     * Plain block item. The clutch is a full cube with WOOD sound, and its block entity type and
     * menu type both use the name "clutch".
     */
    public static final DeferredItem<BlockItem> CLUTCH_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("clutch", CLUTCH, Item.Properties::new);

    /**
     * The clutch entity carries separate input and output nodes. The listener chooses between them
     * by comparing the queried face with the block's AXIS.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ClutchBlockEntity>>
            CLUTCH_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("clutch",
                    () -> new BlockEntityType<>(ClutchBlockEntity::new, CLUTCH.get()));

    // ────────── Brake ──────────

    public static final DeferredBlock<BrakeBlock> BRAKE =
            PlatformRegistries.BLOCKS.registerBlock("brake", BrakeBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.5f).sound(SoundType.METAL));

    /**
     * Plain block item for the brake. The brake block is METAL at strength 2.5.
     */
    public static final DeferredItem<BlockItem> BRAKE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("brake", BRAKE, Item.Properties::new);

    /**
     * Like the clutch, the brake entity exposes an input and an output node picked by face along
     * its AXIS, and it has its own menu type below.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BrakeBlockEntity>>
            BRAKE_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("brake",
                    () -> new BlockEntityType<>(BrakeBlockEntity::new, BRAKE.get()));

    // ────────── Speed Controller ──────────

    public static final DeferredBlock<SpeedControllerBlock> SPEED_CONTROLLER =
            PlatformRegistries.BLOCKS.registerBlock("speed_controller", SpeedControllerBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD));

    /**
     * Plain block item for the speed controller.
     */
    public static final DeferredItem<BlockItem> SPEED_CONTROLLER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("speed_controller", SPEED_CONTROLLER, Item.Properties::new);

    /**
     * Uses the same two-node, axis-based face rule as the clutch and the brake. Its menu type is
     * registered under the same name.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpeedControllerBlockEntity>>
            SPEED_CONTROLLER_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("speed_controller",
                    () -> new BlockEntityType<>(SpeedControllerBlockEntity::new, SPEED_CONTROLLER.get()));

    // ────────── Bellows ──────────

    public static final DeferredBlock<BellowsBlock> BELLOWS =
            PlatformRegistries.BLOCKS.registerBlock("bellows", BellowsBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f)
                            .sound(SoundType.WOOD).noOcclusion());

    /**
     * Plain block item. The bellows block sets noOcclusion, so it is not treated as a full cube.
     */
    public static final DeferredItem<BlockItem> BELLOWS_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("bellows", BELLOWS, Item.Properties::new);

    /**
     * The bellows entity is a rotational node on every face. No item or fluid capability is bound
     * to it in the listener.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BellowsBlockEntity>>
            BELLOWS_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("bellows",
                    () -> new BlockEntityType<>(BellowsBlockEntity::new, BELLOWS.get()));

    // ────────── Archimedes Screw ──────────

    public static final DeferredBlock<ArchimedesScrewBlock> ARCHIMEDES_SCREW =
            PlatformRegistries.BLOCKS.registerBlock("archimedes_screw", ArchimedesScrewBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f)
                            .sound(SoundType.WOOD).noOcclusion());

    /**
     * Plain block item for the screw, whose block sets noOcclusion.
     */
    public static final DeferredItem<BlockItem> ARCHIMEDES_SCREW_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("archimedes_screw", ARCHIMEDES_SCREW, Item.Properties::new);

    /**
     * Three capabilities are bound to this type below: rotational on every face, a fluid handler
     * only on UP, and a fluid network node on every face.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArchimedesScrewBlockEntity>>
            ARCHIMEDES_SCREW_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("archimedes_screw",
                    () -> new BlockEntityType<>(ArchimedesScrewBlockEntity::new, ARCHIMEDES_SCREW.get()));

    // ────────── Saw Mill ──────────

    public static final DeferredBlock<SawMillBlock> SAW_MILL =
            PlatformRegistries.BLOCKS.registerBlock("saw_mill", SawMillBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD));

    /**
     * Plain block item. The saw mill block has no noOcclusion call, so it occludes as a full cube.
     */
    public static final DeferredItem<BlockItem> SAW_MILL_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("saw_mill", SAW_MILL, Item.Properties::new);

    /**
     * The saw mill entity offers one input slot and two output slots, plank and sawdust. Which of
     * them a neighbour reaches depends on the queried face.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SawMillBlockEntity>>
            SAW_MILL_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("saw_mill",
                    () -> new BlockEntityType<>(SawMillBlockEntity::new, SAW_MILL.get()));

    /**
     * Plain item with default properties and no custom class.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> SAWDUST =
            PlatformRegistries.ITEMS.registerItem("sawdust", net.minecraft.world.item.Item::new);

    /**
     * Another plain item with default properties.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> ASH =
            PlatformRegistries.ITEMS.registerItem("ash", net.minecraft.world.item.Item::new);

    // ────────── Saw Blades ──────────

    public static final DeferredItem<net.minecraft.world.item.Item> CROSSCUT_BLADE =
            PlatformRegistries.ITEMS.registerItem("crosscut_blade",
                    p -> new net.minecraft.world.item.Item(p.stacksTo(1)));
    /**
     * Like the crosscut blade above, stacksTo(1) limits each stack to one blade. The lambda
     * adjusts the properties it receives before constructing the Item.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> FINE_BLADE =
            PlatformRegistries.ITEMS.registerItem("fine_blade",
                    p -> new net.minecraft.world.item.Item(p.stacksTo(1)));
    /**
     * The third blade item, also limited to one per stack.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> RIP_BLADE =
            PlatformRegistries.ITEMS.registerItem("rip_blade",
                    p -> new net.minecraft.world.item.Item(p.stacksTo(1)));

    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> SAWN_PLANK =
            PlatformRegistries.ITEMS.registerItem("sawn_plank", net.minecraft.world.item.Item::new);

    // ────────── Edge Runner Mill ──────────

    public static final DeferredBlock<EdgeRunnerBedBlock> EDGE_RUNNER_BED =
            PlatformRegistries.BLOCKS.registerBlock("edge_runner_bed", EdgeRunnerBedBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0f).sound(SoundType.STONE));

    /**
     * Plain block item. The bed block is STONE at strength 3.0 and occludes as a full cube.
     */
    public static final DeferredItem<BlockItem> EDGE_RUNNER_BED_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("edge_runner_bed", EDGE_RUNNER_BED, Item.Properties::new);

    /**
     * The bed is the only edge runner part with a block entity type here. It is also the block
     * registered as the edge_runner_mill controller in registerMultiblockControllers.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EdgeRunnerBedBlockEntity>>
            EDGE_RUNNER_BED_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("edge_runner_bed",
                    () -> new BlockEntityType<>(EdgeRunnerBedBlockEntity::new, EDGE_RUNNER_BED.get()));

    /**
     * The wheel sets noOcclusion and the bed does not. The wheel has no block entity type
     * registered in this class.
     */
    public static final DeferredBlock<EdgeRunnerWheelBlock> EDGE_RUNNER_WHEEL =
            PlatformRegistries.BLOCKS.registerBlock("edge_runner_wheel", EdgeRunnerWheelBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0f)
                            .sound(SoundType.STONE).noOcclusion());

    /**
     * Plain block item for the wheel.
     */
    public static final DeferredItem<BlockItem> EDGE_RUNNER_WHEEL_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("edge_runner_wheel", EDGE_RUNNER_WHEEL, Item.Properties::new);

    // ────────── Trip Hammer ──────────

    public static final DeferredBlock<TripHammerAnvilBlock> TRIP_HAMMER_ANVIL =
            PlatformRegistries.BLOCKS.registerBlock("trip_hammer_anvil", TripHammerAnvilBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(4.0f).sound(SoundType.METAL));

    /**
     * The anvil block's strength of 4.0 is the highest among the machine blocks here; only the
     * coke and charcoal blocks, at 5.0, are harder.
     */
    public static final DeferredItem<BlockItem> TRIP_HAMMER_ANVIL_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("trip_hammer_anvil", TRIP_HAMMER_ANVIL, Item.Properties::new);

    /**
     * The anvil's entity carries the trip hammer's item capability through side config, and the
     * anvil block is the trip_hammer multiblock controller.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TripHammerAnvilBlockEntity>>
            TRIP_HAMMER_ANVIL_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("trip_hammer_anvil",
                    () -> new BlockEntityType<>(TripHammerAnvilBlockEntity::new, TRIP_HAMMER_ANVIL.get()));

    /**
     * The pivot beam has only a block and an item here, with no block entity type and no
     * capability.
     */
    public static final DeferredBlock<TripHammerPivotBeamBlock> TRIP_HAMMER_PIVOT_BEAM =
            PlatformRegistries.BLOCKS.registerBlock("trip_hammer_pivot_beam", TripHammerPivotBeamBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0f)
                            .sound(SoundType.WOOD).noOcclusion());

    /**
     * Plain block item for the pivot beam.
     */
    public static final DeferredItem<BlockItem> TRIP_HAMMER_PIVOT_BEAM_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("trip_hammer_pivot_beam", TRIP_HAMMER_PIVOT_BEAM, Item.Properties::new);

    /**
     * The cam shaft block is METAL with noOcclusion at strength 2.5.
     */
    public static final DeferredBlock<TripHammerCamShaftBlock> TRIP_HAMMER_CAM_SHAFT =
            PlatformRegistries.BLOCKS.registerBlock("trip_hammer_cam_shaft", TripHammerCamShaftBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.5f)
                            .sound(SoundType.METAL).noOcclusion());

    /**
     * Plain block item for the cam shaft.
     */
    public static final DeferredItem<BlockItem> TRIP_HAMMER_CAM_SHAFT_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("trip_hammer_cam_shaft", TRIP_HAMMER_CAM_SHAFT, Item.Properties::new);

    /**
     * Of the three trip hammer parts, only the cam shaft's entity is registered with the
     * rotational capability.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TripHammerCamShaftBlockEntity>>
            TRIP_HAMMER_CAM_SHAFT_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("trip_hammer_cam_shaft",
                    () -> new BlockEntityType<>(TripHammerCamShaftBlockEntity::new, TRIP_HAMMER_CAM_SHAFT.get()));

    /**
     * The first of four plate items. Each has default properties and no custom class.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> COPPER_PLATE =
            PlatformRegistries.ITEMS.registerItem("copper_plate", net.minecraft.world.item.Item::new);
    /**
     * Plain plate item.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> TIN_PLATE =
            PlatformRegistries.ITEMS.registerItem("tin_plate", net.minecraft.world.item.Item::new);
    /**
     * Plain plate item.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> IRON_PLATE =
            PlatformRegistries.ITEMS.registerItem("iron_plate", net.minecraft.world.item.Item::new);
    /**
     * Last of the four plate items.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> BRONZE_PLATE =
            PlatformRegistries.ITEMS.registerItem("bronze_plate", net.minecraft.world.item.Item::new);

    // ────────── T1 Smelter (Bloomery) ──────────

    public static final DeferredItem<net.minecraft.world.item.Item> UNFIRED_KILN_BRICK =
            PlatformRegistries.ITEMS.registerItem("unfired_kiln_brick", net.minecraft.world.item.Item::new);
    /**
     * The loose brick uses the registry name kiln_brick_item because kiln_brick is already taken
     * in the item registry by KILN_BRICK_BLOCK_ITEM below. Item names must be unique, so renaming
     * either one can collide with the other.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> KILN_BRICK_ITEM =
            PlatformRegistries.ITEMS.registerItem("kiln_brick_item", net.minecraft.world.item.Item::new);
    /**
     * KilnBrickBlock has no block entity type here. Its COLOR_RED map colour is shared by the
     * other brick-built parts that follow.
     */
    public static final DeferredBlock<KilnBrickBlock> KILN_BRICK =
            PlatformRegistries.BLOCKS.registerBlock("kiln_brick", KilnBrickBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(2.5f).sound(SoundType.STONE));
    /**
     * Block item named after the block, kiln_brick. The loose brick item above cannot share this
     * name.
     */
    public static final DeferredItem<BlockItem> KILN_BRICK_BLOCK_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("kiln_brick", KILN_BRICK, Item.Properties::new);

    /**
     * The vent is a full, occluding block with no block entity type.
     */
    public static final DeferredBlock<CokeKilnVentBlock> COKE_KILN_VENT =
            PlatformRegistries.BLOCKS.registerBlock("coke_kiln_vent", CokeKilnVentBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(2.5f).sound(SoundType.STONE));
    /**
     * Plain block item for the vent.
     */
    public static final DeferredItem<BlockItem> COKE_KILN_VENT_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("coke_kiln_vent", COKE_KILN_VENT, Item.Properties::new);

    /**
     * The controller block omits noOcclusion, and its FACING property marks the front that the
     * item capability skips.
     */
    public static final DeferredBlock<CokeKilnControllerBlock> COKE_KILN_CONTROLLER =
            PlatformRegistries.BLOCKS.registerBlock("coke_kiln_controller", CokeKilnControllerBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(3.0f)
                            .sound(SoundType.STONE));
    /**
     * Plain block item for the coke kiln controller.
     */
    public static final DeferredItem<BlockItem> COKE_KILN_CONTROLLER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("coke_kiln_controller", COKE_KILN_CONTROLLER, Item.Properties::new);
    /**
     * Bound only to COKE_KILN_CONTROLLER. Its item capability offers one output slot on the
     * non-front horizontal faces, and the block is the coke_kiln multiblock controller.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CokeKilnControllerBlockEntity>>
            COKE_KILN_CONTROLLER_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("coke_kiln_controller",
                    () -> new BlockEntityType<>(CokeKilnControllerBlockEntity::new, COKE_KILN_CONTROLLER.get()));

    /**
     * The manifold sets noOcclusion, unlike the controller and vent. Its facing side decides where
     * it acts as a fluid node.
     */
    public static final DeferredBlock<CokeKilnManifoldBlock> COKE_KILN_MANIFOLD =
            PlatformRegistries.BLOCKS.registerBlock("coke_kiln_manifold", CokeKilnManifoldBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(3.0f)
                            .sound(SoundType.STONE).noOcclusion());
    /**
     * Plain block item for the manifold.
     */
    public static final DeferredItem<BlockItem> COKE_KILN_MANIFOLD_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("coke_kiln_manifold", COKE_KILN_MANIFOLD, Item.Properties::new);
    /**
     * Both the manifold's fluid handler and its fluid node depend on isLinkedToFormedMultiblock,
     * so an unlinked manifold offers nothing to neighbours.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CokeKilnManifoldBlockEntity>>
            COKE_KILN_MANIFOLD_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("coke_kiln_manifold",
                    () -> new BlockEntityType<>(CokeKilnManifoldBlockEntity::new, COKE_KILN_MANIFOLD.get()));

    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> COKE =
            PlatformRegistries.ITEMS.registerItem("coke", net.minecraft.world.item.Item::new);
    /**
     * A plain vanilla Block with no custom class and no block entity. strength(5.0f, 6.0f) sets
     * destroy time to 5.0 and explosion resistance to 6.0.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.Block> BLOCK_OF_COKE =
            PlatformRegistries.BLOCKS.registerBlock("block_of_coke", net.minecraft.world.level.block.Block::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(5.0f, 6.0f)
                            .sound(SoundType.STONE));
    /**
     * Plain block item for the coke block.
     */
    public static final DeferredItem<BlockItem> BLOCK_OF_COKE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("block_of_coke", BLOCK_OF_COKE, Item.Properties::new);
    /**
     * Same properties as the coke block: black map colour, destroy time 5.0, explosion resistance
     * 6.0, stone sound.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.Block> BLOCK_OF_CHARCOAL =
            PlatformRegistries.BLOCKS.registerBlock("block_of_charcoal", net.minecraft.world.level.block.Block::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(5.0f, 6.0f)
                            .sound(SoundType.STONE));
    /**
     * Plain block item for the charcoal block.
     */
    public static final DeferredItem<BlockItem> BLOCK_OF_CHARCOAL_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("block_of_charcoal", BLOCK_OF_CHARCOAL, Item.Properties::new);

    /**
     * The chimney has no block entity type here and occludes as a full cube.
     */
    public static final DeferredBlock<BloomeryChimneyBlock> BLOOMERY_CHIMNEY =
            PlatformRegistries.BLOCKS.registerBlock("bloomery_chimney", BloomeryChimneyBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(2.5f).sound(SoundType.STONE));
    /**
     * Plain block item for the chimney.
     */
    public static final DeferredItem<BlockItem> BLOOMERY_CHIMNEY_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("bloomery_chimney", BLOOMERY_CHIMNEY, Item.Properties::new);

    /**
     * Like the coke kiln controller, this block carries a FACING property that the listener reads
     * to skip the front face.
     */
    public static final DeferredBlock<BloomeryControllerBlock> BLOOMERY_CONTROLLER =
            PlatformRegistries.BLOCKS.registerBlock("bloomery_controller", BloomeryControllerBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(3.0f)
                            .sound(SoundType.STONE));
    /**
     * Plain block item for the bloomery controller.
     */
    public static final DeferredItem<BlockItem> BLOOMERY_CONTROLLER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("bloomery_controller", BLOOMERY_CONTROLLER, Item.Properties::new);
    /**
     * Bound only to BLOOMERY_CONTROLLER. The block is registered as the bloomery multiblock
     * controller, and its entity backs the output-only item capability.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BloomeryControllerBlockEntity>>
            BLOOMERY_CONTROLLER_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("bloomery_controller",
                    () -> new BlockEntityType<>(BloomeryControllerBlockEntity::new, BLOOMERY_CONTROLLER.get()));

    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> WROUGHT_IRON_INGOT =
            PlatformRegistries.ITEMS.registerItem("wrought_iron_ingot", net.minecraft.world.item.Item::new);

    // ────────── T1 Cementation Furnace ──────────

    public static final DeferredBlock<CementationFurnaceCapBlock> CEMENTATION_FURNACE_CAP =
            PlatformRegistries.BLOCKS.registerBlock("cementation_furnace_cap", CementationFurnaceCapBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(2.5f).sound(SoundType.STONE));
    /**
     * Plain block item for the furnace cap, whose block has no block entity type.
     */
    public static final DeferredItem<BlockItem> CEMENTATION_FURNACE_CAP_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("cementation_furnace_cap", CEMENTATION_FURNACE_CAP, Item.Properties::new);

    /**
     * The controller block has a FACING property, read by the item capability below, and it
     * occludes as a full cube.
     */
    public static final DeferredBlock<CementationFurnaceControllerBlock> CEMENTATION_FURNACE_CONTROLLER =
            PlatformRegistries.BLOCKS.registerBlock("cementation_furnace_controller", CementationFurnaceControllerBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(3.0f).sound(SoundType.STONE));
    /**
     * Plain block item for the cementation furnace controller.
     */
    public static final DeferredItem<BlockItem> CEMENTATION_FURNACE_CONTROLLER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("cementation_furnace_controller", CEMENTATION_FURNACE_CONTROLLER, Item.Properties::new);
    /**
     * Bound only to CEMENTATION_FURNACE_CONTROLLER, the block registered as the
     * cementation_furnace multiblock controller.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CementationFurnaceControllerBlockEntity>>
            CEMENTATION_FURNACE_CONTROLLER_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("cementation_furnace_controller",
                    () -> new BlockEntityType<>(CementationFurnaceControllerBlockEntity::new, CEMENTATION_FURNACE_CONTROLLER.get()));

    /**
     * The lightLevel function reads LIT from each state, giving light 7 when lit and 0 otherwise.
     * The block's state definition must include LIT, or getValue throws when the light is
     * computed.
     */
    public static final DeferredBlock<CementationSideChamberBlock> CEMENTATION_SIDE_CHAMBER =
            PlatformRegistries.BLOCKS.registerBlock("cementation_side_chamber", CementationSideChamberBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_BROWN).strength(2.5f, 6.0f).sound(SoundType.STONE)
                            .lightLevel(s -> s.getValue(CementationSideChamberBlock.LIT) ? 7 : 0));
    /**
     * Plain block item for the side chamber.
     */
    public static final DeferredItem<BlockItem> CEMENTATION_SIDE_CHAMBER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("cementation_side_chamber", CEMENTATION_SIDE_CHAMBER, Item.Properties::new);

    /**
     * Same light rule as the side chamber, reading the rear chamber's own LIT property. Its
     * strength is 3.0 against the side chamber's 2.5, and both have explosion resistance 6.0.
     */
    public static final DeferredBlock<CementationRearChamberBlock> CEMENTATION_REAR_CHAMBER =
            PlatformRegistries.BLOCKS.registerBlock("cementation_rear_chamber", CementationRearChamberBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0f, 6.0f).sound(SoundType.STONE)
                            .lightLevel(s -> s.getValue(CementationRearChamberBlock.LIT) ? 7 : 0));
    /**
     * Plain block item for the rear chamber.
     */
    public static final DeferredItem<BlockItem> CEMENTATION_REAR_CHAMBER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("cementation_rear_chamber", CEMENTATION_REAR_CHAMBER, Item.Properties::new);

    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> STEEL_INGOT =
            PlatformRegistries.ITEMS.registerItem("steel_ingot", net.minecraft.world.item.Item::new);
    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> TEMPERED_WROUGHT_IRON_INGOT =
            PlatformRegistries.ITEMS.registerItem("tempered_wrought_iron_ingot", net.minecraft.world.item.Item::new);
    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> TEMPERED_STEEL_INGOT =
            PlatformRegistries.ITEMS.registerItem("tempered_steel_ingot", net.minecraft.world.item.Item::new);

    // ────────── Cistern ──────────

    public static final DeferredBlock<CisternBlock> CISTERN =
            PlatformRegistries.BLOCKS.registerBlock("cistern", CisternBlock::new, () ->
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD).noOcclusion());
    /**
     * Plain block item. The cistern block sets noOcclusion and uses WOOD sound at strength 1.5.
     */
    public static final DeferredItem<BlockItem> CISTERN_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("cistern", CISTERN, Item.Properties::new);
    /**
     * Bound only to CISTERN. The listener gives it a fluid handler and a fluid node on every face,
     * with no side filtering.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CisternBlockEntity>>
            CISTERN_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("cistern",
                    () -> new BlockEntityType<>(CisternBlockEntity::new, CISTERN.get()));

    // ────────── Menu Types ──────────

    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<com.sylenix.tier.t1_mechanical.menu.ClutchMenu>>
            CLUTCH_MENU = PlatformRegistries.MENU_TYPES.register("clutch",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t1_mechanical.menu.ClutchMenu::new));

    /**
     * IMenuTypeExtension.create wraps each menu constructor in a factory that also receives a
     * buffer of extra data from the server. Each menu class therefore needs a constructor taking a
     * container id, the player inventory and that buffer.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<com.sylenix.tier.t1_mechanical.menu.BrakeMenu>>
            BRAKE_MENU = PlatformRegistries.MENU_TYPES.register("brake",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t1_mechanical.menu.BrakeMenu::new));

    /**
     * Registered under the same name as the speed controller block, like the clutch and brake
     * menus.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<com.sylenix.tier.t1_mechanical.menu.SpeedControllerMenu>>
            SPEED_CONTROLLER_MENU = PlatformRegistries.MENU_TYPES.register("speed_controller",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t1_mechanical.menu.SpeedControllerMenu::new));

    /**
     * Menu for the gearbox. It is built the same way through IMenuTypeExtension.create.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<com.sylenix.tier.t1_mechanical.menu.GearboxMenu>>
            GEARBOX_MENU = PlatformRegistries.MENU_TYPES.register("gearbox",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t1_mechanical.menu.GearboxMenu::new));

    /**
     * Menu for the saw mill, keyed "saw_mill" like its block.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<com.sylenix.tier.t1_mechanical.menu.SawMillMenu>>
            SAW_MILL_MENU = PlatformRegistries.MENU_TYPES.register("saw_mill",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t1_mechanical.menu.SawMillMenu::new));

    /**
     * Menu for the Archimedes screw.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<com.sylenix.tier.t1_mechanical.menu.ArchimedesScrewMenu>>
            ARCHIMEDES_SCREW_MENU = PlatformRegistries.MENU_TYPES.register("archimedes_screw",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t1_mechanical.menu.ArchimedesScrewMenu::new));

    /**
     * Menu for the trip hammer. It is keyed "trip_hammer", the same ID used for the trip hammer
     * multiblock, rather than after any one block.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<com.sylenix.tier.t1_mechanical.menu.TripHammerMenu>>
            TRIP_HAMMER_MENU = PlatformRegistries.MENU_TYPES.register("trip_hammer",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t1_mechanical.menu.TripHammerMenu::new));

    /**
     * Keyed "edge_runner", which differs from the "edge_runner_mill" multiblock ID and from the
     * "edge_runner_bed" block name.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<com.sylenix.tier.t1_mechanical.menu.EdgeRunnerMenu>>
            EDGE_RUNNER_MENU = PlatformRegistries.MENU_TYPES.register("edge_runner",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t1_mechanical.menu.EdgeRunnerMenu::new));

    /**
     * Keyed "bloomery" rather than after the controller block, matching the multiblock ID.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<com.sylenix.tier.t1_mechanical.menu.BloomeryMenu>>
            BLOOMERY_MENU = PlatformRegistries.MENU_TYPES.register("bloomery",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t1_mechanical.menu.BloomeryMenu::new));

    /**
     * Coke kiln menu. The manifold has a separate menu type below.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<com.sylenix.tier.t1_mechanical.menu.CokeKilnMenu>>
            COKE_KILN_MENU = PlatformRegistries.MENU_TYPES.register("coke_kiln",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t1_mechanical.menu.CokeKilnMenu::new));

    /**
     * A second coke kiln menu, for the manifold. Its menu class is distinct from CokeKilnMenu.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<com.sylenix.tier.t1_mechanical.menu.CokeKilnManifoldMenu>>
            COKE_KILN_MANIFOLD_MENU = PlatformRegistries.MENU_TYPES.register("coke_kiln_manifold",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t1_mechanical.menu.CokeKilnManifoldMenu::new));

    /**
     * Keyed "cementation_furnace", matching the multiblock ID.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<com.sylenix.tier.t1_mechanical.menu.CementationFurnaceMenu>>
            CEMENTATION_FURNACE_MENU = PlatformRegistries.MENU_TYPES.register("cementation_furnace",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t1_mechanical.menu.CementationFurnaceMenu::new));

    // ────────── Bootstrap ──────────

    /** Hooks capability registration onto the mod bus, then registers recipe loaders and multiblock controllers. */
    public static void bootstrap(net.neoforged.bus.api.IEventBus modEventBus) {
        // The listener fires only when the mod bus posts RegisterCapabilitiesEvent. By then every
        // block entity type above has been registered, so the get() calls in
        // onRegisterCapabilities resolve. Calling bootstrap also initializes this class, which
        // runs every static initializer above and queues each entry on the PlatformRegistries
        // deferred registers.
        modEventBus.addListener(Tier1Mechanical::onRegisterCapabilities);
        // Datapack recipe loaders.
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t1_mechanical.recipe.MillingRecipe.LISTENER_ID,
                com.sylenix.tier.t1_mechanical.recipe.MillingRecipe.LOADER);
        // Each recipe class supplies its own listener ID and loader as a pair, and the pairs are
        // passed to PlatformEvents one at a time.
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t1_mechanical.recipe.SawmillingRecipe.LISTENER_ID,
                com.sylenix.tier.t1_mechanical.recipe.SawmillingRecipe.LOADER);
        // Recipe loader for the edge runner mill.
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t1_mechanical.recipe.EdgeRunnerRecipe.LISTENER_ID,
                com.sylenix.tier.t1_mechanical.recipe.EdgeRunnerRecipe.LOADER);
        // Recipe loader for hammering.
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t1_mechanical.recipe.HammeringRecipe.LISTENER_ID,
                com.sylenix.tier.t1_mechanical.recipe.HammeringRecipe.LOADER);
        // Recipe loader for coking.
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t1_mechanical.recipe.CokingRecipe.LISTENER_ID,
                com.sylenix.tier.t1_mechanical.recipe.CokingRecipe.LOADER);
        // Recipe loader for the bloomery.
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t1_mechanical.recipe.BloomeryRecipe.LISTENER_ID,
                com.sylenix.tier.t1_mechanical.recipe.BloomeryRecipe.LOADER);
        // Recipe loader for cementation.
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t1_mechanical.recipe.CementationRecipe.LISTENER_ID,
                com.sylenix.tier.t1_mechanical.recipe.CementationRecipe.LOADER);
        // Controller mapping runs last in bootstrap. It passes the DeferredBlock holders
        // themselves and does not call get() on them here.
        registerMultiblockControllers();
    }

    // ────────── Multiblock Controller Registration ──────────

    private static void registerMultiblockControllers() {
        // Each multiblock ID in the sylenix namespace is paired with the block that acts as its
        // controller. Five pairs are registered in this method.
        com.sylenix.multiblock.pattern.MultiblockControllerRegistry.register(
                net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "bloomery"),
                BLOOMERY_CONTROLLER);
        // The coke kiln ID maps to its controller block, not to the manifold or the vent.
        com.sylenix.multiblock.pattern.MultiblockControllerRegistry.register(
                net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "coke_kiln"),
                COKE_KILN_CONTROLLER);
        // The cementation furnace ID maps to its controller block.
        com.sylenix.multiblock.pattern.MultiblockControllerRegistry.register(
                net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "cementation_furnace"),
                CEMENTATION_FURNACE_CONTROLLER);
        // The edge runner mill has no block class named as a controller, so its bed is registered
        // in that role.
        com.sylenix.multiblock.pattern.MultiblockControllerRegistry.register(
                net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "edge_runner_mill"),
                EDGE_RUNNER_BED);
        // Likewise, the trip hammer's anvil stands as its controller. The anvil and the edge
        // runner bed are the two entities below whose item capability goes through side config.
        com.sylenix.multiblock.pattern.MultiblockControllerRegistry.register(
                net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "trip_hammer"),
                TRIP_HAMMER_ANVIL);
    }

    // ────────── Network Capability Registration ──────────
    //
    // Each rotational block's BE registers the ROTATIONAL capability. Directional blocks gate
    // which faces yield a node (BevelGear via exposesOn(face), axis blocks via their axis);
    // the simple ones return the BE for every face.

    private static void onRegisterCapabilities(net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent event) {
        // The cast assumes ShaftBlockEntity implements IRotationalNode. If it did not, a
        // ClassCastException would surface when a neighbour queries the capability, not at
        // registration. The side argument is ignored, so every face and a null side get the same
        // node.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, SHAFT_BE.get(),
                (be, side) -> (IRotationalNode) be);

        // Same face-blind cast as the shaft.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, HAND_CRANK_BE.get(),
                (be, side) -> (IRotationalNode) be);

        // Rotational node on every face. The millstone's item capability is registered separately
        // further down.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, MILLSTONE_BE.get(),
                (be, side) -> (IRotationalNode) be);

        // A null side returns the node without any check. For a real face, exposesOn decides, so
        // one bevel gear can present its node on some faces and null on the rest.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, BEVEL_GEAR_BE.get(),
                (be, side) -> side == null ? (IRotationalNode) be
                        : (be.exposesOn(side) ? (IRotationalNode) be : null));

        // Gearbox: side == facing is OUTPUT, side == facing.getOpposite() is INPUT, anything else is null.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, GEARBOX_BE.get(),
                (be, side) -> {
                    // The gearbox has two nodes and neither stands for the whole block, so a
                    // sideless query gets null here, unlike the shaft or bevel gear.
                    if (side == null) return null;
                    // FACING is read from the live block state on each query, so rotating the
                    // block changes which face is the input without registering anything again.
                    // Example: facing EAST gives outputNode on EAST, inputNode on WEST, and null
                    // on the other four faces.
                    net.minecraft.core.Direction facing = be.getBlockState().getValue(GearboxBlock.FACING);
                    if (side == facing) return be.outputNode();
                    if (side == facing.getOpposite()) return be.inputNode();
                    return null;
                });

        // Registered once on the shared type, this covers the small, medium and large wheels
        // alike.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, WATER_WHEEL_BE.get(),
                (be, side) -> (IRotationalNode) be);

        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, WINDMILL_MAST_BE.get(),
                (be, side) -> {
                    // Example: UP and DOWN return the mast, NORTH returns null, and a sideless
                    // query returns the mast.
                    if (side == null) return (IRotationalNode) be;
                    return (side == net.minecraft.core.Direction.UP || side == net.minecraft.core.Direction.DOWN)
                            ? (IRotationalNode) be : null;
                });

        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, WINDMILL_BE.get(),
                (be, side) -> {
                    if (side == null) return (IRotationalNode) be;
                    // Only DOWN qualifies, so a block beside or above the windmill finds no node.
                    // This one registration covers all three windmill sizes.
                    return side == net.minecraft.core.Direction.DOWN ? (IRotationalNode) be : null;
                });

        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, CLUTCH_BE.get(),
                (be, side) -> {
                    // Like the gearbox, the clutch has separate halves and returns nothing for a
                    // sideless query.
                    if (side == null) return null;
                    net.minecraft.core.Direction.Axis axis = be.getBlockState().getValue(ClutchBlock.AXIS);
                    if (side.getAxis() != axis) return null;
                    // Example: with AXIS = Z, SOUTH points toward +Z and gets outputNode, NORTH
                    // points toward -Z and gets inputNode, and EAST, WEST, UP and DOWN fail the
                    // axis check and get null.
                    return side.getAxisDirection() == net.minecraft.core.Direction.AxisDirection.POSITIVE
                            ? be.outputNode() : be.inputNode();
                });

        // Same axis rule as the clutch: the face in the positive direction along AXIS is the
        // output and the negative one is the input.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, BRAKE_BE.get(),
                (be, side) -> {
                    if (side == null) return null;
                    net.minecraft.core.Direction.Axis axis = be.getBlockState().getValue(BrakeBlock.AXIS);
                    if (side.getAxis() != axis) return null;
                    // Example: with AXIS = Y, UP gets outputNode and DOWN gets inputNode.
                    return side.getAxisDirection() == net.minecraft.core.Direction.AxisDirection.POSITIVE
                            ? be.outputNode() : be.inputNode();
                });

        // The speed controller follows the same axis rule, reading its own AXIS property.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, SPEED_CONTROLLER_BE.get(),
                (be, side) -> {
                    if (side == null) return null;
                    net.minecraft.core.Direction.Axis axis = be.getBlockState().getValue(SpeedControllerBlock.AXIS);
                    if (side.getAxis() != axis) return null;
                    // Example: with AXIS = X, EAST (+X) gets outputNode and WEST (-X) gets
                    // inputNode.
                    return side.getAxisDirection() == net.minecraft.core.Direction.AxisDirection.POSITIVE
                            ? be.outputNode() : be.inputNode();
                });

        // Face-blind, like the shaft: every side and null give the bellows entity.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, BELLOWS_BE.get(),
                (be, side) -> (IRotationalNode) be);

        // Rotational on every face. The screw's fluid handler and fluid node are registered
        // separately below.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, ARCHIMEDES_SCREW_BE.get(),
                (be, side) -> (IRotationalNode) be);

        // The saw mill's rotational node ignores the face, while its item handler below does not.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, SAW_MILL_BE.get(),
                (be, side) -> (IRotationalNode) be);

        // The bed's rotational node is offered on every face, while its item access goes through
        // side config just below.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, EDGE_RUNNER_BED_BE.get(),
                (be, side) -> (IRotationalNode) be);

        // Edge Runner Bed: item I/O driven through the per-face side-config layer.
        event.registerBlockEntity(Capabilities.Item.BLOCK, EDGE_RUNNER_BED_BE.get(),
                (be, side) -> com.sylenix.platform.transfer.sideconfig.SideConfigCapBinder.itemHandler(
                        be.sideConfig(), side, be::onSlotChanged, be::slotForEndpoint));

        // Face-blind rotational node for the cam shaft. The anvil gets only an item capability
        // here, and the pivot beam gets none.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, TRIP_HAMMER_CAM_SHAFT_BE.get(),
                (be, side) -> (IRotationalNode) be);

        // Trip Hammer Anvil: item I/O through the per-face side-config layer, as for the EdgeRunnerBed.
        event.registerBlockEntity(Capabilities.Item.BLOCK, TRIP_HAMMER_ANVIL_BE.get(),
                (be, side) -> com.sylenix.platform.transfer.sideconfig.SideConfigCapBinder.itemHandler(
                        be.sideConfig(), side, be::onSlotChanged, be::slotForEndpoint));

        // Millstone: input on TOP, output on the horizontal sides, both via null.
        // BOTTOM exposes no handler.
        event.registerBlockEntity(Capabilities.Item.BLOCK, MILLSTONE_BE.get(),
                (be, side) -> {
                    // Faces are tested in a fixed order: UP, then DOWN, then null. Whatever
                    // remains is one of the four horizontal faces. A new handler is built on each
                    // query from the entity's slot accessors and its onSlotChanged callback.
                    if (side == net.minecraft.core.Direction.UP) {
                        return com.sylenix.platform.transfer.SlottedItemHandler.of(
                                java.util.List.of(be.inputSlot()), java.util.List.of(), be::onSlotChanged);
                    }
                    if (side == net.minecraft.core.Direction.DOWN) {
                        // A null return tells the querying block that nothing is offered on this
                        // face.
                        return null;
                    }
                    if (side == null) {
                        // The sideless handler combines both lists, so code that queries without a
                        // face reaches the input and the output together.
                        return com.sylenix.platform.transfer.SlottedItemHandler.of(
                                java.util.List.of(be.inputSlot()), java.util.List.of(be.outputSlot()), be::onSlotChanged);
                    }
                    // The input list is empty on horizontal faces, so only the output slot is
                    // listed there.
                    return com.sylenix.platform.transfer.SlottedItemHandler.of(
                            java.util.List.of(), java.util.List.of(be.outputSlot()), be::onSlotChanged);
                });

        // Saw Mill: input on TOP, plank + sawdust outputs on BOTTOM. Pipes can pull both
        // output slots via DOWN, push input via UP or null.
        event.registerBlockEntity(Capabilities.Item.BLOCK, SAW_MILL_BE.get(),
                (be, side) -> {
                    // UP lists only the input slot, as the millstone's top does.
                    if (side == net.minecraft.core.Direction.UP) {
                        return com.sylenix.platform.transfer.SlottedItemHandler.of(
                                java.util.List.of(be.inputSlot()), java.util.List.of(), be::onSlotChanged);
                    }
                    if (side == net.minecraft.core.Direction.DOWN) {
                        // Both output slots are listed in one handler, plank first and sawdust
                        // second.
                        return com.sylenix.platform.transfer.SlottedItemHandler.of(
                                java.util.List.of(),
                                java.util.List.of(be.outputPlankSlot(), be.outputSawdustSlot()),
                                be::onSlotChanged);
                    }
                    if (side == null) {
                        // The sideless query gets all three slots, like the millstone's sideless
                        // handler.
                        return com.sylenix.platform.transfer.SlottedItemHandler.of(
                                java.util.List.of(be.inputSlot()),
                                java.util.List.of(be.outputPlankSlot(), be.outputSawdustSlot()),
                                be::onSlotChanged);
                    }
                    // Horizontal faces get null here, unlike the millstone, whose horizontal faces
                    // expose its output.
                    return null;
                });

        // Archimedes Screw: fluid handler on UP only. Plus the rotational
        // capability registered above for kinetic input.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ARCHIMEDES_SCREW_BE.get(),
                (be, side) -> side == net.minecraft.core.Direction.UP ? be.tankHandler() : null);

        // Archimedes Screw is also a fluid network node on every face.
        event.registerBlockEntity(SylenixCapabilities.FLUID_NODE, ARCHIMEDES_SCREW_BE.get(),
                (be, side) -> (com.sylenix.fluid.network.IFluidNode) be);

        // Coke Kiln Controller: 1-slot OUTPUT on any non-front horizontal face; null on the front,
        // on verticals and for side == null.
        event.registerBlockEntity(Capabilities.Item.BLOCK, COKE_KILN_CONTROLLER_BE.get(),
                (be, side) -> {
                    // Example: with the front facing NORTH, EAST, WEST and SOUTH each get a
                    // handler built around outputSlotView, while NORTH, UP, DOWN and a null side
                    // get nothing.
                    if (side == null || side.getAxis().isVertical()) return null;
                    net.minecraft.core.Direction front =
                            be.getBlockState().getValue(CokeKilnControllerBlock.FACING);
                    if (side == front) return null;
                    return com.sylenix.platform.transfer.SlottedItemHandler.of(
                            java.util.List.of(), java.util.List.of(be.outputSlotView()), be::onSlotChanged);
                });

        // Bloomery Controller: same layout as the Coke Kiln Controller.
        event.registerBlockEntity(Capabilities.Item.BLOCK, BLOOMERY_CONTROLLER_BE.get(),
                (be, side) -> {
                    // Same check order: null and vertical sides are rejected first, then the front
                    // is read from this block's own FACING property.
                    if (side == null || side.getAxis().isVertical()) return null;
                    net.minecraft.core.Direction front =
                            be.getBlockState().getValue(BloomeryControllerBlock.FACING);
                    if (side == front) return null;
                    // The input list is empty, so this handler lists only the output view.
                    return com.sylenix.platform.transfer.SlottedItemHandler.of(
                            java.util.List.of(), java.util.List.of(be.outputSlotView()), be::onSlotChanged);
                });

        // Cementation Furnace Controller: 1-slot OUTPUT on any non-front horizontal face,
        // null on FRONT and verticals.
        event.registerBlockEntity(Capabilities.Item.BLOCK, CEMENTATION_FURNACE_CONTROLLER_BE.get(),
                (be, side) -> {
                    // Same rule again. Example: with the front facing WEST, handlers appear on
                    // NORTH, SOUTH and EAST only.
                    if (side == null || side.getAxis().isVertical()) return null;
                    net.minecraft.core.Direction front =
                            be.getBlockState().getValue(CementationFurnaceControllerBlock.FACING);
                    if (side == front) return null;
                    // Built fresh on each query around outputSlotView and the entity's
                    // onSlotChanged callback.
                    return com.sylenix.platform.transfer.SlottedItemHandler.of(
                            java.util.List.of(), java.util.List.of(be.outputSlotView()), be::onSlotChanged);
                });

        // Cistern: fluid I/O on every face.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, CISTERN_BE.get(),
                (be, side) -> be.tankHandler());

        // Cistern is also a fluid network node.
        event.registerBlockEntity(SylenixCapabilities.FLUID_NODE, CISTERN_BE.get(),
                (be, side) -> (com.sylenix.fluid.network.IFluidNode) be);

        // Coke Kiln Manifold: fluid handler on any face while linked to a formed multiblock;
        // the fluid node only on the facing side and only while linked.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, COKE_KILN_MANIFOLD_BE.get(),
                (be, side) -> {
                    // The link check comes first, so an unlinked manifold offers no fluid handler
                    // on any face or for a null side. Once linked, handlerForRole supplies the
                    // handler and the side is not consulted.
                    if (!be.isLinkedToFormedMultiblock()) return null;
                    return be.handlerForRole();
                });

        event.registerBlockEntity(SylenixCapabilities.FLUID_NODE, COKE_KILN_MANIFOLD_BE.get(),
                (be, side) -> {
                    // A null side is refused here, unlike the manifold's fluid handler, which
                    // answers a sideless query while linked.
                    if (side == null) return null;
                    // The facing comes from HorizontalDirectionalBlock.FACING, so the manifold's
                    // block state must carry that property, or getValue throws.
                    if (side != be.getBlockState().getValue(
                            net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)) return null;
                    // Example: a linked manifold facing SOUTH gives the node on SOUTH. The same
                    // manifold unlinked, or queried on NORTH, gives null.
                    if (!be.isLinkedToFormedMultiblock()) return null;
                    // The cast assumes CokeKilnManifoldBlockEntity implements IFluidNode. A
                    // mismatch would surface only when a neighbour queries this face.
                    return (com.sylenix.fluid.network.IFluidNode) be;
                });
    }
}
