/*
 * Registers every block, item, block entity type and menu type of the Steam Age tier through
 * deferred registers, then connects that content to the game's capability, data-reload, command
 * and multiblock systems. The static field initialisers only hand name and factory pairs to
 * PlatformRegistries; the factories and property suppliers run later, when each registry fires,
 * and block entity suppliers resolve their blocks through the DeferredBlock holders at that
 * moment. bootstrap must be called with the mod event bus for onRegisterCapabilities, the optional
 * Curios listener, the recipe reload listeners, the stub command and networking, and the
 * multiblock controller map to be set up. onRegisterCapabilities then decides face by face, from
 * each block's state or side configuration, which item, fluid, gas, pneumatic or rotational
 * endpoint a neighbour sees, returning null where a face offers none.
 */
package com.sylenix.tier.t2_steam;

import com.sylenix.construction.block.BlueprintFilingCabinetBlock;
import com.sylenix.construction.block.BlueprintFilingCabinetBlockEntity;
import com.sylenix.construction.block.GhostProjectorBlock;
import com.sylenix.construction.block.GhostProjectorBlockEntity;
import com.sylenix.economy.block.MintBlock;
import com.sylenix.economy.block.MintBlockEntity;
import com.sylenix.economy.menu.MintMenu;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.platform.registry.PlatformRegistries;
import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.platform.transfer.sideconfig.SideConfigCapBinder;
import com.sylenix.tier.t2_steam.block.BakeryBlockEntity;
import com.sylenix.tier.t2_steam.block.BrassBoilerCasingBlock;
import com.sylenix.tier.t2_steam.block.BrassBoilerControllerBlock;
import com.sylenix.tier.t2_steam.block.BrassBoilerControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.BrassPipeBlock;
import com.sylenix.tier.t2_steam.block.BrassPipeBlockEntity;
import com.sylenix.tier.t2_steam.block.BrassPipeInstantBreakListener;
import com.sylenix.tier.t2_steam.block.BrassPipeInsulatedBlock;
import com.sylenix.tier.t2_steam.block.BrassPipeInsulatedBlockEntity;
import com.sylenix.tier.t2_steam.block.BrassPressureVesselBlock;
import com.sylenix.tier.t2_steam.block.BrassPressureVesselBlockEntity;
import com.sylenix.tier.t2_steam.block.BrassPressureVesselInsulatedBlock;
import com.sylenix.tier.t2_steam.block.BrassReciprocatingPumpBlock;
import com.sylenix.tier.t2_steam.block.BrassReciprocatingPumpBlockEntity;
import com.sylenix.tier.t2_steam.block.CalcinerBlockEntity;
import com.sylenix.tier.t2_steam.block.CementMixerBlockEntity;
import com.sylenix.tier.t2_steam.block.ChemistryBenchBlockEntity;
import com.sylenix.tier.t2_steam.block.CrucibleBlock;
import com.sylenix.tier.t2_steam.block.CrucibleBlockEntity;
import com.sylenix.tier.t2_steam.block.DepletedSeepBlock;
import com.sylenix.tier.t2_steam.block.DistillationColumnControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.FermenterBlockEntity;
import com.sylenix.tier.t2_steam.block.FlourMillBlockEntity;
import com.sylenix.tier.t2_steam.block.GlassDemijohnBlockEntity;
import com.sylenix.tier.t2_steam.block.GrainSiloControllerBlock;
import com.sylenix.tier.t2_steam.block.GrainSiloControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.GrainSiloSegmentBlock;
import com.sylenix.tier.t2_steam.block.GrainSiloTopBlock;
import com.sylenix.tier.t2_steam.block.IndustrialCrateBlock;
import com.sylenix.tier.t2_steam.block.IndustrialCrateBlockEntity;
import com.sylenix.tier.t2_steam.block.IronworksMk1ControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.LabeledContainerBlock;
import com.sylenix.tier.t2_steam.block.LabeledContainerBlockEntity;
import com.sylenix.tier.t2_steam.block.OilSeepBlock;
import com.sylenix.tier.t2_steam.block.OilSeepBlockEntity;
import com.sylenix.tier.t2_steam.block.PressureReliefValveBlock;
import com.sylenix.tier.t2_steam.block.SaltPanBlockEntity;
import com.sylenix.tier.t2_steam.block.SteamEjectorHeadBlock;
import com.sylenix.tier.t2_steam.block.SteamEjectorHeadBlockEntity;
import com.sylenix.tier.t2_steam.block.SteamEngineBlock;
import com.sylenix.tier.t2_steam.block.SteamEngineBlockEntity;
import com.sylenix.tier.t2_steam.block.StubSteamSourceBlock;
import com.sylenix.tier.t2_steam.block.StubSteamSourceBlockEntity;
import com.sylenix.tier.t2_steam.block.SurfacePumpjackBlockEntity;
import com.sylenix.tier.t2_steam.block.turbine.RotorHousingBlock;
import com.sylenix.tier.t2_steam.block.turbine.SteamTurbineCasingBlock;
import com.sylenix.tier.t2_steam.block.turbine.SteamTurbineControllerBlock;
import com.sylenix.tier.t2_steam.block.turbine.SteamTurbineControllerBlockEntity;
import com.sylenix.tier.t2_steam.item.PressureGaugeItem;
import com.sylenix.tier.t2_steam.item.SteelToolTier;
import com.sylenix.tier.t2_steam.item.TemperedSteelMaterials;
import com.sylenix.tier.t2_steam.item.ThermometerItem;
import com.sylenix.tier.t2_steam.menu.BrassBoilerControllerMenu;
import com.sylenix.tier.t2_steam.menu.BrassPressureVesselMenu;
import com.sylenix.tier.t2_steam.menu.BrassReciprocatingPumpMenu;
import com.sylenix.tier.t2_steam.menu.CalcinerMenu;
import com.sylenix.tier.t2_steam.menu.CementMixerMenu;
import com.sylenix.tier.t2_steam.menu.ChemistryBenchMenu;
import com.sylenix.tier.t2_steam.menu.CrucibleMenu;
import com.sylenix.tier.t2_steam.menu.GrainSiloMenu;
import com.sylenix.tier.t2_steam.menu.IndustrialCrateMenu;
import com.sylenix.tier.t2_steam.menu.IronworksMk1Menu;
import com.sylenix.tier.t2_steam.menu.LabeledContainerMenu;
import com.sylenix.tier.t2_steam.menu.SteamEjectorHeadMenu;
import com.sylenix.tier.t2_steam.menu.SteamEngineMenu;
import com.sylenix.tier.t2_steam.menu.StubSteamSourceMenu;
import com.sylenix.tier.t2_steam.menu.SurfacePumpjackMenu;
import com.sylenix.tier.t2_steam.menu.turbine.SteamTurbineControllerMenu;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.IBlockCapabilityProvider;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;

/**
 * Entry point for the Steam Age tier. Registers the tier's blocks, items,
 * block entities and menus, and wires up their capabilities, data-reload
 * listeners, commands and multiblock controllers.
 */
public final class Tier2Steam {
    /**
     * The constructor is private and is never called in this class, so the class only holds static
     * registrations; loading it creates every holder below in declaration order.
     */
    private Tier2Steam() {
    }

    // ---- ores ----
    public static final DeferredBlock<Block> ZINC_ORE = PlatformRegistries.BLOCKS.registerBlock("zinc_ore", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(3.0f, 3.0f)
                    .sound(SoundType.STONE));
    /**
     * Deepslate variant of the zinc ore: hardness rises from 3.0 to 4.5 while explosion resistance
     * stays at 3.0. With the same tool it therefore takes 4.5 / 3.0 = 1.5 times as long to break
     * as the stone ore. Because of requiresCorrectToolForDrops, breaking it with a tool that the
     * block's tool tags do not accept yields no drops.
     */
    public static final DeferredBlock<Block> DEEPSLATE_ZINC_ORE = PlatformRegistries.BLOCKS.registerBlock("deepslate_zinc_ore", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(4.5f, 3.0f)
                    .sound(SoundType.DEEPSLATE));

    /**
     * Nickel uses exactly the stone-ore profile of zinc: hardness 3.0, resistance 3.0, stone map
     * colour and sound, and the base-drum note-block instrument. The properties supplier is a
     * lambda, so BlockBehaviour.Properties.of() is only called when the block registry fires, not
     * when this field is initialised.
     */
    public static final DeferredBlock<Block> NICKEL_ORE = PlatformRegistries.BLOCKS.registerBlock("nickel_ore", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(3.0f, 3.0f)
                    .sound(SoundType.STONE));
    /**
     * Same deepslate profile as the zinc variant, 4.5 hardness against 3.0 resistance, so each of
     * the three metals has one stone ore and one deepslate ore with matching numbers.
     */
    public static final DeferredBlock<Block> DEEPSLATE_NICKEL_ORE = PlatformRegistries.BLOCKS.registerBlock("deepslate_nickel_ore", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(4.5f, 3.0f)
                    .sound(SoundType.DEEPSLATE));

    /**
     * Silver repeats the zinc and nickel stone-ore numbers. The six metal-ore suppliers share no
     * common properties object, so a change to ore hardness has to be made in each of them
     * separately.
     */
    public static final DeferredBlock<Block> SILVER_ORE = PlatformRegistries.BLOCKS.registerBlock("silver_ore", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(3.0f, 3.0f)
                    .sound(SoundType.STONE));
    /**
     * Block::new gives this ore, like the other ores and storage blocks in this group, no
     * behaviour of its own beyond the properties set in its supplier.
     */
    public static final DeferredBlock<Block> DEEPSLATE_SILVER_ORE = PlatformRegistries.BLOCKS.registerBlock("deepslate_silver_ore", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(4.5f, 3.0f)
                    .sound(SoundType.DEEPSLATE));

    /**
     * Softer than the metal ores: hardness 2.0 against their 3.0 gives two thirds of their break
     * time with the same tool, and resistance 2.0 is the lowest among the ore blocks here. It
     * still drops nothing unless mined with an accepted tool.
     */
    public static final DeferredBlock<Block> SULFUR_DEPOSIT = PlatformRegistries.BLOCKS.registerBlock("sulfur_deposit", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(2.0f, 2.0f)
                    .sound(SoundType.STONE));

    /**
     * Hardness 1.5 makes limestone quicker to mine than any ore above, yet its resistance of 6.0
     * is twice the ores' 3.0. It therefore holds up better against explosions while breaking
     * faster by hand.
     */
    public static final DeferredBlock<Block> LIMESTONE = PlatformRegistries.BLOCKS.registerBlock("limestone", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.QUARTZ)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(1.5f, 6.0f)
                    .sound(SoundType.STONE));

    // ---- storage blocks ----
    public static final DeferredBlock<Block> ZINC_BLOCK = PlatformRegistries.BLOCKS.registerBlock("zinc_block", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .instrument(NoteBlockInstrument.IRON_XYLOPHONE)
                    .requiresCorrectToolForDrops()
                    .strength(5.0f, 6.0f)
                    .sound(SoundType.METAL));
    /**
     * The four storage blocks share hardness 5.0, resistance 6.0, the metal sound, and the
     * iron-xylophone instrument that a note block placed on them plays. Only the map colour sets
     * brass apart from the other three.
     */
    public static final DeferredBlock<Block> NICKEL_BLOCK = PlatformRegistries.BLOCKS.registerBlock("nickel_block", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .instrument(NoteBlockInstrument.IRON_XYLOPHONE)
                    .requiresCorrectToolForDrops()
                    .strength(5.0f, 6.0f)
                    .sound(SoundType.METAL));
    /**
     * Silver storage block, identical in properties to the nickel one. As with every storage block
     * here, breaking it without an accepted tool yields nothing.
     */
    public static final DeferredBlock<Block> SILVER_BLOCK = PlatformRegistries.BLOCKS.registerBlock("silver_block", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .instrument(NoteBlockInstrument.IRON_XYLOPHONE)
                    .requiresCorrectToolForDrops()
                    .strength(5.0f, 6.0f)
                    .sound(SoundType.METAL));
    /**
     * MapColor.GOLD gives brass the gold map colour that most brass machine parts further down
     * also use.
     */
    public static final DeferredBlock<Block> BRASS_BLOCK = PlatformRegistries.BLOCKS.registerBlock("brass_block", Block::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .instrument(NoteBlockInstrument.IRON_XYLOPHONE)
                    .requiresCorrectToolForDrops()
                    .strength(5.0f, 6.0f)
                    .sound(SoundType.METAL));

    /**
     * Each ore and storage block gets one BlockItem, registered under the same path as its block
     * and given fresh default properties from Item.Properties::new. The DeferredBlock holder is
     * passed rather than the block itself, so nothing is resolved while this field is initialised.
     */
    public static final DeferredItem<BlockItem> ZINC_ORE_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("zinc_ore", ZINC_ORE, Item.Properties::new);
    public static final DeferredItem<BlockItem> DEEPSLATE_ZINC_ORE_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("deepslate_zinc_ore", DEEPSLATE_ZINC_ORE, Item.Properties::new);
    public static final DeferredItem<BlockItem> NICKEL_ORE_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("nickel_ore", NICKEL_ORE, Item.Properties::new);
    public static final DeferredItem<BlockItem> DEEPSLATE_NICKEL_ORE_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("deepslate_nickel_ore", DEEPSLATE_NICKEL_ORE, Item.Properties::new);
    public static final DeferredItem<BlockItem> SILVER_ORE_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("silver_ore", SILVER_ORE, Item.Properties::new);
    public static final DeferredItem<BlockItem> DEEPSLATE_SILVER_ORE_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("deepslate_silver_ore", DEEPSLATE_SILVER_ORE, Item.Properties::new);
    /**
     * The sulfur deposit's item keeps the default stack size, because its properties supplier adds
     * no stacksTo call.
     */
    public static final DeferredItem<BlockItem> SULFUR_DEPOSIT_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("sulfur_deposit", SULFUR_DEPOSIT, Item.Properties::new);
    public static final DeferredItem<BlockItem> LIMESTONE_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("limestone", LIMESTONE, Item.Properties::new);
    public static final DeferredItem<BlockItem> ZINC_BLOCK_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("zinc_block", ZINC_BLOCK, Item.Properties::new);
    public static final DeferredItem<BlockItem> NICKEL_BLOCK_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("nickel_block", NICKEL_BLOCK, Item.Properties::new);
    public static final DeferredItem<BlockItem> SILVER_BLOCK_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("silver_block", SILVER_BLOCK, Item.Properties::new);
    /**
     * Last of twelve block items in this group: exactly one for each of the eight ore blocks and
     * the four storage blocks above, in the same order.
     */
    public static final DeferredItem<BlockItem> BRASS_BLOCK_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("brass_block", BRASS_BLOCK, Item.Properties::new);

    // ---- raw materials + ingots ----
    public static final DeferredItem<Item> RAW_ZINC = PlatformRegistries.ITEMS.registerItem("raw_zinc", Item::new);
    /**
     * Raw materials are plain Item instances. Item::new receives the properties the register
     * builds for the item, and nothing is added to them, so each one stacks to the default 64.
     */
    public static final DeferredItem<Item> RAW_NICKEL = PlatformRegistries.ITEMS.registerItem("raw_nickel", Item::new);
    public static final DeferredItem<Item> RAW_SILVER = PlatformRegistries.ITEMS.registerItem("raw_silver", Item::new);
    public static final DeferredItem<Item> RAW_SULFUR = PlatformRegistries.ITEMS.registerItem("raw_sulfur", Item::new);

    /**
     * Ingots follow the same plain pattern. Zinc, nickel and silver have raw forms above, while
     * brass, invar and electrum only appear in this class from the ingot stage on.
     */
    public static final DeferredItem<Item> ZINC_INGOT = PlatformRegistries.ITEMS.registerItem("zinc_ingot", Item::new);
    public static final DeferredItem<Item> NICKEL_INGOT = PlatformRegistries.ITEMS.registerItem("nickel_ingot", Item::new);
    public static final DeferredItem<Item> SILVER_INGOT = PlatformRegistries.ITEMS.registerItem("silver_ingot", Item::new);
    public static final DeferredItem<Item> BRASS_INGOT = PlatformRegistries.ITEMS.registerItem("brass_ingot", Item::new);
    public static final DeferredItem<Item> INVAR_INGOT = PlatformRegistries.ITEMS.registerItem("invar_ingot", Item::new);
    public static final DeferredItem<Item> ELECTRUM_INGOT = PlatformRegistries.ITEMS.registerItem("electrum_ingot", Item::new);
    /**
     * Registered among the ingots as another plain Item; this class gives it nothing beyond the
     * default properties.
     */
    public static final DeferredItem<Item> SOVEREIGN = PlatformRegistries.ITEMS.registerItem("sovereign", Item::new);
    /**
     * Six nuggets, one for each metal ingot registered above, all of them plain default-stack
     * Items.
     */
    public static final DeferredItem<Item> ZINC_NUGGET = PlatformRegistries.ITEMS.registerItem("zinc_nugget", Item::new);
    public static final DeferredItem<Item> NICKEL_NUGGET = PlatformRegistries.ITEMS.registerItem("nickel_nugget", Item::new);
    public static final DeferredItem<Item> SILVER_NUGGET = PlatformRegistries.ITEMS.registerItem("silver_nugget", Item::new);
    public static final DeferredItem<Item> BRASS_NUGGET = PlatformRegistries.ITEMS.registerItem("brass_nugget", Item::new);
    public static final DeferredItem<Item> INVAR_NUGGET = PlatformRegistries.ITEMS.registerItem("invar_nugget", Item::new);
    public static final DeferredItem<Item> ELECTRUM_NUGGET = PlatformRegistries.ITEMS.registerItem("electrum_nugget", Item::new);

    // ---- plates ----
    public static final DeferredItem<Item> BRASS_PLATE = PlatformRegistries.ITEMS.registerItem("brass_plate", Item::new);
    /**
     * Four plate items created with default properties; nothing in this class links a plate to an
     * ingot.
     */
    public static final DeferredItem<Item> STEEL_PLATE = PlatformRegistries.ITEMS.registerItem("steel_plate", Item::new);
    public static final DeferredItem<Item> INVAR_PLATE = PlatformRegistries.ITEMS.registerItem("invar_plate", Item::new);
    public static final DeferredItem<Item> ELECTRUM_PLATE = PlatformRegistries.ITEMS.registerItem("electrum_plate", Item::new);

    // ---- components ----
    public static final DeferredItem<Item> LEATHER_BELT = PlatformRegistries.ITEMS.registerItem("leather_belt", Item::new);
    /**
     * The steam nozzle is a plain item. Only some of the components below get their own class or a
     * smaller stack limit.
     */
    public static final DeferredItem<Item> STEAM_NOZZLE = PlatformRegistries.ITEMS.registerItem("steam_nozzle", Item::new);
    /**
     * PressureGaugeItem gets its properties already narrowed by stacksTo(16), so gauges stack to
     * 16 instead of 64. The field is typed to the subclass, so get() returns a PressureGaugeItem
     * without a cast.
     */
    public static final DeferredItem<PressureGaugeItem> PRESSURE_GAUGE =
            PlatformRegistries.ITEMS.registerItem("pressure_gauge", p -> new PressureGaugeItem(p.stacksTo(16)));
    /**
     * The rubber gasket keeps the default properties, so it stacks to 64, unlike the drive belt
     * just below.
     */
    public static final DeferredItem<Item> RUBBER_GASKET = PlatformRegistries.ITEMS.registerItem("rubber_gasket", Item::new);
    /**
     * Still a plain Item, but its properties are capped at 16 per stack before the constructor
     * receives them, the same limit as the gauge and the thermometer.
     */
    public static final DeferredItem<Item> RUBBER_DRIVE_BELT = PlatformRegistries.ITEMS.registerItem("rubber_drive_belt",
            p -> new Item(p.stacksTo(16)));
    /**
     * Built the same way as the pressure gauge: a dedicated item class whose properties are capped
     * at 16 before construction.
     */
    public static final DeferredItem<ThermometerItem> THERMOMETER =
            PlatformRegistries.ITEMS.registerItem("thermometer", p -> new ThermometerItem(p.stacksTo(16)));

    // ---- gas cylinders ----
    public static final DeferredItem<com.sylenix.tier.t2_steam.item.BrassGasCylinderItem> BRASS_GAS_CYLINDER =
            PlatformRegistries.ITEMS.registerItem("brass_gas_cylinder",
                    com.sylenix.tier.t2_steam.item.BrassGasCylinderItem::new);

    // ---- chemistry materials ----
    public static final DeferredItem<Item> ANIMAL_FAT = PlatformRegistries.ITEMS.registerItem("animal_fat", Item::new);
    /**
     * The fat, tallow and soap items are plain default-stack Items; nothing in this class adds
     * behaviour to them.
     */
    public static final DeferredItem<Item> TALLOW = PlatformRegistries.ITEMS.registerItem("tallow", Item::new);
    public static final DeferredItem<Item> SOFT_SOAP = PlatformRegistries.ITEMS.registerItem("soft_soap", Item::new);
    /**
     * The field is typed DeferredItem<Item> even though MachineGreaseItem builds the item. get()
     * therefore returns Item, and callers must cast to reach anything specific to
     * MachineGreaseItem.
     */
    public static final DeferredItem<Item> MACHINE_GREASE =
            PlatformRegistries.ITEMS.registerItem("machine_grease", com.sylenix.tier.t2_steam.item.MachineGreaseItem::new);
    public static final DeferredItem<Item> QUICKLIME = PlatformRegistries.ITEMS.registerItem("quicklime", Item::new);
    public static final DeferredItem<Item> CEMENT_MORTAR =
            PlatformRegistries.ITEMS.registerItem("cement_mortar", Item::new);
    /**
     * The unfired firebrick is an item and is separate from the FIREBRICK block registered further
     * down; nothing in this class turns one into the other.
     */
    public static final DeferredItem<Item> FIREBRICK_UNFIRED =
            PlatformRegistries.ITEMS.registerItem("firebrick_unfired", Item::new);
    /**
     * SLAG is the item and SLAG_BLOCK the placeable block. Only their names link them; no code
     * here connects the two.
     */
    public static final DeferredItem<Item> SLAG = PlatformRegistries.ITEMS.registerItem("slag", Item::new);
    /**
     * Unlike the ores, the slag block does not require a correct tool, so it can be harvested by
     * hand. Its hardness is 2.0 and its resistance 6.0, and with no instrument set it keeps the
     * default note-block instrument.
     */
    public static final DeferredBlock<Block> SLAG_BLOCK = PlatformRegistries.BLOCKS.registerBlock("slag_block",
            Block::new, () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(2.0f, 6.0f).sound(SoundType.STONE));
    public static final DeferredItem<BlockItem> SLAG_BLOCK_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("slag_block", SLAG_BLOCK, Item.Properties::new);

    // ---- optics: lenses ----
    public static final DeferredItem<Item> LENS =
            PlatformRegistries.ITEMS.registerItem("lens", p -> new Item(p.stacksTo(64)));
    /**
     * stacksTo(64) equals the default stack size, so both lenses stack exactly like an unmodified
     * Item; the explicit call only makes the limit visible.
     */
    public static final DeferredItem<Item> REFINED_LENS =
            PlatformRegistries.ITEMS.registerItem("refined_lens", p -> new Item(p.stacksTo(64)));

    // ---- tools ----
    public static final DeferredItem<com.sylenix.tier.t2_steam.item.BrassWrenchItem> BRASS_WRENCH =
            PlatformRegistries.ITEMS.registerItem("brass_wrench", com.sylenix.tier.t2_steam.item.BrassWrenchItem::new);
    /**
     * Built by its own class and, like the wrench above, given only the properties the register
     * creates, with no stack limit added here.
     */
    public static final DeferredItem<com.sylenix.tier.t2_steam.item.T2BrassSpectaclesItem> T2_BRASS_SPECTACLES =
            PlatformRegistries.ITEMS.registerItem("t2_brass_spectacles",
                    com.sylenix.tier.t2_steam.item.T2BrassSpectaclesItem::new);
    public static final DeferredItem<com.sylenix.tier.t2_steam.item.WickItem> WICK =
            PlatformRegistries.ITEMS.registerItem("wick", com.sylenix.tier.t2_steam.item.WickItem::new);
    public static final DeferredItem<com.sylenix.tier.t2_steam.item.OilLanternItem> OIL_LANTERN =
            PlatformRegistries.ITEMS.registerItem("oil_lantern", com.sylenix.tier.t2_steam.item.OilLanternItem::new);

    // ---- chalk marks + chalks ----
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.ChalkMarkBlock> CHALK_MARK =
            PlatformRegistries.BLOCKS.registerBlock("chalk_mark",
                    com.sylenix.tier.t2_steam.block.ChalkMarkBlock::new, BlockBehaviour.Properties::of);
    /**
     * The chalk mark blocks are given BlockBehaviour.Properties::of with nothing set, so hardness,
     * resistance, sound and map colour all stay at the Properties defaults unless the block
     * classes change them. Each mark still gets a normal BlockItem.
     */
    public static final DeferredItem<BlockItem> CHALK_MARK_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("chalk_mark", CHALK_MARK, Item.Properties::new);
    /**
     * Unlike the plain mark, the glow chalk mark has its own block entity type,
     * GLOW_CHALK_MARK_BE, registered further down; the UV mark has one as well.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.GlowChalkMarkBlock> GLOW_CHALK_MARK =
            PlatformRegistries.BLOCKS.registerBlock("glow_chalk_mark",
                    com.sylenix.tier.t2_steam.block.GlowChalkMarkBlock::new, BlockBehaviour.Properties::of);
    public static final DeferredItem<BlockItem> GLOW_CHALK_MARK_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("glow_chalk_mark", GLOW_CHALK_MARK, Item.Properties::new);
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.UvChalkMarkBlock> UV_CHALK_MARK =
            PlatformRegistries.BLOCKS.registerBlock("uv_chalk_mark",
                    com.sylenix.tier.t2_steam.block.UvChalkMarkBlock::new, BlockBehaviour.Properties::of);
    public static final DeferredItem<BlockItem> UV_CHALK_MARK_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("uv_chalk_mark", UV_CHALK_MARK, Item.Properties::new);
    /**
     * The three chalk items are classes separate from the three chalk mark blocks; nothing in this
     * class ties a chalk item to the mark it places.
     */
    public static final DeferredItem<com.sylenix.tier.t2_steam.item.MarkerChalkItem> MARKER_CHALK =
            PlatformRegistries.ITEMS.registerItem("marker_chalk", com.sylenix.tier.t2_steam.item.MarkerChalkItem::new);
    public static final DeferredItem<com.sylenix.tier.t2_steam.item.GlowChalkItem> GLOW_CHALK =
            PlatformRegistries.ITEMS.registerItem("glow_chalk", com.sylenix.tier.t2_steam.item.GlowChalkItem::new);
    public static final DeferredItem<com.sylenix.tier.t2_steam.item.UvChalkItem> UV_CHALK =
            PlatformRegistries.ITEMS.registerItem("uv_chalk", com.sylenix.tier.t2_steam.item.UvChalkItem::new);

    /**
     * Plain item with default properties and the default stack size.
     */
    public static final DeferredItem<Item> FLUORESCEIN_DUST =
            PlatformRegistries.ITEMS.registerItem("fluorescein_dust", Item::new);

    // ---- saltworks: rock salt source + placed salt pan ----
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.SaltOreBlock> SALT_ORE =
            PlatformRegistries.BLOCKS.registerBlock("salt_ore", com.sylenix.tier.t2_steam.block.SaltOreBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(3.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.STONE));
    /**
     * The salt ore block above passes a single value to strength, which sets both hardness and
     * resistance to 3.0, the same pair as the stone ores. It also requires an accepted tool for
     * drops, but leaves the instrument at its default.
     */
    public static final DeferredItem<BlockItem> SALT_ORE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("salt_ore", SALT_ORE, Item.Properties::new);

    /**
     * The salt pan is registered as a complete machine in one place: block, item, block entity
     * type and menu all use the path salt_pan. Hardness and resistance are both 2.5, and no
     * correct tool is needed to harvest it.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.SaltPanBlock> SALT_PAN =
            PlatformRegistries.BLOCKS.registerBlock("salt_pan", com.sylenix.tier.t2_steam.block.SaltPanBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.5f)
                            .sound(SoundType.METAL));
    public static final DeferredItem<BlockItem> SALT_PAN_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("salt_pan", SALT_PAN, Item.Properties::new);
    /**
     * The BlockEntityType is built inside the supplier, so SALT_PAN.get() runs only when the block
     * entity registry fires. The block holder must be bound by then, because DeferredHolder.get()
     * throws on an unbound holder. SALT_PAN is the only block listed as valid for this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.SaltPanBlockEntity>>
            SALT_PAN_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("salt_pan",
                    () -> new BlockEntityType<>(com.sylenix.tier.t2_steam.block.SaltPanBlockEntity::new,
                            SALT_PAN.get()));
    /**
     * IMenuTypeExtension.create adapts a factory that also takes the extra data buffer sent with
     * the open request. The client-side SaltPanMenu constructor is therefore handed that buffer
     * together with the window id and the player inventory.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.SaltPanMenu>> SALT_PAN_MENU =
            PlatformRegistries.MENU_TYPES.register("salt_pan",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t2_steam.menu.SaltPanMenu::new));

    // ---- grinding: flour mill ----
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.FlourMillBlock> FLOUR_MILL =
            PlatformRegistries.BLOCKS.registerBlock("flour_mill",
                    com.sylenix.tier.t2_steam.block.FlourMillBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.5f)
                            .sound(SoundType.METAL));
    /**
     * The flour mill block above passes a single 3.5 to strength, so its hardness and resistance
     * are both 3.5; no correct tool is required.
     */
    public static final DeferredItem<BlockItem> FLOUR_MILL_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("flour_mill", FLOUR_MILL, Item.Properties::new);
    /**
     * Uses the same supplier pattern as the salt pan's type. onRegisterCapabilities limits its
     * rotational capability to the top and bottom faces.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.FlourMillBlockEntity>>
            FLOUR_MILL_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("flour_mill",
                    () -> new BlockEntityType<>(com.sylenix.tier.t2_steam.block.FlourMillBlockEntity::new,
                            FLOUR_MILL.get()));
    /**
     * The menu is registered under the same path as the block and the block entity type,
     * flour_mill.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.FlourMillMenu>> FLOUR_MILL_MENU =
            PlatformRegistries.MENU_TYPES.register("flour_mill",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t2_steam.menu.FlourMillMenu::new));

    // ---- provender: bakery ----
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.BakeryBlock> BAKERY =
            PlatformRegistries.BLOCKS.registerBlock("bakery",
                    com.sylenix.tier.t2_steam.block.BakeryBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0f)
                            .sound(SoundType.METAL));
    /**
     * The bakery uses a single 3.0 for both hardness and resistance, with metal colour and metal
     * sound.
     */
    public static final DeferredItem<BlockItem> BAKERY_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("bakery", BAKERY, Item.Properties::new);
    /**
     * onRegisterCapabilities gives this block entity item and fluid handlers driven by its side
     * config, plus a fluid node resolved per side.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.BakeryBlockEntity>>
            BAKERY_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("bakery",
                    () -> new BlockEntityType<>(com.sylenix.tier.t2_steam.block.BakeryBlockEntity::new,
                            BAKERY.get()));
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.BakeryMenu>> BAKERY_MENU =
            PlatformRegistries.MENU_TYPES.register("bakery",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t2_steam.menu.BakeryMenu::new));

    // ---- provender: fermenter ----
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.FermenterBlock> FERMENTER =
            PlatformRegistries.BLOCKS.registerBlock("fermenter",
                    com.sylenix.tier.t2_steam.block.FermenterBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.5f)
                            .sound(SoundType.METAL));
    public static final DeferredItem<BlockItem> FERMENTER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("fermenter", FERMENTER, Item.Properties::new);
    /**
     * In onRegisterCapabilities this block entity's fluid handlers are bound by face: water comes
     * in from above or through an unsided query, and mash goes out through the back face.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.FermenterBlockEntity>>
            FERMENTER_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("fermenter",
                    () -> new BlockEntityType<>(com.sylenix.tier.t2_steam.block.FermenterBlockEntity::new,
                            FERMENTER.get()));
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.FermenterMenu>> FERMENTER_MENU =
            PlatformRegistries.MENU_TYPES.register("fermenter",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t2_steam.menu.FermenterMenu::new));

    // ---- provender: canning line ----
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.CanningLineBlock> CANNING_LINE =
            PlatformRegistries.BLOCKS.registerBlock("canning_line",
                    com.sylenix.tier.t2_steam.block.CanningLineBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0f)
                            .sound(SoundType.METAL));
    /**
     * Item for the canning line, whose block uses 3.0 for both hardness and resistance.
     */
    public static final DeferredItem<BlockItem> CANNING_LINE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("canning_line", CANNING_LINE, Item.Properties::new);
    /**
     * As with the other provender machines, the type lists only its own block as valid and creates
     * the block entity through a constructor reference.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.CanningLineBlockEntity>>
            CANNING_LINE_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("canning_line",
                    () -> new BlockEntityType<>(com.sylenix.tier.t2_steam.block.CanningLineBlockEntity::new,
                            CANNING_LINE.get()));
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.CanningLineMenu>> CANNING_LINE_MENU =
            PlatformRegistries.MENU_TYPES.register("canning_line",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t2_steam.menu.CanningLineMenu::new));

    // ---- provender: smokehouse ----
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.SmokehouseBlock> SMOKEHOUSE =
            PlatformRegistries.BLOCKS.registerBlock("smokehouse",
                    com.sylenix.tier.t2_steam.block.SmokehouseBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(3.0f)
                            .sound(SoundType.STONE));
    /**
     * The smokehouse block above is stone-coloured and sounds like stone, unlike the metal
     * provender machines. Its hardness and resistance are both 3.0.
     */
    public static final DeferredItem<BlockItem> SMOKEHOUSE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("smokehouse", SMOKEHOUSE, Item.Properties::new);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.SmokehouseBlockEntity>>
            SMOKEHOUSE_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("smokehouse",
                    () -> new BlockEntityType<>(com.sylenix.tier.t2_steam.block.SmokehouseBlockEntity::new,
                            SMOKEHOUSE.get()));
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.SmokehouseMenu>> SMOKEHOUSE_MENU =
            PlatformRegistries.MENU_TYPES.register("smokehouse",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t2_steam.menu.SmokehouseMenu::new));

    // ---- provender: salt curing rack ----
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.SaltCuringBlock> SALT_CURING =
            PlatformRegistries.BLOCKS.registerBlock("salt_curing",
                    com.sylenix.tier.t2_steam.block.SaltCuringBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5f)
                            .sound(SoundType.WOOD));
    /**
     * The salt curing rack uses wood colour and wood sound with 2.5 hardness and resistance, the
     * softest of the provender machines.
     */
    public static final DeferredItem<BlockItem> SALT_CURING_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("salt_curing", SALT_CURING, Item.Properties::new);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.SaltCuringBlockEntity>>
            SALT_CURING_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("salt_curing",
                    () -> new BlockEntityType<>(com.sylenix.tier.t2_steam.block.SaltCuringBlockEntity::new,
                            SALT_CURING.get()));
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.SaltCuringMenu>> SALT_CURING_MENU =
            PlatformRegistries.MENU_TYPES.register("salt_curing",
                    () -> IMenuTypeExtension.create(com.sylenix.tier.t2_steam.menu.SaltCuringMenu::new));

    // ---- marker strap ----
    public static final DeferredItem<com.sylenix.tier.t2_steam.item.MarkerStrapItem> MARKER_STRAP =
            PlatformRegistries.ITEMS.registerItem("marker_strap",
                    com.sylenix.tier.t2_steam.item.MarkerStrapItem::new);
    /**
     * Unlike the other menus, this one uses a plain MenuType with FeatureFlags.VANILLA_SET. Its
     * factory therefore takes only the window id and the player inventory, no extra data buffer
     * reaches the client, and the menu is enabled whenever the vanilla feature set is.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.MarkerStrapMenu>> MARKER_STRAP_MENU =
            PlatformRegistries.MENU_TYPES.register("marker_strap",
                    () -> new MenuType<>(com.sylenix.tier.t2_steam.menu.MarkerStrapMenu::new,
                            FeatureFlags.VANILLA_SET));

    // ---- steel tools ----
    public static final DeferredItem<Item> STEEL_PICKAXE =
            PlatformRegistries.ITEMS.registerItem("steel_pickaxe",
                    p -> new Item(p.pickaxe(SteelToolTier.STEEL, 1.0f, -2.8f)));
    /**
     * AxeItem takes attack damage and attack speed directly. Its -3.1 speed modifier is added to
     * the player's base speed of 4.0, giving 4.0 - 3.1 = 0.9 swings per second, against 1.2 for
     * the pickaxe's -2.8. The 6.0 damage is added to the steel tier's bonus.
     */
    public static final DeferredItem<AxeItem> STEEL_AXE =
            PlatformRegistries.ITEMS.registerItem("steel_axe",
                    p -> new AxeItem(SteelToolTier.STEEL, 6.0f, -3.1f, p));
    /**
     * A speed modifier of -3.0 gives 4.0 - 3.0 = 1.0 swing per second; the 1.5 damage is added to
     * the steel tier's bonus.
     */
    public static final DeferredItem<net.minecraft.world.item.ShovelItem> STEEL_SHOVEL =
            PlatformRegistries.ITEMS.registerItem("steel_shovel",
                    p -> new net.minecraft.world.item.ShovelItem(SteelToolTier.STEEL, 1.5f, -3.0f, p));
    /**
     * The sword's -2.4 modifier gives 1.6 swings per second, the fastest of the steel tools, and
     * its damage offset is 3.0.
     */
    public static final DeferredItem<Item> STEEL_SWORD =
            PlatformRegistries.ITEMS.registerItem("steel_sword",
                    p -> new Item(p.sword(SteelToolTier.STEEL, 3.0f, -2.4f)));

    // ---- tempered steel toolset + four-piece armour ----
    public static final DeferredItem<Item> TEMPERED_STEEL_PICKAXE =
            PlatformRegistries.ITEMS.registerItem("tempered_steel_pickaxe",
                    p -> new Item(p.pickaxe(TemperedSteelMaterials.TEMPERED_STEEL, 1.2f, -2.8f)));
    /**
     * Compared with the steel axe, the tempered axe adds 0.5 damage (6.5 against 6.0) and swings
     * slightly faster: -3.0 gives 1.0 per second against 0.9.
     */
    public static final DeferredItem<AxeItem> TEMPERED_STEEL_AXE =
            PlatformRegistries.ITEMS.registerItem("tempered_steel_axe",
                    p -> new AxeItem(TemperedSteelMaterials.TEMPERED_STEEL, 6.5f, -3.0f, p));
    /**
     * The tempered shovel's damage offset of 1.7 is 0.2 above the steel shovel's; the speed of 1.0
     * swing per second is the same.
     */
    public static final DeferredItem<net.minecraft.world.item.ShovelItem> TEMPERED_STEEL_SHOVEL =
            PlatformRegistries.ITEMS.registerItem("tempered_steel_shovel",
                    p -> new net.minecraft.world.item.ShovelItem(TemperedSteelMaterials.TEMPERED_STEEL, 1.7f, -3.0f, p));
    /**
     * The tempered sword's damage offset is 3.5 against steel's 3.0, at the same 1.6 swings per
     * second.
     */
    public static final DeferredItem<Item> TEMPERED_STEEL_SWORD =
            PlatformRegistries.ITEMS.registerItem("tempered_steel_sword",
                    p -> new Item(p.sword(TemperedSteelMaterials.TEMPERED_STEEL, 3.5f, -2.4f)));
    /**
     * A speed modifier of 0.0 leaves the full base of 4.0 swings per second. The -2.0 damage is
     * added to the material's bonus, which lowers the hoe's hit.
     */
    public static final DeferredItem<net.minecraft.world.item.HoeItem> TEMPERED_STEEL_HOE =
            PlatformRegistries.ITEMS.registerItem("tempered_steel_hoe",
                    p -> new net.minecraft.world.item.HoeItem(TemperedSteelMaterials.TEMPERED_STEEL, -2.0f, 0.0f, p));

    /**
     * humanoidArmor builds the item as wearable in the helmet slot, with its protection values
     * taken from TEMPERED_STEEL_ARMOR for that armour type.
     */
    public static final DeferredItem<Item> TEMPERED_STEEL_HELMET =
            PlatformRegistries.ITEMS.registerItem("tempered_steel_helmet",
                    p -> new Item(p.humanoidArmor(TemperedSteelMaterials.TEMPERED_STEEL_ARMOR,
                            net.minecraft.world.item.equipment.ArmorType.HELMET)));
    /**
     * Same material as the helmet; the chestplate's values come from that material's entry for the
     * CHESTPLATE type.
     */
    public static final DeferredItem<Item> TEMPERED_STEEL_CHESTPLATE =
            PlatformRegistries.ITEMS.registerItem("tempered_steel_chestplate",
                    p -> new Item(p.humanoidArmor(TemperedSteelMaterials.TEMPERED_STEEL_ARMOR,
                            net.minecraft.world.item.equipment.ArmorType.CHESTPLATE)));
    /**
     * Leggings use the same armour material, with the LEGGINGS type selecting their slot.
     */
    public static final DeferredItem<Item> TEMPERED_STEEL_LEGGINGS =
            PlatformRegistries.ITEMS.registerItem("tempered_steel_leggings",
                    p -> new Item(p.humanoidArmor(TemperedSteelMaterials.TEMPERED_STEEL_ARMOR,
                            net.minecraft.world.item.equipment.ArmorType.LEGGINGS)));
    /**
     * Boots complete the four-piece set; every piece takes TEMPERED_STEEL_ARMOR and differs only
     * by ArmorType.
     */
    public static final DeferredItem<Item> TEMPERED_STEEL_BOOTS =
            PlatformRegistries.ITEMS.registerItem("tempered_steel_boots",
                    p -> new Item(p.humanoidArmor(TemperedSteelMaterials.TEMPERED_STEEL_ARMOR,
                            net.minecraft.world.item.equipment.ArmorType.BOOTS)));

    // ---- blocks ----
    public static final DeferredBlock<CrucibleBlock> CRUCIBLE = PlatformRegistries.BLOCKS.registerBlock("crucible", CrucibleBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(4.5f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion());
    /**
     * The crucible block above sets noOcclusion, so it is not treated as hiding the faces of
     * neighbouring blocks. Its 4.5 hardness matches the deepslate ores, and its 6.0 resistance
     * matches the storage blocks.
     */
    public static final DeferredItem<BlockItem> CRUCIBLE_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("crucible", CRUCIBLE, Item.Properties::new);

    /**
     * forceSolidOn makes the pipe count as solid for checks that read that flag, even though
     * noOcclusion keeps it from hiding neighbouring faces. Hardness 2.5 and resistance 5.0 are
     * shared with the insulated pipe.
     */
    public static final DeferredBlock<BrassPipeBlock> BRASS_PIPE = PlatformRegistries.BLOCKS.registerBlock("brass_pipe", BrassPipeBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(2.5f, 5.0f)
                    .sound(SoundType.METAL)
                    .forceSolidOn()
                    .noOcclusion());
    public static final DeferredItem<BlockItem> BRASS_PIPE_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("brass_pipe", BRASS_PIPE, Item.Properties::new);

    /**
     * Same hardness, resistance, solidity and occlusion settings as the bare pipe; only the wool
     * map colour and wool sound differ.
     */
    public static final DeferredBlock<BrassPipeInsulatedBlock> BRASS_PIPE_INSULATED = PlatformRegistries.BLOCKS.registerBlock("brass_pipe_insulated", BrassPipeInsulatedBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOL)
                    .strength(2.5f, 5.0f)
                    .sound(SoundType.WOOL)
                    .forceSolidOn()
                    .noOcclusion());
    public static final DeferredItem<BlockItem> BRASS_PIPE_INSULATED_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("brass_pipe_insulated", BRASS_PIPE_INSULATED, Item.Properties::new);

    // ---- footpaths ----
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.PathBlock> FOOTPATH = PlatformRegistries.BLOCKS.registerBlock("footpath",
            com.sylenix.tier.t2_steam.block.PathBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DIRT)
                    .strength(0.5f)
                    .sound(SoundType.GRASS)
                    .speedFactor(1.15f));
    /**
     * The footpath block above uses speedFactor 1.15, so entities walking on it move about 15%
     * faster. The gravel path uses 1.2, which is 20% faster. Both are PathBlock instances that
     * differ only in their properties.
     */
    public static final DeferredItem<BlockItem> FOOTPATH_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("footpath", FOOTPATH, Item.Properties::new);

    /**
     * Slightly harder than the footpath (0.6 against 0.5), with gravel sound and stone colour.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.PathBlock> GRAVEL_PATH = PlatformRegistries.BLOCKS.registerBlock("gravel_path",
            com.sylenix.tier.t2_steam.block.PathBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(0.6f)
                    .sound(SoundType.GRAVEL)
                    .speedFactor(1.2f));
    public static final DeferredItem<BlockItem> GRAVEL_PATH_ITEM = PlatformRegistries.ITEMS.registerSimpleBlockItem("gravel_path", GRAVEL_PATH, Item.Properties::new);

    // ---- stub steam source ----
    public static final DeferredBlock<StubSteamSourceBlock> STUB_STEAM_SOURCE =
            PlatformRegistries.BLOCKS.registerBlock("stub_steam_source", StubSteamSourceBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(1.5f, 6.0f)
                            .sound(SoundType.STONE)
                            .lightLevel(s -> 12));
    /**
     * The stub steam source block glows at light level 12 in every state, because its light
     * function ignores the state argument.
     */
    public static final DeferredItem<BlockItem> STUB_STEAM_SOURCE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("stub_steam_source", STUB_STEAM_SOURCE, Item.Properties::new);

    // ---- boiler multiblock blocks ----
    public static final DeferredBlock<BrassBoilerCasingBlock> BRASS_BOILER_CASING =
            PlatformRegistries.BLOCKS.registerBlock("brass_boiler_casing", BrassBoilerCasingBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(4.0f, 6.0f)
                            .sound(SoundType.METAL));
    /**
     * The firebox is stone-coloured and sounds like stone, unlike the gold-coloured metal casing
     * and drum, but it shares their 4.0 hardness and 6.0 resistance.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.FireboxBlock> FIREBOX =
            PlatformRegistries.BLOCKS.registerBlock("firebox", com.sylenix.tier.t2_steam.block.FireboxBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(4.0f, 6.0f)
                            .sound(SoundType.STONE));
    /**
     * The steam drum uses the same numbers and gold colour as the boiler casing.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.SteamDrumBlock> STEAM_DRUM =
            PlatformRegistries.BLOCKS.registerBlock("steam_drum", com.sylenix.tier.t2_steam.block.SteamDrumBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(4.0f, 6.0f)
                            .sound(SoundType.METAL));
    /**
     * None of these three boiler parts gets a block entity type in this class; they are plain
     * structural blocks for the boiler pattern.
     */
    public static final DeferredItem<BlockItem> BRASS_BOILER_CASING_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("brass_boiler_casing", BRASS_BOILER_CASING, Item.Properties::new);
    public static final DeferredItem<BlockItem> FIREBOX_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("firebox", FIREBOX, Item.Properties::new);
    public static final DeferredItem<BlockItem> STEAM_DRUM_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("steam_drum", STEAM_DRUM, Item.Properties::new);

    // ---- steam turbine multiblock blocks ----
    public static final DeferredBlock<SteamTurbineCasingBlock> STEAM_TURBINE_CASING =
            PlatformRegistries.BLOCKS.registerBlock("steam_turbine_casing", SteamTurbineCasingBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.METAL));
    /**
     * The rotor housing is harder than the turbine casing (4.5 against 3.5) and sets noOcclusion,
     * so neighbouring faces behind it are still drawn.
     */
    public static final DeferredBlock<RotorHousingBlock> ROTOR_HOUSING =
            PlatformRegistries.BLOCKS.registerBlock("rotor_housing", RotorHousingBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> STEAM_TURBINE_CASING_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("steam_turbine_casing", STEAM_TURBINE_CASING, Item.Properties::new);
    public static final DeferredItem<BlockItem> ROTOR_HOUSING_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("rotor_housing", ROTOR_HOUSING, Item.Properties::new);

    // ---- multiblock controllers ----
    public static final DeferredBlock<SteamTurbineControllerBlock> STEAM_TURBINE_CONTROLLER =
            PlatformRegistries.BLOCKS.registerBlock("steam_turbine_controller", SteamTurbineControllerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(4.0f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    /**
     * The turbine controller block above also sets noOcclusion, unlike the turbine casing.
     */
    public static final DeferredItem<BlockItem> STEAM_TURBINE_CONTROLLER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("steam_turbine_controller", STEAM_TURBINE_CONTROLLER, Item.Properties::new);
    /**
     * Unlike the turbine controller, the boiler controller does not set noOcclusion, so it keeps
     * the default occlusion behaviour.
     */
    public static final DeferredBlock<BrassBoilerControllerBlock> BRASS_BOILER_CONTROLLER =
            PlatformRegistries.BLOCKS.registerBlock("brass_boiler_controller", BrassBoilerControllerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(4.5f, 6.0f)
                            .sound(SoundType.METAL));
    public static final DeferredItem<BlockItem> BRASS_BOILER_CONTROLLER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("brass_boiler_controller", BRASS_BOILER_CONTROLLER, Item.Properties::new);

    /**
     * The pressure relief valve is registered without a block entity type in this class.
     */
    public static final DeferredBlock<PressureReliefValveBlock> PRESSURE_RELIEF_VALVE =
            PlatformRegistries.BLOCKS.registerBlock("pressure_relief_valve", PressureReliefValveBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(2.5f, 5.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> PRESSURE_RELIEF_VALVE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("pressure_relief_valve", PRESSURE_RELIEF_VALVE, Item.Properties::new);

    /**
     * The steam engine's block, item, block entity type and menu are spread over separate sections
     * of this class. onRegisterCapabilities puts its rotational output on the face opposite FACING
     * and its steam input on FACING itself.
     */
    public static final DeferredBlock<SteamEngineBlock> STEAM_ENGINE =
            PlatformRegistries.BLOCKS.registerBlock("steam_engine", SteamEngineBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(4.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> STEAM_ENGINE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("steam_engine", STEAM_ENGINE, Item.Properties::new);

    /**
     * In onRegisterCapabilities the pump's rotational input sits on the two faces across FACING,
     * and its fluid connections on FACING and the face opposite.
     */
    public static final DeferredBlock<BrassReciprocatingPumpBlock> BRASS_RECIPROCATING_PUMP =
            PlatformRegistries.BLOCKS.registerBlock("brass_reciprocating_pump", BrassReciprocatingPumpBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> BRASS_RECIPROCATING_PUMP_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("brass_reciprocating_pump", BRASS_RECIPROCATING_PUMP, Item.Properties::new);

    /**
     * Resistance 8.0 is above the 6.0 that most machines here use. The insulated variant below
     * uses the same numbers, and both blocks share the one BRASS_PRESSURE_VESSEL_BE type.
     */
    public static final DeferredBlock<BrassPressureVesselBlock> BRASS_PRESSURE_VESSEL =
            PlatformRegistries.BLOCKS.registerBlock("brass_pressure_vessel", BrassPressureVesselBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(4.0f, 8.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> BRASS_PRESSURE_VESSEL_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("brass_pressure_vessel", BRASS_PRESSURE_VESSEL, Item.Properties::new);

    /**
     * The insulated vessel is a distinct block class, but it is listed as valid for the same block
     * entity type as the plain vessel, so both answer capability queries the same way.
     */
    public static final DeferredBlock<BrassPressureVesselInsulatedBlock> BRASS_PRESSURE_VESSEL_INSULATED =
            PlatformRegistries.BLOCKS.registerBlock("brass_pressure_vessel_insulated", BrassPressureVesselInsulatedBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(4.0f, 8.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> BRASS_PRESSURE_VESSEL_INSULATED_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("brass_pressure_vessel_insulated",
                    BRASS_PRESSURE_VESSEL_INSULATED, Item.Properties::new);

    /**
     * The ejector head exposes a pneumatic node on its front and a fluid node on its rear, both
     * bound in onRegisterCapabilities.
     */
    public static final DeferredBlock<SteamEjectorHeadBlock> STEAM_EJECTOR_HEAD =
            PlatformRegistries.BLOCKS.registerBlock("steam_ejector_head", SteamEjectorHeadBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.5f, 5.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> STEAM_EJECTOR_HEAD_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("steam_ejector_head", STEAM_EJECTOR_HEAD, Item.Properties::new);

    // ---- chemistry: workbench + demijohn ----
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.ChemistryBenchBlock> CHEMISTRY_BENCH =
            PlatformRegistries.BLOCKS.registerBlock("chemistry_bench", com.sylenix.tier.t2_steam.block.ChemistryBenchBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.0f, 5.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    /**
     * The chemistry bench block above is gold-coloured metal with noOcclusion and 3.0 hardness;
     * its capabilities are routed through its side config.
     */
    public static final DeferredItem<BlockItem> CHEMISTRY_BENCH_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("chemistry_bench", CHEMISTRY_BENCH, Item.Properties::new);

    /**
     * The glass demijohn block is the easiest machine here to break (hardness 1.0, resistance
     * 2.0), with wood colour and glass sound.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.GlassDemijohnBlock> GLASS_DEMIJOHN =
            PlatformRegistries.BLOCKS.registerBlock("glass_demijohn", com.sylenix.tier.t2_steam.block.GlassDemijohnBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(1.0f, 2.0f)
                            .sound(SoundType.GLASS)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> GLASS_DEMIJOHN_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("glass_demijohn", GLASS_DEMIJOHN, Item.Properties::new);

    /**
     * The calciner is stone-coloured and sounds like stone, with 3.5 hardness and 6.0 resistance.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.CalcinerBlock> CALCINER =
            PlatformRegistries.BLOCKS.registerBlock("calciner",
                    com.sylenix.tier.t2_steam.block.CalcinerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.STONE)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> CALCINER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("calciner", CALCINER, Item.Properties::new);

    /**
     * The mint's block and block entity classes come from the economy package but are registered
     * with this tier.
     */
    public static final DeferredBlock<MintBlock> MINT =
            PlatformRegistries.BLOCKS.registerBlock("mint",
                    MintBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> MINT_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("mint", MINT, Item.Properties::new);

    /**
     * The firebrick variants share resistance 12.0, twice the 6.0 of most machine blocks here,
     * while their hardness stays at a low 2.5.
     */
    public static final DeferredBlock<Block> FIREBRICK = PlatformRegistries.BLOCKS.registerBlock("firebrick",
            Block::new, () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(2.5f, 12.0f)
                    .sound(SoundType.STONE));
    public static final DeferredItem<BlockItem> FIREBRICK_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("firebrick", FIREBRICK, Item.Properties::new);
    /**
     * Same 2.5 and 12.0 as plain firebrick, with only a gold map colour; the sound stays stone.
     */
    public static final DeferredBlock<Block> BRASS_CASED_FIREBRICK = PlatformRegistries.BLOCKS.registerBlock("brass_cased_firebrick",
            Block::new, () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(2.5f, 12.0f)
                    .sound(SoundType.STONE));
    public static final DeferredItem<BlockItem> BRASS_CASED_FIREBRICK_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("brass_cased_firebrick", BRASS_CASED_FIREBRICK, Item.Properties::new);
    /**
     * The steel-clad variant changes only the map colour to METAL and keeps the stone sound of the
     * other two.
     */
    public static final DeferredBlock<Block> STEEL_CLAD_FIREBRICK = PlatformRegistries.BLOCKS.registerBlock("steel_clad_firebrick",
            Block::new, () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.5f, 12.0f)
                    .sound(SoundType.STONE));
    public static final DeferredItem<BlockItem> STEEL_CLAD_FIREBRICK_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("steel_clad_firebrick", STEEL_CLAD_FIREBRICK, Item.Properties::new);

    /**
     * The Ironworks controller pairs 4.0 hardness with the firebrick's 12.0 resistance.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.IronworksMk1ControllerBlock> IRONWORKS_MK1_CONTROLLER =
            PlatformRegistries.BLOCKS.registerBlock("ironworks_mk1_controller",
                    com.sylenix.tier.t2_steam.block.IronworksMk1ControllerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.0f, 12.0f)
                            .sound(SoundType.METAL));
    public static final DeferredItem<BlockItem> IRONWORKS_MK1_CONTROLLER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("ironworks_mk1_controller",
                    IRONWORKS_MK1_CONTROLLER, Item.Properties::new);
    /**
     * The chimney top is a plain Block with noOcclusion; it has no block entity and no behaviour
     * of its own.
     */
    public static final DeferredBlock<Block> IRONWORKS_MK1_CHIMNEY_TOP = PlatformRegistries.BLOCKS.registerBlock("ironworks_mk1_chimney_top",
            Block::new, () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5f, 12.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion());
    public static final DeferredItem<BlockItem> IRONWORKS_MK1_CHIMNEY_TOP_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("ironworks_mk1_chimney_top", IRONWORKS_MK1_CHIMNEY_TOP, Item.Properties::new);

    // ---- construction: blocks + bulk materials ----
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.IndustrialConcreteBlock> INDUSTRIAL_CONCRETE =
            PlatformRegistries.BLOCKS.registerBlock("industrial_concrete",
                    com.sylenix.tier.t2_steam.block.IndustrialConcreteBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(6.0f, 18.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.STONE));
    /**
     * The industrial concrete block above is the hardest breakable block in this class (6.0) and
     * has the highest resistance apart from the oil seep (18.0). It also needs an accepted tool to
     * drop.
     */
    public static final DeferredItem<BlockItem> INDUSTRIAL_CONCRETE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("industrial_concrete",
                    INDUSTRIAL_CONCRETE, Item.Properties::new);
    /**
     * randomTicks lets the wet concrete receive random ticks. The single strength value of 0.6
     * sets both hardness and resistance, so it breaks and blows up easily.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.WetConcreteBlock> WET_CONCRETE =
            PlatformRegistries.BLOCKS.registerBlock("wet_concrete",
                    com.sylenix.tier.t2_steam.block.WetConcreteBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(0.6f)
                            .sound(SoundType.STONE)
                            .randomTicks());
    public static final DeferredItem<BlockItem> WET_CONCRETE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("wet_concrete",
                    WET_CONCRETE, Item.Properties::new);

    /**
     * The cement mixer has a stone map colour but a metal sound. Its capabilities combine
     * side-config fluid routing with fixed flanking faces for rotation.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.CementMixerBlock> CEMENT_MIXER =
            PlatformRegistries.BLOCKS.registerBlock("cement_mixer",
                    com.sylenix.tier.t2_steam.block.CementMixerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(3.0f, 5.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> CEMENT_MIXER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("cement_mixer", CEMENT_MIXER, Item.Properties::new);

    /**
     * One controller block serves every distillation column height; registerMultiblockControllers
     * maps five pattern IDs to it.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.DistillationColumnControllerBlock> DISTILLATION_COLUMN_CONTROLLER =
            PlatformRegistries.BLOCKS.registerBlock("distillation_column_controller",
                    com.sylenix.tier.t2_steam.block.DistillationColumnControllerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> DISTILLATION_COLUMN_CONTROLLER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("distillation_column_controller",
                    DISTILLATION_COLUMN_CONTROLLER, Item.Properties::new);

    // Manifold blocks: fluid ports for a formed multiblock.
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.BrassBoilerManifoldBlock> BRASS_BOILER_MANIFOLD =
            PlatformRegistries.BLOCKS.registerBlock("brass_boiler_manifold",
                    com.sylenix.tier.t2_steam.block.BrassBoilerManifoldBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(4.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    /**
     * Manifold item. The capabilities of every manifold come from registerManifoldCaps, so none of
     * them is bound individually in onRegisterCapabilities.
     */
    public static final DeferredItem<BlockItem> BRASS_BOILER_MANIFOLD_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("brass_boiler_manifold",
                    BRASS_BOILER_MANIFOLD, Item.Properties::new);

    /**
     * The distillation manifold matches the column controller's 3.5 hardness and 6.0 resistance.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.DistillationColumnManifoldBlock> DISTILLATION_COLUMN_MANIFOLD =
            PlatformRegistries.BLOCKS.registerBlock("distillation_column_manifold",
                    com.sylenix.tier.t2_steam.block.DistillationColumnManifoldBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> DISTILLATION_COLUMN_MANIFOLD_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("distillation_column_manifold",
                    DISTILLATION_COLUMN_MANIFOLD, Item.Properties::new);

    /**
     * The turbine manifold uses the METAL colour like the rotor housing, with 4.0 hardness.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.turbine.SteamTurbineManifoldBlock> STEAM_TURBINE_MANIFOLD =
            PlatformRegistries.BLOCKS.registerBlock("steam_turbine_manifold",
                    com.sylenix.tier.t2_steam.block.turbine.SteamTurbineManifoldBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.0f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> STEAM_TURBINE_MANIFOLD_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("steam_turbine_manifold",
                    STEAM_TURBINE_MANIFOLD, Item.Properties::new);

    /**
     * The Ironworks manifold is stone-coloured but sounds like metal, with 4.5 hardness.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.IronworksMk1ManifoldBlock> IRONWORKS_MK1_MANIFOLD =
            PlatformRegistries.BLOCKS.registerBlock("ironworks_mk1_manifold",
                    com.sylenix.tier.t2_steam.block.IronworksMk1ManifoldBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(4.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> IRONWORKS_MK1_MANIFOLD_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("ironworks_mk1_manifold",
                    IRONWORKS_MK1_MANIFOLD, Item.Properties::new);

    // Distillation column structural blocks.
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.DistillationColumnFrameBlock> DISTILLATION_COLUMN_FRAME =
            PlatformRegistries.BLOCKS.registerBlock("distillation_column_frame",
                    com.sylenix.tier.t2_steam.block.DistillationColumnFrameBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.0f, 5.0f)
                            .sound(SoundType.METAL));
    /**
     * The column frame is a full structural block; unlike the glass and port it does not set
     * noOcclusion.
     */
    public static final DeferredItem<BlockItem> DISTILLATION_COLUMN_FRAME_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("distillation_column_frame",
                    DISTILLATION_COLUMN_FRAME, Item.Properties::new);

    /**
     * isViewBlocking and isSuffocating both return false for every state, so the glass neither
     * blocks a player's view from inside nor suffocates them, on top of not occluding neighbours.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.DistillationColumnGlassBlock> DISTILLATION_COLUMN_GLASS =
            PlatformRegistries.BLOCKS.registerBlock("distillation_column_glass",
                    com.sylenix.tier.t2_steam.block.DistillationColumnGlassBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GLOW_LICHEN)
                            .strength(2.0f, 4.0f)
                            .sound(SoundType.GLASS)
                            .noOcclusion()
                            .isViewBlocking((s, l, p) -> false)
                            .isSuffocating((s, l, p) -> false));
    public static final DeferredItem<BlockItem> DISTILLATION_COLUMN_GLASS_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("distillation_column_glass",
                    DISTILLATION_COLUMN_GLASS, Item.Properties::new);

    /**
     * The port block sets noOcclusion and otherwise matches the frame's 3.0 hardness and 5.0
     * resistance.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.DistillationColumnPortBlock> DISTILLATION_COLUMN_PORT =
            PlatformRegistries.BLOCKS.registerBlock("distillation_column_port",
                    com.sylenix.tier.t2_steam.block.DistillationColumnPortBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.0f, 5.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> DISTILLATION_COLUMN_PORT_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("distillation_column_port",
                    DISTILLATION_COLUMN_PORT, Item.Properties::new);

    /**
     * The tray is, like the frame, a full occluding block with no noOcclusion.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.DistillationColumnTrayBlock> DISTILLATION_COLUMN_TRAY =
            PlatformRegistries.BLOCKS.registerBlock("distillation_column_tray",
                    com.sylenix.tier.t2_steam.block.DistillationColumnTrayBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.0f, 5.0f)
                            .sound(SoundType.METAL));
    public static final DeferredItem<BlockItem> DISTILLATION_COLUMN_TRAY_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("distillation_column_tray",
                    DISTILLATION_COLUMN_TRAY, Item.Properties::new);

    /**
     * The vent block sets noOcclusion and uses the frame's numbers.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.DistillationColumnVentBlock> DISTILLATION_COLUMN_VENT =
            PlatformRegistries.BLOCKS.registerBlock("distillation_column_vent",
                    com.sylenix.tier.t2_steam.block.DistillationColumnVentBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.0f, 5.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> DISTILLATION_COLUMN_VENT_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("distillation_column_vent",
                    DISTILLATION_COLUMN_VENT, Item.Properties::new);

    // ---- petroleum surface ----
    public static final DeferredBlock<OilSeepBlock> OIL_SEEP =
            PlatformRegistries.BLOCKS.registerBlock("oil_seep", OilSeepBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            // Unbreakable.
                            .strength(-1.0f, 3_600_000.0f)
                            .noOcclusion()
                            .noLootTable()
                            .sound(SoundType.MUD));
    /**
     * The oil seep block above uses a resistance of 3,600,000, the value vanilla gives bedrock, so
     * explosions cannot remove it either. With noLootTable it drops nothing, even though it still
     * has a block item.
     */
    public static final DeferredItem<BlockItem> OIL_SEEP_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("oil_seep", OIL_SEEP, Item.Properties::new);

    /**
     * The depleted seep breaks easily (0.5) but also has noLootTable, so breaking it leaves
     * nothing behind.
     */
    public static final DeferredBlock<DepletedSeepBlock> DEPLETED_SEEP =
            PlatformRegistries.BLOCKS.registerBlock("depleted_seep", DepletedSeepBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(0.5f)
                            .noLootTable()
                            .sound(SoundType.GRAVEL));
    public static final DeferredItem<BlockItem> DEPLETED_SEEP_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("depleted_seep", DEPLETED_SEEP, Item.Properties::new);

    /**
     * The surface pumpjack takes rotation on the faces flanking FACING and delivers fluid on its
     * back face, as bound in onRegisterCapabilities.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.SurfacePumpjackBlock> SURFACE_PUMPJACK =
            PlatformRegistries.BLOCKS.registerBlock("surface_pumpjack",
                    com.sylenix.tier.t2_steam.block.SurfacePumpjackBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0f, 5.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredItem<BlockItem> SURFACE_PUMPJACK_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("surface_pumpjack", SURFACE_PUMPJACK, Item.Properties::new);

    // ---- storage: industrial crate ----
    public static final DeferredBlock<IndustrialCrateBlock> INDUSTRIAL_CRATE =
            PlatformRegistries.BLOCKS.registerBlock("industrial_crate", IndustrialCrateBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.0f, 8.0f)
                            .sound(SoundType.METAL));
    /**
     * The industrial crate block above has no noOcclusion, unlike the labeled container below.
     * Both expose their whole inventory on every side.
     */
    public static final DeferredItem<BlockItem> INDUSTRIAL_CRATE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("industrial_crate", INDUSTRIAL_CRATE, Item.Properties::new);

    // ---- storage: labeled container ----
    public static final DeferredBlock<LabeledContainerBlock> LABELED_CONTAINER =
            PlatformRegistries.BLOCKS.registerBlock("labeled_container", LabeledContainerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    /**
     * The labeled container uses lower hardness than the crate (3.0 against 4.0) and sets
     * noOcclusion.
     */
    public static final DeferredItem<BlockItem> LABELED_CONTAINER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("labeled_container", LABELED_CONTAINER, Item.Properties::new);

    // ---- storage: grain silo (multiblock) ----
    // Controller, stackable segment and top cap.
    public static final DeferredBlock<GrainSiloControllerBlock> GRAIN_SILO_CONTROLLER =
            PlatformRegistries.BLOCKS.registerBlock("grain_silo_controller",
                    GrainSiloControllerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.0f, 8.0f)
                            .sound(SoundType.METAL));
    /**
     * The controller, segment and top share one properties profile: metal colour, 4.0 hardness and
     * 8.0 resistance.
     */
    public static final DeferredItem<BlockItem> GRAIN_SILO_CONTROLLER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("grain_silo_controller",
                    GRAIN_SILO_CONTROLLER, Item.Properties::new);

    /**
     * Segments have no block entity type here; their item capability is forwarded to the assembled
     * controller.
     */
    public static final DeferredBlock<GrainSiloSegmentBlock> GRAIN_SILO_SEGMENT =
            PlatformRegistries.BLOCKS.registerBlock("grain_silo_segment",
                    GrainSiloSegmentBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.0f, 8.0f)
                            .sound(SoundType.METAL));
    public static final DeferredItem<BlockItem> GRAIN_SILO_SEGMENT_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("grain_silo_segment",
                    GRAIN_SILO_SEGMENT, Item.Properties::new);

    /**
     * The top cap is forwarded to the controller through the same provider that the segments use.
     */
    public static final DeferredBlock<GrainSiloTopBlock> GRAIN_SILO_TOP =
            PlatformRegistries.BLOCKS.registerBlock("grain_silo_top",
                    GrainSiloTopBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.0f, 8.0f)
                            .sound(SoundType.METAL));
    public static final DeferredItem<BlockItem> GRAIN_SILO_TOP_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("grain_silo_top",
                    GRAIN_SILO_TOP, Item.Properties::new);

    // ---- belt pulley junctions ----
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.BeltPulleyJunctionBlock> BELT_PULLEY_JUNCTION =
            PlatformRegistries.BLOCKS.registerBlock("belt_pulley_junction",
                    com.sylenix.tier.t2_steam.block.BeltPulleyJunctionBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.5f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    /**
     * The standard junction has a block entity type whose rotational faces are chosen by
     * exposesOn.
     */
    public static final DeferredItem<BlockItem> BELT_PULLEY_JUNCTION_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("belt_pulley_junction",
                    BELT_PULLEY_JUNCTION, Item.Properties::new);

    /**
     * The heavy-duty junction uses the same block properties as the standard one.
     */
    public static final DeferredBlock<com.sylenix.tier.t2_steam.block.HeavyDutyBeltPulleyJunctionBlock> HEAVY_DUTY_BELT_PULLEY_JUNCTION =
            PlatformRegistries.BLOCKS.registerBlock("heavy_duty_belt_pulley_junction",
                    com.sylenix.tier.t2_steam.block.HeavyDutyBeltPulleyJunctionBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.5f)
                            .sound(SoundType.METAL)
                            .noOcclusion());
    /**
     * The heavy-duty item is registered through the overload that edits the given properties
     * instead of supplying fresh ones, so its stack is capped at 16 while the standard junction
     * keeps 64.
     */
    public static final DeferredItem<BlockItem> HEAVY_DUTY_BELT_PULLEY_JUNCTION_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("heavy_duty_belt_pulley_junction",
                    HEAVY_DUTY_BELT_PULLEY_JUNCTION, p -> p.stacksTo(16));

    // ---- ghost projector ----
    public static final DeferredBlock<GhostProjectorBlock> GHOST_PROJECTOR =
            PlatformRegistries.BLOCKS.registerBlock("ghost_projector",
                    GhostProjectorBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.0f, 4.0f)
                            .sound(SoundType.METAL)
                            .lightLevel(state -> state.getValue(GhostProjectorBlock.PROJECTING) ? 8 : 0));
    /**
     * The projector block above computes its light from PROJECTING: a true state gives level 8 and
     * a false state gives 0, so the light follows the block state.
     */
    public static final DeferredItem<BlockItem> GHOST_PROJECTOR_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("ghost_projector", GHOST_PROJECTOR, Item.Properties::new);

    // ---- blueprint filing cabinet ----
    public static final DeferredBlock<BlueprintFilingCabinetBlock> BLUEPRINT_FILING_CABINET =
            PlatformRegistries.BLOCKS.registerBlock("blueprint_filing_cabinet",
                    BlueprintFilingCabinetBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0f, 6.0f)
                            .sound(SoundType.METAL));
    /**
     * The filing cabinet block class comes from the construction package, like the ghost
     * projector, but is registered here.
     */
    public static final DeferredItem<BlockItem> BLUEPRINT_FILING_CABINET_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("blueprint_filing_cabinet",
                    BLUEPRINT_FILING_CABINET, Item.Properties::new);

    // ---- block entities ----
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrucibleBlockEntity>> CRUCIBLE_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("crucible", () ->
                    new BlockEntityType<>(CrucibleBlockEntity::new, CRUCIBLE.get()));

    /**
     * The factory refers to its own holder through the qualified name Tier2Steam.BRASS_PIPE_BE.
     * Java rejects a field's simple name inside its own initialiser, but the qualified form
     * compiles. Because the lambda only runs when a pipe block entity is created, the holder is
     * bound by then.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BrassPipeBlockEntity>> BRASS_PIPE_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("brass_pipe", () ->
                    new BlockEntityType<>((pos, state) -> new BrassPipeBlockEntity(Tier2Steam.BRASS_PIPE_BE.get(), pos, state), BRASS_PIPE.get()));

    // ---- chalk mark block entities ----
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.GlowChalkMarkBlockEntity>>
            GLOW_CHALK_MARK_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("glow_chalk_mark",
                    () -> new BlockEntityType<>(com.sylenix.tier.t2_steam.block.GlowChalkMarkBlockEntity::new,
                            GLOW_CHALK_MARK.get()));
    /**
     * The UV chalk mark gets its own block entity type, built with the same supplier pattern as
     * the glow mark's.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.UvChalkMarkBlockEntity>>
            UV_CHALK_MARK_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("uv_chalk_mark",
                    () -> new BlockEntityType<>(com.sylenix.tier.t2_steam.block.UvChalkMarkBlockEntity::new,
                            UV_CHALK_MARK.get()));

    /**
     * Uses the same qualified self-reference as the plain pipe, so the insulated block entity is
     * constructed with its own type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BrassPipeInsulatedBlockEntity>> BRASS_PIPE_INSULATED_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("brass_pipe_insulated", () ->
                    new BlockEntityType<>((pos, state) -> new BrassPipeInsulatedBlockEntity(Tier2Steam.BRASS_PIPE_INSULATED_BE.get(), pos, state), BRASS_PIPE_INSULATED.get()));

    /**
     * Self-referencing type like the pipes; the stub steam source receives STUB_STEAM_SOURCE_BE
     * when created.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StubSteamSourceBlockEntity>> STUB_STEAM_SOURCE_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("stub_steam_source", () ->
                    new BlockEntityType<>((pos, state) -> new StubSteamSourceBlockEntity(Tier2Steam.STUB_STEAM_SOURCE_BE.get(), pos, state), STUB_STEAM_SOURCE.get()));

    /**
     * The constructor reference is passed directly, so BrassBoilerControllerBlockEntity takes only
     * a position and a state. Unlike the pipe types, no type holder is handed in from here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BrassBoilerControllerBlockEntity>> BRASS_BOILER_CONTROLLER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("brass_boiler_controller", () ->
                    new BlockEntityType<>(BrassBoilerControllerBlockEntity::new, BRASS_BOILER_CONTROLLER.get()));

    /**
     * Steam engine type, valid only for the steam engine block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamEngineBlockEntity>> STEAM_ENGINE_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("steam_engine", () ->
                    new BlockEntityType<>(SteamEngineBlockEntity::new, STEAM_ENGINE.get()));

    /**
     * The pump's block entity carries both its rotational and its fluid capability, bound in
     * onRegisterCapabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BrassReciprocatingPumpBlockEntity>> BRASS_RECIPROCATING_PUMP_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("brass_reciprocating_pump", () ->
                    new BlockEntityType<>(BrassReciprocatingPumpBlockEntity::new, BRASS_RECIPROCATING_PUMP.get()));

    /**
     * Lists both the plain and the insulated vessel block as valid, so both use this one type and
     * the capability providers below cover both. Which half a given entity belongs to is read from
     * its block state through isLower.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BrassPressureVesselBlockEntity>> BRASS_PRESSURE_VESSEL_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("brass_pressure_vessel", () ->
                    new BlockEntityType<>(BrassPressureVesselBlockEntity::new, BRASS_PRESSURE_VESSEL.get(), BRASS_PRESSURE_VESSEL_INSULATED.get()));

    /**
     * The ejector head type carries both a pneumatic and a fluid capability.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamEjectorHeadBlockEntity>> STEAM_EJECTOR_HEAD_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("steam_ejector_head", () ->
                    new BlockEntityType<>(SteamEjectorHeadBlockEntity::new, STEAM_EJECTOR_HEAD.get()));

    /**
     * The turbine controller's faces are read through its own facing() method rather than a block
     * state property.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamTurbineControllerBlockEntity>> STEAM_TURBINE_CONTROLLER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("steam_turbine_controller", () ->
                    new BlockEntityType<>(SteamTurbineControllerBlockEntity::new, STEAM_TURBINE_CONTROLLER.get()));

    /**
     * The chemistry bench type has item, fluid, gas and fluid-node bindings, all resolved per
     * side.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChemistryBenchBlockEntity>> CHEMISTRY_BENCH_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("chemistry_bench", () ->
                    new BlockEntityType<>(ChemistryBenchBlockEntity::new, CHEMISTRY_BENCH.get()));

    /**
     * The calciner type gets the same four kinds of binding as the chemistry bench.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CalcinerBlockEntity>> CALCINER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("calciner", () ->
                    new BlockEntityType<>(CalcinerBlockEntity::new, CALCINER.get()));

    /**
     * The mint's block entity class comes from the economy package and is valid only for the MINT
     * block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MintBlockEntity>> MINT_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("mint", () ->
                    new BlockEntityType<>(MintBlockEntity::new, MINT.get()));

    /**
     * The Ironworks controller's item access is fixed to the top and bottom faces.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IronworksMk1ControllerBlockEntity>> IRONWORKS_MK1_CONTROLLER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("ironworks_mk1_controller", () ->
                    new BlockEntityType<>(IronworksMk1ControllerBlockEntity::new, IRONWORKS_MK1_CONTROLLER.get()));

    /**
     * The demijohn exposes its tank and itself on every face.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GlassDemijohnBlockEntity>> GLASS_DEMIJOHN_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("glass_demijohn", () ->
                    new BlockEntityType<>(GlassDemijohnBlockEntity::new, GLASS_DEMIJOHN.get()));

    /**
     * The cement mixer type carries item, fluid, rotational and fluid-node capabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CementMixerBlockEntity>> CEMENT_MIXER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("cement_mixer", () ->
                    new BlockEntityType<>(CementMixerBlockEntity::new, CEMENT_MIXER.get()));

    /**
     * The distillation controller block entity gets no capability registration of its own in
     * onRegisterCapabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DistillationColumnControllerBlockEntity>> DISTILLATION_COLUMN_CONTROLLER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("distillation_column_controller", () ->
                    new BlockEntityType<>(DistillationColumnControllerBlockEntity::new, DISTILLATION_COLUMN_CONTROLLER.get()));

    /**
     * The four manifold types are created here, and each is later passed to registerManifoldCaps,
     * which gives all of them the same link-gated fluid handler and node.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.BrassBoilerManifoldBlockEntity>> BRASS_BOILER_MANIFOLD_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("brass_boiler_manifold", () ->
                    new BlockEntityType<>(com.sylenix.tier.t2_steam.block.BrassBoilerManifoldBlockEntity::new, BRASS_BOILER_MANIFOLD.get()));

    /**
     * Distillation column manifold type, valid only for its own block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.DistillationColumnManifoldBlockEntity>> DISTILLATION_COLUMN_MANIFOLD_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("distillation_column_manifold", () ->
                    new BlockEntityType<>(com.sylenix.tier.t2_steam.block.DistillationColumnManifoldBlockEntity::new, DISTILLATION_COLUMN_MANIFOLD.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.turbine.SteamTurbineManifoldBlockEntity>> STEAM_TURBINE_MANIFOLD_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("steam_turbine_manifold", () ->
                    new BlockEntityType<>(com.sylenix.tier.t2_steam.block.turbine.SteamTurbineManifoldBlockEntity::new, STEAM_TURBINE_MANIFOLD.get()));

    /**
     * Ironworks manifold type; like the other three it is bound only through registerManifoldCaps.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.IronworksMk1ManifoldBlockEntity>> IRONWORKS_MK1_MANIFOLD_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("ironworks_mk1_manifold", () ->
                    new BlockEntityType<>(com.sylenix.tier.t2_steam.block.IronworksMk1ManifoldBlockEntity::new, IRONWORKS_MK1_MANIFOLD.get()));

    /**
     * The oil seep has a block entity type even though the block cannot be broken by hand and has
     * no loot table.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OilSeepBlockEntity>> OIL_SEEP_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("oil_seep", () ->
                    new BlockEntityType<>(OilSeepBlockEntity::new, OIL_SEEP.get()));

    /**
     * The pumpjack type exposes its output handler and extract node on its back face.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SurfacePumpjackBlockEntity>> SURFACE_PUMPJACK_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("surface_pumpjack", () ->
                    new BlockEntityType<>(SurfacePumpjackBlockEntity::new, SURFACE_PUMPJACK.get()));

    /**
     * The crate's block entity is wrapped as a vanilla container for item access.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IndustrialCrateBlockEntity>> INDUSTRIAL_CRATE_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("industrial_crate", () ->
                    new BlockEntityType<>(IndustrialCrateBlockEntity::new, INDUSTRIAL_CRATE.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LabeledContainerBlockEntity>> LABELED_CONTAINER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("labeled_container", () ->
                    new BlockEntityType<>(LabeledContainerBlockEntity::new, LABELED_CONTAINER.get()));

    /**
     * The silo controller type is the only one of the three silo blocks with a block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GrainSiloControllerBlockEntity>> GRAIN_SILO_CONTROLLER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("grain_silo_controller", () ->
                    new BlockEntityType<>(GrainSiloControllerBlockEntity::new, GRAIN_SILO_CONTROLLER.get()));

    /**
     * Standard junction type; its rotational faces depend on exposesOn.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.BeltPulleyJunctionBlockEntity>> BELT_PULLEY_JUNCTION_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("belt_pulley_junction", () ->
                    new BlockEntityType<>(com.sylenix.tier.t2_steam.block.BeltPulleyJunctionBlockEntity::new, BELT_PULLEY_JUNCTION.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_steam.block.HeavyDutyBeltPulleyJunctionBlockEntity>> HEAVY_DUTY_BELT_PULLEY_JUNCTION_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("heavy_duty_belt_pulley_junction", () ->
                    new BlockEntityType<>(com.sylenix.tier.t2_steam.block.HeavyDutyBeltPulleyJunctionBlockEntity::new, HEAVY_DUTY_BELT_PULLEY_JUNCTION.get()));

    // ---- construction block entities ----
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GhostProjectorBlockEntity>> GHOST_PROJECTOR_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("ghost_projector", () ->
                    new BlockEntityType<>(GhostProjectorBlockEntity::new, GHOST_PROJECTOR.get()));

    /**
     * The cabinet's inventory is exposed on every side through VanillaContainerWrapper.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlueprintFilingCabinetBlockEntity>>
            BLUEPRINT_FILING_CABINET_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("blueprint_filing_cabinet", () ->
                    new BlockEntityType<>(BlueprintFilingCabinetBlockEntity::new,
                            BLUEPRINT_FILING_CABINET.get()));

    // ---- menus ----
    public static final DeferredHolder<MenuType<?>, MenuType<CrucibleMenu>> CRUCIBLE_MENU =
            PlatformRegistries.MENU_TYPES.register("crucible", () -> IMenuTypeExtension.create(CrucibleMenu::new));

    /**
     * The merchant shop menu comes from the economy package and has no block or block entity
     * registered alongside it in this class.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.economy.menu.MerchantShopMenu>> MERCHANT_SHOP_MENU =
            PlatformRegistries.MENU_TYPES.register("merchant_shop", () -> IMenuTypeExtension.create(com.sylenix.economy.menu.MerchantShopMenu::new));

    // ---- ghost projector menu ----
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.construction.menu.GhostProjectorMenu>> GHOST_PROJECTOR_MENU =
            PlatformRegistries.MENU_TYPES.register("ghost_projector", () ->
                    IMenuTypeExtension.create(com.sylenix.construction.menu.GhostProjectorMenu::clientSide));

    /**
     * The filing cabinet menu comes from the construction package; its constructor receives the
     * server's extra data buffer through IMenuTypeExtension.create.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.construction.menu.BlueprintFilingCabinetMenu>>
            BLUEPRINT_FILING_CABINET_MENU = PlatformRegistries.MENU_TYPES.register("blueprint_filing_cabinet", () ->
                    IMenuTypeExtension.create(com.sylenix.construction.menu.BlueprintFilingCabinetMenu::new));

    /**
     * From here on, every menu uses IMenuTypeExtension.create, so each constructor passed receives
     * the window id, the player inventory and the server's extra data buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<BrassBoilerControllerMenu>> BRASS_BOILER_CONTROLLER_MENU =
            PlatformRegistries.MENU_TYPES.register("brass_boiler_controller", () ->
                    IMenuTypeExtension.create(BrassBoilerControllerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<SteamEngineMenu>> STEAM_ENGINE_MENU =
            PlatformRegistries.MENU_TYPES.register("steam_engine", () ->
                    IMenuTypeExtension.create(SteamEngineMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<SteamEjectorHeadMenu>> STEAM_EJECTOR_HEAD_MENU =
            PlatformRegistries.MENU_TYPES.register("steam_ejector_head", () ->
                    IMenuTypeExtension.create(SteamEjectorHeadMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<BrassReciprocatingPumpMenu>> BRASS_RECIPROCATING_PUMP_MENU =
            PlatformRegistries.MENU_TYPES.register("brass_reciprocating_pump", () ->
                    IMenuTypeExtension.create(BrassReciprocatingPumpMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<BrassPressureVesselMenu>> BRASS_PRESSURE_VESSEL_MENU =
            PlatformRegistries.MENU_TYPES.register("brass_pressure_vessel", () ->
                    IMenuTypeExtension.create(BrassPressureVesselMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<SteamTurbineControllerMenu>> STEAM_TURBINE_CONTROLLER_MENU =
            PlatformRegistries.MENU_TYPES.register("steam_turbine_controller", () ->
                    IMenuTypeExtension.create(SteamTurbineControllerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ChemistryBenchMenu>> CHEMISTRY_BENCH_MENU =
            PlatformRegistries.MENU_TYPES.register("chemistry_bench", () ->
                    IMenuTypeExtension.create(ChemistryBenchMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CalcinerMenu>> CALCINER_MENU =
            PlatformRegistries.MENU_TYPES.register("calciner", () ->
                    IMenuTypeExtension.create(CalcinerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<MintMenu>> MINT_MENU =
            PlatformRegistries.MENU_TYPES.register("mint", () ->
                    IMenuTypeExtension.create(MintMenu::new));

    /**
     * Registered under the controller's path, ironworks_mk1_controller, rather than a separate
     * menu name.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<IronworksMk1Menu>> IRONWORKS_MK1_CONTROLLER_MENU =
            PlatformRegistries.MENU_TYPES.register("ironworks_mk1_controller", () ->
                    IMenuTypeExtension.create(IronworksMk1Menu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CementMixerMenu>> CEMENT_MIXER_MENU =
            PlatformRegistries.MENU_TYPES.register("cement_mixer", () ->
                    IMenuTypeExtension.create(CementMixerMenu::new));

    /**
     * Serves the distillation column controller, whichever of the five heights the column was
     * formed at.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.DistillationColumnMenu>> DISTILLATION_COLUMN_CONTROLLER_MENU =
            PlatformRegistries.MENU_TYPES.register("distillation_column_controller", () ->
                    IMenuTypeExtension.create(com.sylenix.tier.t2_steam.menu.DistillationColumnMenu::new));

    /**
     * Each manifold type has its own menu type, registered under the same path as the manifold
     * block.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.BrassBoilerManifoldMenu>>
            BRASS_BOILER_MANIFOLD_MENU = PlatformRegistries.MENU_TYPES.register("brass_boiler_manifold", () ->
                    IMenuTypeExtension.create(com.sylenix.tier.t2_steam.menu.BrassBoilerManifoldMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.DistillationColumnManifoldMenu>>
            DISTILLATION_COLUMN_MANIFOLD_MENU = PlatformRegistries.MENU_TYPES.register("distillation_column_manifold", () ->
                    IMenuTypeExtension.create(com.sylenix.tier.t2_steam.menu.DistillationColumnManifoldMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.IronworksMk1ManifoldMenu>>
            IRONWORKS_MK1_MANIFOLD_MENU = PlatformRegistries.MENU_TYPES.register("ironworks_mk1_manifold", () ->
                    IMenuTypeExtension.create(com.sylenix.tier.t2_steam.menu.IronworksMk1ManifoldMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_steam.menu.turbine.SteamTurbineManifoldMenu>>
            STEAM_TURBINE_MANIFOLD_MENU = PlatformRegistries.MENU_TYPES.register("steam_turbine_manifold", () ->
                    IMenuTypeExtension.create(com.sylenix.tier.t2_steam.menu.turbine.SteamTurbineManifoldMenu::new));

    /**
     * The pumpjack's menu shares the path surface_pumpjack with its block and block entity type.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SurfacePumpjackMenu>> SURFACE_PUMPJACK_MENU =
            PlatformRegistries.MENU_TYPES.register("surface_pumpjack", () ->
                    IMenuTypeExtension.create(SurfacePumpjackMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<IndustrialCrateMenu>> INDUSTRIAL_CRATE_MENU =
            PlatformRegistries.MENU_TYPES.register("industrial_crate", () ->
                    IMenuTypeExtension.create(IndustrialCrateMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<LabeledContainerMenu>> LABELED_CONTAINER_MENU =
            PlatformRegistries.MENU_TYPES.register("labeled_container", () ->
                    IMenuTypeExtension.create(LabeledContainerMenu::new));

    /**
     * Registered under grain_silo_controller, the same path as the controller block and its block
     * entity type, although the field is named GRAIN_SILO_MENU.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GrainSiloMenu>> GRAIN_SILO_MENU =
            PlatformRegistries.MENU_TYPES.register("grain_silo_controller", () ->
                    IMenuTypeExtension.create(GrainSiloMenu::new));

    /**
     * The stub steam source menu also receives the open-request buffer; separate stub networking
     * is registered in bootstrap.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<StubSteamSourceMenu>> STUB_STEAM_SOURCE_MENU =
            PlatformRegistries.MENU_TYPES.register("stub_steam_source", () ->
                    IMenuTypeExtension.create(StubSteamSourceMenu::new));

    /** Hooks this tier's listeners, reload listeners, commands and multiblock controllers. */
    public static void bootstrap(IEventBus modEventBus) {
        // The capability listener only runs because it is added here, so bootstrap has to be
        // called before the mod bus posts RegisterCapabilitiesEvent; otherwise none of the
        // bindings in onRegisterCapabilities exist.
        modEventBus.addListener(Tier2Steam::onRegisterCapabilities);

        // Instant-break handling for brass pipes.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(BrassPipeInstantBreakListener.class);

        // Curios integration is registered only when the Curios mod is present.
        if (com.sylenix.compat.curios.CuriosCompat.isPresent()) {
            // Because the listener is added inside the check, the compat class's register method
            // is only referenced when isPresent() reports the mod; otherwise nothing from the
            // Curios bridge is placed on the mod bus.
            modEventBus.addListener(com.sylenix.compat.curios.T2SpectaclesCurioCapability::register);
        }
        // Tier 2 food items.
        com.sylenix.tier.t2_steam.item.Tier2FoodItems.bootstrap();
        // Data-reload listeners for the tier's recipe types.
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t2_steam.recipe.CrucibleRecipe.LISTENER_ID,
                com.sylenix.tier.t2_steam.recipe.CrucibleRecipe.LOADER);
        // Each recipe class provides a listener ID and a loader, and every pair goes through the
        // same PlatformEvents call. Eleven recipe types are registered this way, from
        // CrucibleRecipe to MashFermentationRecipe.
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t2_steam.recipe.ChemistryBenchRecipe.LISTENER_ID,
                com.sylenix.tier.t2_steam.recipe.ChemistryBenchRecipe.LOADER);
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t2_steam.recipe.CalcinerRecipe.LISTENER_ID,
                com.sylenix.tier.t2_steam.recipe.CalcinerRecipe.LOADER);
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t2_steam.recipe.IronworksMk1Recipe.LISTENER_ID,
                com.sylenix.tier.t2_steam.recipe.IronworksMk1Recipe.LOADER);
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t2_steam.recipe.CementMixerRecipe.LISTENER_ID,
                com.sylenix.tier.t2_steam.recipe.CementMixerRecipe.LOADER);
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t2_steam.recipe.DistillationRecipe.LISTENER_ID,
                com.sylenix.tier.t2_steam.recipe.DistillationRecipe.LOADER);
        // The last five reload listeners (baking, canning, smoking, curing, mash fermentation)
        // belong to the provender machines registered above.
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t2_steam.recipe.BakingRecipe.LISTENER_ID,
                com.sylenix.tier.t2_steam.recipe.BakingRecipe.LOADER);
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t2_steam.recipe.CanningRecipe.LISTENER_ID,
                com.sylenix.tier.t2_steam.recipe.CanningRecipe.LOADER);
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t2_steam.recipe.SmokingRecipe.LISTENER_ID,
                com.sylenix.tier.t2_steam.recipe.SmokingRecipe.LOADER);
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t2_steam.recipe.CuringRecipe.LISTENER_ID,
                com.sylenix.tier.t2_steam.recipe.CuringRecipe.LOADER);
        com.sylenix.platform.event.PlatformEvents.registerDataReloadListener(
                com.sylenix.tier.t2_steam.recipe.MashFermentationRecipe.LISTENER_ID,
                com.sylenix.tier.t2_steam.recipe.MashFermentationRecipe.LOADER);

        // Stub steam source command.
        com.sylenix.platform.event.PlatformEvents.onRegisterCommands(
                (dispatcher, buildCtx) ->
                        com.sylenix.tier.t2_steam.command.StubSteamSourceCommand.register(dispatcher));

        // Stub steam source networking.
        com.sylenix.tier.t2_steam.command.StubSteamSourceNetwork.register(modEventBus);

        // Map multiblock pattern IDs to their controller blocks.
        registerMultiblockControllers();
    }

    /**
     * Maps each multiblock pattern ID in the sylenix namespace to its controller block. The
     * DeferredBlock holders are passed rather than get(), so no block needs to be resolved when
     * this runs.
     */
    private static void registerMultiblockControllers() {
        // Three multiblocks have one fixed pattern ID each; the distillation column and the grain
        // silo below get one ID per height instead.
        com.sylenix.multiblock.pattern.MultiblockControllerRegistry.register(
                Identifier.fromNamespaceAndPath("sylenix", "brass_boiler"),
                BRASS_BOILER_CONTROLLER);
        // The steam turbine pattern maps to the controller block whose capabilities read
        // be.facing().
        com.sylenix.multiblock.pattern.MultiblockControllerRegistry.register(
                Identifier.fromNamespaceAndPath("sylenix", "steam_turbine"),
                STEAM_TURBINE_CONTROLLER);
        // The Ironworks pattern maps to its controller, which also serves items through fixed top
        // and bottom faces.
        com.sylenix.multiblock.pattern.MultiblockControllerRegistry.register(
                Identifier.fromNamespaceAndPath("sylenix", "ironworks_mk1"),
                IRONWORKS_MK1_CONTROLLER);
        // One pattern ID per supported distillation column height (5 to 9),
        // all resolving to the same controller block.
        for (int height = 5; height <= 9; height++) {
            // The bounds are inclusive, which gives five IDs from
            // sylenix:distillation_column_5 to sylenix:distillation_column_9, all mapped
            // to one controller. Example: a height of 7 is registered as
            // sylenix:distillation_column_7. A pattern for any other height has no controller
            // here.
            com.sylenix.multiblock.pattern.MultiblockControllerRegistry.register(
                    Identifier.fromNamespaceAndPath("sylenix", "distillation_column_" + height),
                    DISTILLATION_COLUMN_CONTROLLER);
        }
        // One pattern ID per supported grain silo height (3 to 7).
        for (int height = 3; height <= 7; height++) {
            // The bounds are inclusive, which gives five IDs from sylenix:grain_silo_3 to
            // sylenix:grain_silo_7, all mapped to the silo controller.
            com.sylenix.multiblock.pattern.MultiblockControllerRegistry.register(
                    Identifier.fromNamespaceAndPath("sylenix", "grain_silo_" + height),
                    GRAIN_SILO_CONTROLLER);
        }
    }

    /**
     * Runs when NeoForge posts RegisterCapabilitiesEvent on the mod bus. Every block entity type
     * holder is resolved with get() here, after registration has bound them. A provider that
     * returns null means the queried face exposes nothing of that capability.
     */
    private static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        // The crucible is cast to IRotationalNode for every query, unsided ones included, so this
        // relies on CrucibleBlockEntity implementing that interface; no face is filtered.
        event.registerBlockEntity(
                SylenixCapabilities.ROTATIONAL,
                CRUCIBLE_BE.get(),
                (blockEntity, side) -> (com.sylenix.energy.rotational.capability.IRotationalNode) blockEntity);
        // Plain brass pipes answer as a fluid node on all six faces and for a null side, so the
        // network can connect them from any direction.
        event.registerBlockEntity(
                SylenixCapabilities.FLUID_NODE,
                BRASS_PIPE_BE.get(),
                (blockEntity, side) -> (IFluidNode) blockEntity);
        // The insulated pipe is bound exactly like the plain one; the two differ only in their
        // block entity class.
        event.registerBlockEntity(
                SylenixCapabilities.FLUID_NODE,
                BRASS_PIPE_INSULATED_BE.get(),
                (blockEntity, side) -> (IFluidNode) blockEntity);

        // Stub steam source exposes itself as an IFluidNode so it can be
        // wired into the network like any other source.
        event.registerBlockEntity(
                SylenixCapabilities.FLUID_NODE,
                STUB_STEAM_SOURCE_BE.get(),
                (blockEntity, side) -> (IFluidNode) blockEntity);

        // Steam Engine: rotational source on the output face only.
        event.registerBlockEntity(
                SylenixCapabilities.ROTATIONAL,
                STEAM_ENGINE_BE.get(),
                (be, side) -> {
                    // Unsided queries get nothing, so the engine's rotation can only be found
                    // through a concrete face.
                    if (side == null) return null;
                    // The output is the face opposite FACING. With FACING north, the rotational
                    // capability sits on the south face, while steam enters on the north face in
                    // the binding further down.
                    net.minecraft.core.Direction outputFace = be.getBlockState().getValue(com.sylenix.tier.t2_steam.block.SteamEngineBlock.FACING).getOpposite();
                    // Returning the block entity itself means the engine's rotational logic lives
                    // in its own class; every face other than the output gets null.
                    return side == outputFace ? be : null;
                });
        // Brass Reciprocating Pump: rotational input on the perpendicular
        // pair of faces (left/right of FACING), fluid on FACING + opposite.
        event.registerBlockEntity(
                SylenixCapabilities.ROTATIONAL,
                BRASS_RECIPROCATING_PUMP_BE.get(),
                (be, side) -> {
                    // Rotation needs a concrete face, so a null side returns nothing.
                    if (side == null) return null;
                    net.minecraft.core.Direction facing = be.getBlockState().getValue(com.sylenix.tier.t2_steam.block.BrassReciprocatingPumpBlock.FACING);
                    // getClockWise() is used only to find the axis across FACING. FACING north
                    // turns to east, whose axis is X, so the east and west faces carry rotation;
                    // FACING east gives south and axis Z, so north and south do.
                    net.minecraft.core.Direction.Axis perpAxis = facing.getClockWise().getAxis();
                    // Comparing axes instead of single faces accepts both faces on that axis with
                    // one test.
                    return side.getAxis() == perpAxis ? be : null;
                });
        event.registerBlockEntity(
                SylenixCapabilities.FLUID_NODE,
                BRASS_RECIPROCATING_PUMP_BE.get(),
                (be, side) -> {
                    // Fluid queries also need a face; a null side gets no node.
                    if (side == null) return null;
                    net.minecraft.core.Direction facing = be.getBlockState().getValue(com.sylenix.tier.t2_steam.block.BrassReciprocatingPumpBlock.FACING);
                    // Fluid uses the FACING axis itself: with FACING north the node sits on north
                    // and south. For a horizontal FACING, the fluid faces and the rotational faces
                    // therefore never overlap.
                    return side == facing || side == facing.getOpposite() ? be : null;
                });
        // Brass Pressure Vessel (lower half only): extract on the front and
        // bottom faces, insert on the remaining horizontal faces.
        event.registerBlockEntity(
                SylenixCapabilities.FLUID_NODE,
                BRASS_PRESSURE_VESSEL_BE.get(),
                (be, side) -> {
                    // Unsided queries get nothing; every answer below depends on which face is
                    // asked.
                    if (side == null) return null;
                    // Only the lower half answers. An upper-half block entity returns nothing
                    // here, and the top face of the upper half is handled by the block-level
                    // providers below.
                    if (!BrassPressureVesselBlockEntity.isLower(be.getBlockState())) return null;
                    net.minecraft.core.Direction front = be.getBlockState().getValue(com.sylenix.tier.t2_steam.block.BrassPressureVesselBlock.FACING);
                    // The front extracts: with FACING south, the south face returns the extract
                    // node.
                    if (side == front) return be.extractNode();
                    // The bottom face also extracts, so a pipe beneath the vessel drains the same
                    // tank as one at the front.
                    if (side == net.minecraft.core.Direction.DOWN) return be.extractNode();
                    // The three remaining horizontal faces insert; with FACING south these are
                    // north, east and west.
                    if (side.getAxis().isHorizontal() && side != front) return be.insertNode();
                    // UP is neither horizontal nor DOWN, so the lower half's top face gets
                    // nothing; the upper half sits above it.
                    return null;
                });
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                BRASS_PRESSURE_VESSEL_BE.get(),
                (be, side) -> {
                    // Mirrors the fluid-node provider face for face but returns the standard fluid
                    // handlers, so pipes and plain fluid-handler users see the same layout.
                    if (side == null) return null;
                    // Upper-half entities are skipped the same way as in the node provider.
                    if (!BrassPressureVesselBlockEntity.isLower(be.getBlockState())) return null;
                    net.minecraft.core.Direction front = be.getBlockState().getValue(com.sylenix.tier.t2_steam.block.BrassPressureVesselBlock.FACING);
                    // Front and bottom extract through extractHandler, matching extractNode above.
                    if (side == front) return be.extractHandler();
                    if (side == net.minecraft.core.Direction.DOWN) return be.extractHandler();
                    // Other horizontal faces insert through insertHandler, matching insertNode
                    // above.
                    if (side.getAxis().isHorizontal() && side != front) return be.insertHandler();
                    return null;
                });
        // Upper half of either vessel block: its top face forwards to the
        // lower half's insert side.
        event.registerBlock(Capabilities.Fluid.BLOCK,
                (level, pos, state, blockEntity, side) -> {
                    // This block-level provider serves only the top face; every other face of
                    // either half gets null from it.
                    if (side != net.minecraft.core.Direction.UP) return null;
                    // hasProperty guards against a state without HALF, for which getValue would
                    // throw.
                    if (!state.hasProperty(com.sylenix.tier.t2_steam.block.BrassPressureVesselBlock.HALF)) return null;
                    // Lower-half states are skipped here because the block entity provider above
                    // already covers them.
                    if (state.getValue(com.sylenix.tier.t2_steam.block.BrassPressureVesselBlock.HALF) != net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER) return null;
                    // The lower half sits directly beneath the upper, so pos.below() finds the
                    // entity that owns the tank.
                    var lower = level.getBlockEntity(pos.below());
                    // Forwards to the lower half's insert handler, so filling from above lands in
                    // the same tank as filling from the sides; anything other than a vessel block
                    // entity below yields null.
                    return lower instanceof BrassPressureVesselBlockEntity lbe ? lbe.insertHandler() : null;
                },
                BRASS_PRESSURE_VESSEL.get(), BRASS_PRESSURE_VESSEL_INSULATED.get());
        // Same four checks as the handler provider above, but returns the insert node, so network
        // pipes on top of the vessel join its insert side.
        event.registerBlock(SylenixCapabilities.FLUID_NODE,
                (level, pos, state, blockEntity, side) -> {
                    if (side != net.minecraft.core.Direction.UP) return null;
                    if (!state.hasProperty(com.sylenix.tier.t2_steam.block.BrassPressureVesselBlock.HALF)) return null;
                    if (state.getValue(com.sylenix.tier.t2_steam.block.BrassPressureVesselBlock.HALF) != net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER) return null;
                    var lower = level.getBlockEntity(pos.below());
                    // As with the handler, a missing or different block entity below gives null
                    // instead of a node.
                    return lower instanceof BrassPressureVesselBlockEntity lbe ? lbe.insertNode() : null;
                },
                BRASS_PRESSURE_VESSEL.get(), BRASS_PRESSURE_VESSEL_INSULATED.get());
        // Steam Engine: fluid input on the FACING face.
        event.registerBlockEntity(
                SylenixCapabilities.FLUID_NODE,
                STEAM_ENGINE_BE.get(),
                (be, side) -> {
                    // A null side gets no fluid node.
                    if (side == null) return null;
                    net.minecraft.core.Direction inputFace = be.getBlockState().getValue(com.sylenix.tier.t2_steam.block.SteamEngineBlock.FACING);
                    // Steam enters on FACING itself, opposite the rotational output: FACING north
                    // puts fluid on north and rotation on south.
                    return side == inputFace ? be : null;
                });

        // Flour Mill: rotational input on the top and bottom faces.
        event.registerBlockEntity(
                SylenixCapabilities.ROTATIONAL,
                FLOUR_MILL_BE.get(),
                (be, side) -> {
                    // Unsided queries get nothing from the flour mill.
                    if (side == null) return null;
                    // Axis Y matches exactly UP and DOWN, so both vertical faces accept rotation
                    // and all four horizontal faces return null.
                    return side.getAxis() == net.minecraft.core.Direction.Axis.Y ? be : null;
                });
        // Salt Pan: fluid input on the back face only.
        event.registerBlockEntity(
                SylenixCapabilities.FLUID_NODE,
                SALT_PAN_BE.get(),
                (be, side) -> {
                    // A null side gets no node.
                    if (side == null) return null;
                    // The rear is the face opposite FACING: a salt pan facing east takes fluid
                    // from the west face.
                    net.minecraft.core.Direction rear =
                            be.getBlockState().getValue(
                                    com.sylenix.tier.t2_steam.block.SaltPanBlock.FACING).getOpposite();
                    return side == rear ? be : null;
                });
        // Steam Ejector Head: pneumatic node on the front face.
        event.registerBlockEntity(
                SylenixCapabilities.PNEUMATIC_NODE,
                STEAM_EJECTOR_HEAD_BE.get(),
                (be, side) -> {
                    // Unsided queries get no pneumatic node.
                    if (side == null) return null;
                    net.minecraft.core.Direction front =
                            be.getBlockState().getValue(
                                    com.sylenix.tier.t2_steam.block.SteamEjectorHeadBlock.FACING);
                    // The pneumatic node is on FACING; with FACING north, only the north face
                    // returns it.
                    return side == front ? be : null;
                });
        // Steam Ejector Head: fluid node on the rear face.
        event.registerBlockEntity(
                SylenixCapabilities.FLUID_NODE,
                STEAM_EJECTOR_HEAD_BE.get(),
                (be, side) -> {
                    // A null side gets no fluid node.
                    if (side == null) return null;
                    net.minecraft.core.Direction rear =
                            be.getBlockState().getValue(
                                    com.sylenix.tier.t2_steam.block.SteamEjectorHeadBlock.FACING)
                                            .getOpposite();
                    // The fluid node is on the opposite face, so FACING north puts it on south;
                    // the pneumatic and fluid faces never coincide.
                    return side == rear ? be : null;
                });
        // Steam Turbine controller: rotational node on the rear face.
        event.registerBlockEntity(
                SylenixCapabilities.ROTATIONAL,
                STEAM_TURBINE_CONTROLLER_BE.get(),
                (be, side) -> {
                    // Unsided queries get no rotation.
                    if (side == null) return null;
                    // The turbine takes its direction from be.facing() rather than a block state
                    // property, so its faces follow whatever that method reports; with facing
                    // west, rotation is on the east face.
                    net.minecraft.core.Direction rear = be.facing().getOpposite();
                    return side == rear ? be : null;
                });
        // Steam Turbine controller: fluid node and steam inlet handler on its FACING face, where
        // serverTick reads the network and the network delivers the steam.
        event.registerBlockEntity(
                SylenixCapabilities.FLUID_NODE,
                STEAM_TURBINE_CONTROLLER_BE.get(),
                (be, side) -> {
                    // There is no explicit null check: a null side cannot equal the facing
                    // direction, so unsided queries fall through to null as long as facing()
                    // returns a direction.
                    return side == be.facing() ? be : null;
                });
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                STEAM_TURBINE_CONTROLLER_BE.get(),
                (be, side) -> {
                    // Same face as the fluid node, but standard fluid handler queries get
                    // steamInHandler() instead of the block entity itself.
                    return side == be.facing() ? be.steamInHandler() : null;
                });

        // ---- Belt Pulley Junctions ----
        // Exposed for unsided access and on every face the junction
        // reports through exposesOn.
        event.registerBlockEntity(
                SylenixCapabilities.ROTATIONAL,
                BELT_PULLEY_JUNCTION_BE.get(),
                (be, side) -> {
                    // Unsided queries always get the junction, so code that has no face can reach
                    // it regardless of which faces are active.
                    if (side == null) return be;
                    // exposesOn decides the active faces of each junction; any face it rejects
                    // returns null.
                    return be.exposesOn(side) ? be : null;
                });
        event.registerBlockEntity(
                SylenixCapabilities.ROTATIONAL,
                HEAVY_DUTY_BELT_PULLEY_JUNCTION_BE.get(),
                (be, side) -> {
                    if (side == null) return be;
                    // The heavy-duty junction follows exactly the same rule as the standard one.
                    return be.exposesOn(side) ? be : null;
                });

        // Brass Gas Cylinder item gas container.
        event.registerItem(
                SylenixCapabilities.GAS_ITEM,
                (stack, ctx) -> new com.sylenix.tier.t2_steam.item.BrassGasCylinderGasContainer(stack),
                BRASS_GAS_CYLINDER.get());

        // ---- Chemistry Bench ----
        // Item, fluid and gas access are dispatched per side through the
        // bench's side config, so each side only sees the endpoints
        // configured for it.
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                CHEMISTRY_BENCH_BE.get(),
                (be, side) -> {
                    // SideConfigCapBinder receives the side config, the queried side, the
                    // slot-changed callback and the endpoint-to-slot lookup, and builds the item
                    // handler from those.
                    return SideConfigCapBinder.itemHandler(be.sideConfig(), side,
                            be::onSlotChanged, be::slotForEndpoint);
                });
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                CHEMISTRY_BENCH_BE.get(),
                (be, side) -> {
                    // The binder is given the side config and the queried side, and the lambda
                    // maps an endpoint to a tank accessor; the three tanks are passed as method
                    // references rather than as tank objects.
                    return SideConfigCapBinder.fluidHandler(be.sideConfig(), side,
                            be::onSlotChanged, ep -> {
                                // FLUID_IN_1 and FLUID_IN_2 map to the two input tanks and
                                // FLUID_OUT to the output tank; endpoints are compared with ==, so
                                // the binder has to pass the very constants used here.
                                if (ep == com.sylenix.tier.t2_steam.block.ChemistryBenchEndpoints.FLUID_IN_1)
                                    return be::fluidIn1Tank;
                                if (ep == com.sylenix.tier.t2_steam.block.ChemistryBenchEndpoints.FLUID_IN_2)
                                    return be::fluidIn2Tank;
                                if (ep == com.sylenix.tier.t2_steam.block.ChemistryBenchEndpoints.FLUID_OUT)
                                    return be::fluidOutTank;
                                // Any other endpoint has no tank and yields null.
                                return null;
                            });
                });
        // The bench's fluid node resolves the side to the matching fluid port.
        event.registerBlockEntity(
                com.sylenix.platform.registry.SylenixCapabilities.FLUID_NODE,
                CHEMISTRY_BENCH_BE.get(),
                (be, side) -> {
                    // The side is passed straight through, null included, so fluidPortNode alone
                    // decides which face maps to which port.
                    return be.fluidPortNode(side);
                });
        // Glass Demijohn: its tank on every side, and itself as a fluid node.
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                GLASS_DEMIJOHN_BE.get(),
                (be, side) -> {
                    // The demijohn's tank is the same on every face and for unsided queries; no
                    // side filtering is applied.
                    return be.tankHandler();
                });
        event.registerBlockEntity(
                com.sylenix.platform.registry.SylenixCapabilities.FLUID_NODE,
                GLASS_DEMIJOHN_BE.get(),
                (be, side) -> {
                    // The block entity is returned as its own fluid node on every face.
                    return be;
                });
        event.registerBlockEntity(
                com.sylenix.platform.registry.SylenixCapabilities.GAS_BLOCK,
                CHEMISTRY_BENCH_BE.get(),
                (be, side) -> {
                    // Only the GAS endpoint has a container; for any other endpoint the lambda
                    // returns null.
                    return SideConfigCapBinder.gasContainer(be.sideConfig(), side,
                            ep -> ep == com.sylenix.tier.t2_steam.block.ChemistryBenchEndpoints.GAS
                                    ? be.gasContainer() : null);
                });

        // ---- Calciner ----
        // Items, the water tank and the gas in/out containers are dispatched
        // per side through the side config.
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                CALCINER_BE.get(),
                (be, side) -> {
                    // The calciner's items are routed exactly like the chemistry bench's, through
                    // its own side config and slot lookup.
                    return SideConfigCapBinder.itemHandler(be.sideConfig(), side,
                            be::onSlotChanged, be::slotForEndpoint);
                });
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                CALCINER_BE.get(),
                (be, side) -> {
                    return SideConfigCapBinder.fluidHandler(be.sideConfig(), side,
                            be::onSlotChanged, ep -> {
                                // The calciner has a single tank, reachable only where the side
                                // config has placed WATER_IN.
                                if (ep == com.sylenix.tier.t2_steam.block.CalcinerEndpoints.WATER_IN) return be::waterInTank;
                                return null;
                            });
                });
        event.registerBlockEntity(
                com.sylenix.platform.registry.SylenixCapabilities.FLUID_NODE,
                CALCINER_BE.get(),
                (be, side) -> {
                    // As with the bench, the side goes to fluidPortNode unchanged.
                    return be.fluidPortNode(side);
                });
        event.registerBlockEntity(
                com.sylenix.platform.registry.SylenixCapabilities.GAS_BLOCK,
                CALCINER_BE.get(),
                (be, side) -> {
                    // Gas flows both ways through separate containers: a side set to GAS_IN gets
                    // the input container, a side set to GAS_OUT the output container, and any
                    // other endpoint gets null.
                    return SideConfigCapBinder.gasContainer(be.sideConfig(), side, ep -> {
                        if (ep == com.sylenix.tier.t2_steam.block.CalcinerEndpoints.GAS_IN)  return be.gasInContainer();
                        if (ep == com.sylenix.tier.t2_steam.block.CalcinerEndpoints.GAS_OUT) return be.gasOutContainer();
                        return null;
                    });
                });

        // Ironworks Mk.1: insert from the top, extract from the bottom.
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                IRONWORKS_MK1_CONTROLLER_BE.get(),
                (be, side) -> {
                    // Fixed faces rather than side config: the top inserts and the bottom
                    // extracts.
                    if (side == net.minecraft.core.Direction.UP)   return be.topItemInsertHandler();
                    if (side == net.minecraft.core.Direction.DOWN) return be.bottomItemExtractHandler();
                    // Horizontal faces and unsided queries get no item handler.
                    return null;
                });

        // ---- Cement Mixer ----
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                CEMENT_MIXER_BE.get(),
                (be, side) -> {
                    // An unsided query returns nothing, so item access always needs a concrete
                    // face.
                    if (side == null) return null;
                    // When the side config puts item input and item output on
                    // the same side, expose all slots through one handler;
                    // otherwise fall back to the narrow insert / extract handlers.
                    com.sylenix.platform.transfer.sideconfig.SideConfig cfg = be.sideConfig();
                    // directionFor reports where each endpoint is placed. For example, ITEM_IN on
                    // north and ITEM_OUT on down make north an input-only side and down an
                    // output-only side.
                    boolean isIn = side == cfg.directionFor(
                            com.sylenix.tier.t2_steam.block.CementMixerEndpoints.ITEM_IN);
                    boolean isOut = side == cfg.directionFor(
                            com.sylenix.tier.t2_steam.block.CementMixerEndpoints.ITEM_OUT);
                    // Both endpoints on the same side, for example both on north, make that side
                    // serve input and output at once.
                    if (isIn && isOut) {
                        // The first list holds the three input views, quicklime, sand and gravel,
                        // and the second holds the output view; all of them share the
                        // onSlotChanged callback.
                        return SlottedItemHandler.of(
                                java.util.List.of(be.quicklimeView(),
                                        be.sandView(),
                                        be.gravelView()),
                                java.util.List.of(be.outputView()),
                                be::onSlotChanged);
                    }
                    // A side holding only ITEM_IN gets the insert handler, and a side holding only
                    // ITEM_OUT gets the extract handler.
                    if (isIn)  return be.topItemInsertHandler();
                    if (isOut) return be.bottomItemExtractHandler();
                    // A side holding neither endpoint exposes no items.
                    return null;
                });
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                CEMENT_MIXER_BE.get(),
                (be, side) -> {
                    return SideConfigCapBinder.fluidHandler(be.sideConfig(), side,
                            be::onSlotChanged, ep -> {
                                // The mixer has one tank, reachable where WATER_IN is configured;
                                // any other endpoint gets null.
                                if (ep == com.sylenix.tier.t2_steam.block.CementMixerEndpoints.WATER_IN) return be::waterInTank;
                                return null;
                            });
                });
        event.registerBlockEntity(
                SylenixCapabilities.ROTATIONAL,
                CEMENT_MIXER_BE.get(),
                (be, side) -> {
                    // Rotation needs a concrete face.
                    if (side == null) return null;
                    // Kinetic input on the two flanking faces (clockwise /
                    // counter-clockwise of FACING).
                    net.minecraft.core.Direction facing = be.getBlockState()
                            .getValue(com.sylenix.tier.t2_steam.block.CementMixerBlock.FACING);
                    // Clockwise and counter-clockwise of FACING are the two flanking faces: FACING
                    // north gives east and west, while front, back, top and bottom return null.
                    boolean flanking = side == facing.getClockWise()
                            || side == facing.getCounterClockWise();
                    return flanking ? be : null;
                });
        event.registerBlockEntity(
                SylenixCapabilities.FLUID_NODE,
                CEMENT_MIXER_BE.get(),
                (be, side) -> {
                    // The side goes straight to fluidPortNode, null included.
                    return be.fluidPortNode(side);
                });

        // ---- Surface Pumpjack ----
        // Kinetic input on the two flanking faces; fluid output on the back face.
        event.registerBlockEntity(
                SylenixCapabilities.ROTATIONAL,
                SURFACE_PUMPJACK_BE.get(),
                (be, side) -> {
                    // No rotation for unsided queries.
                    if (side == null) return null;
                    net.minecraft.core.Direction facing = be.getBlockState()
                            .getValue(com.sylenix.tier.t2_steam.block.SurfacePumpjackBlock.FACING);
                    // Same flanking rule as the cement mixer: FACING north accepts rotation on
                    // east and west only.
                    boolean flanking = side == facing.getClockWise()
                            || side == facing.getCounterClockWise();
                    return flanking ? be : null;
                });
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                SURFACE_PUMPJACK_BE.get(),
                (be, side) -> {
                    // No fluid handler without a face.
                    if (side == null) return null;
                    net.minecraft.core.Direction out =
                            be.getBlockState().getValue(
                                    com.sylenix.tier.t2_steam.block.SurfacePumpjackBlock.FACING).getOpposite();
                    // Only the back face hands out the output handler; with FACING north, that is
                    // the south face.
                    return side == out ? be.outputHandler() : null;
                });
        event.registerBlockEntity(
                SylenixCapabilities.FLUID_NODE,
                SURFACE_PUMPJACK_BE.get(),
                (be, side) -> {
                    // No node without a face.
                    if (side == null) return null;
                    net.minecraft.core.Direction out =
                            be.getBlockState().getValue(
                                    com.sylenix.tier.t2_steam.block.SurfacePumpjackBlock.FACING).getOpposite();
                    // The extract node sits on the same back face as the output handler, so
                    // network pipes and plain fluid handlers connect at one place.
                    return side == out ? be.extractNode() : null;
                });

        // ---- Bakery ----
        // Item and fluid access are dispatched per side through the side config.
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                BAKERY_BE.get(),
                (be, side) -> {
                    // The bakery's items go through the same side-config binder as the bench and
                    // the calciner.
                    return SideConfigCapBinder.itemHandler(be.sideConfig(), side,
                            be::onSlotChanged, be::slotForEndpoint);
                });
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                BAKERY_BE.get(),
                (be, side) -> {
                    return SideConfigCapBinder.fluidHandler(be.sideConfig(), side,
                            be::onSlotChanged, ep -> {
                                // One water tank, exposed only where WATER_IN is configured.
                                if (ep == com.sylenix.tier.t2_steam.block.BakeryEndpoints.WATER_IN) return be::waterInTank;
                                return null;
                            });
                });
        event.registerBlockEntity(
                SylenixCapabilities.FLUID_NODE,
                BAKERY_BE.get(),
                (be, side) -> {
                    // The side goes to fluidPortNode unchanged.
                    return be.fluidPortNode(side);
                });

        // Fermenter: water in from the top (or unsided access), mash out
        // through the back face.
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                FERMENTER_BE.get(),
                (be, side) -> {
                    // A null side gets the water handler too, so unsided access always reaches the
                    // water tank.
                    if (side == null || side == Direction.UP) return be.waterInHandler();
                    // Reads the vanilla horizontal FACING property; the fermenter's state must
                    // carry it, because getValue throws for a missing property.
                    Direction facing = be.getBlockState()
                            .getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING);
                    // Only the back face gets mash out: FACING north puts it on south. DOWN and
                    // the remaining horizontal faces get null.
                    return side == facing.getOpposite() ? be.mashOutHandler() : null;
                });

        // ---- Storage ----
        // Crates and labeled containers expose their container inventory directly.
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                INDUSTRIAL_CRATE_BE.get(),
                (be, side) -> {
                    // VanillaContainerWrapper.of adapts the crate's Container contents to the item
                    // ResourceHandler; every side, and the unsided query, sees the same handler.
                    return VanillaContainerWrapper.of(be);
                });
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                LABELED_CONTAINER_BE.get(),
                (be, side) -> {
                    // The labeled container is exposed the same way, with no side filtering.
                    return VanillaContainerWrapper.of(be);
                });
        // Grain silo: the controller's inventory is only reachable once assembled.
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                GRAIN_SILO_CONTROLLER_BE.get(),
                (be, side) -> {
                    // An unassembled silo controller exposes nothing, so nothing can reach its
                    // inventory through the capability until the structure forms.
                    if (!be.isAssembled()) return null;
                    // Once assembled, the controller's whole container is exposed on every side.
                    return VanillaContainerWrapper.of(be);
                });
        // Silo segments and the top forward to their assembled controller.
        IBlockCapabilityProvider<ResourceHandler<ItemResource>, Direction> siloProxy =
                (level, pos, state, blockEntity, side) -> {
                    // The member's level and position are handed to findControllerForMember, which
                    // gives back the controller or null.
                    GrainSiloControllerBlockEntity controller =
                            GrainSiloControllerBlockEntity.findControllerForMember(level, pos);
                    // A controller must be found and assembled; the member then exposes the
                    // controller's own inventory, so every member of one silo shares a single
                    // inventory.
                    if (controller != null && controller.isAssembled()) return VanillaContainerWrapper.of(controller);
                    // No controller, or an unassembled one, leaves the member with nothing to
                    // expose.
                    return null;
                };
        // One provider instance serves both member blocks, so segments and the top answer
        // identically.
        event.registerBlock(Capabilities.Item.BLOCK, siloProxy, GRAIN_SILO_SEGMENT.get());
        // The top cap reuses siloProxy; it has no block entity of its own in this class.
        event.registerBlock(Capabilities.Item.BLOCK, siloProxy, GRAIN_SILO_TOP.get());
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                BLUEPRINT_FILING_CABINET_BE.get(),
                (be, side) -> {
                    // The filing cabinet's container is exposed on every side, unsided queries
                    // included.
                    return VanillaContainerWrapper.of(be);
                });

        // ---- Manifolds ----
        registerManifoldCaps(event, BRASS_BOILER_MANIFOLD_BE.get());
        // Each manifold type gets identical bindings through registerManifoldCaps; only the type
        // passed in differs.
        registerManifoldCaps(event, DISTILLATION_COLUMN_MANIFOLD_BE.get());
        registerManifoldCaps(event, STEAM_TURBINE_MANIFOLD_BE.get());
        // The Ironworks manifold completes the four manifold types that registerManifoldCaps
        // handles.
        registerManifoldCaps(event, IRONWORKS_MK1_MANIFOLD_BE.get());
    }

    /**
     * Register fluid capabilities for a manifold block entity type. Both caps
     * are exposed only while the manifold reports
     * {@link com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity#isLinkedToFormedMultiblock};
     * otherwise they return null so the fluid network sees a dead end.
     *
     * <p>The fluid handler is the manifold's role handler on any side; the
     * fluid node is exposed only on the manifold's FACING side.
     */
    private static <T extends com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity<?>>
            void registerManifoldCaps(RegisterCapabilitiesEvent event,
                                      net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
        // The first binding is the standard fluid handler and the second the network fluid node.
        // The link check runs inside each provider, so the result follows the manifold's link
        // state when the query is made.
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                type,
                (blockEntity, side) -> {
                    var be = (com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity<?>) blockEntity;
                    // An unlinked manifold answers null on every face.
                    if (!be.isLinkedToFormedMultiblock()) return null;
                    // The side is ignored, so while linked, every face and the unsided query get
                    // the same role handler.
                    return be.handlerForRole();
                });
        event.registerBlockEntity(
                com.sylenix.platform.registry.SylenixCapabilities.FLUID_NODE,
                type,
                (blockEntity, side) -> {
                    var be = (com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity<?>) blockEntity;
                    // Unsided queries get no node.
                    if (side == null) return null;
                    net.minecraft.core.Direction port = be.getBlockState()
                            .getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING);
                    // Only FACING carries the node: a manifold facing east answers on the east
                    // face and nowhere else.
                    if (side != port) return null;
                    // The face check comes before the link check, so the correct face on an
                    // unlinked manifold still returns null.
                    if (!be.isLinkedToFormedMultiblock()) return null;
                    // The manifold itself serves as the node once both checks pass.
                    return be;
                });
    }
}
