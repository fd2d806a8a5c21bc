/*
 * Declares the Tier 2 transport content as static deferred registrations (rail blocks, locomotive
 * and cargo-car entity types, their frame, module and schedule items, the station and brass
 * conveyor with block entities, and three menu types), then wires capability and network handlers
 * through bootstrap. The static fields run in textual order when the class is first initialised,
 * so each one can only refer to holders declared above it. Holders stay unresolved until their
 * registry event fires, which is why every cross-reference to another holder calls get() inside a
 * supplier rather than at field initialisation. After registration, onRegisterCapabilities exposes
 * the conveyor block entity and onRegisterPayloadHandlers binds client-to-server payloads to their
 * server handlers.
 */
package com.sylenix.tier.t2_transport;

import com.sylenix.platform.registry.PlatformRegistries;
import com.sylenix.tier.t2_transport.block.BrassConveyorBlock;
import com.sylenix.tier.t2_transport.block.BrassConveyorBlockEntity;
import com.sylenix.tier.t2_transport.network.LocomotiveControlPayload;
import com.sylenix.tier.t2_transport.network.Tier2TransportServerPayloadHandlers;
import com.sylenix.tier.t2_transport.rail.IronRailBlock;
import com.sylenix.tier.t2_transport.rail.IronRailDetectorBlock;
import com.sylenix.tier.t2_transport.rail.IronRailEndBlock;
import com.sylenix.tier.t2_transport.rail.IronRailSwitchBlock;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Tier 2 — Transport &amp; Logistics.
 *
 * <p>Registers the iron rail family, the steam locomotive and cargo car entities
 * with their frame and module items, the schedule book, the station block and
 * the Brass Conveyor, plus their menus, capabilities and server payloads.
 */
public final class Tier2Transport {
    /**
     * Private constructor: the class only holds static registrations and is never instantiated.
     */
    private Tier2Transport() {}

    /**
     * Rail blocks share strength 1.5 (break time) and 6.0 (explosion resistance), and noCollision
     * lets entities pass through the rail block itself rather than stand on it.
     */
    public static final DeferredBlock<IronRailBlock> IRON_RAIL =
            PlatformRegistries.BLOCKS.registerBlock("iron_rail", IronRailBlock::new, () ->
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(1.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .noCollision());

    /**
     * Uses the same properties as the plain rail, so it breaks and sounds the same and is equally
     * non-solid to entities.
     */
    public static final DeferredBlock<IronRailSwitchBlock> IRON_RAIL_SWITCH =
            PlatformRegistries.BLOCKS.registerBlock("iron_rail_switch", IronRailSwitchBlock::new, () ->
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(1.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .noCollision());

    /**
     * Same properties as the plain rail; only the block class differs.
     */
    public static final DeferredBlock<IronRailDetectorBlock> IRON_RAIL_DETECTOR =
            PlatformRegistries.BLOCKS.registerBlock("iron_rail_detector", IronRailDetectorBlock::new, () ->
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(1.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .noCollision());

    /**
     * Unlike the other three rail blocks this one keeps collision and calls noOcclusion instead,
     * so neighbouring faces are still rendered behind it.
     */
    public static final DeferredBlock<IronRailEndBlock> IRON_RAIL_END =
            PlatformRegistries.BLOCKS.registerBlock("iron_rail_end", IronRailEndBlock::new, () ->
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(1.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());

    /**
     * Each block item must be declared after its block holder, because a forward reference in a
     * static initialiser would pass null here.
     */
    public static final DeferredItem<BlockItem> IRON_RAIL_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("iron_rail", IRON_RAIL, Item.Properties::new);
    /**
     * Block item for the switch, with default item properties from Item.Properties::new.
     */
    public static final DeferredItem<BlockItem> IRON_RAIL_SWITCH_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("iron_rail_switch", IRON_RAIL_SWITCH, Item.Properties::new);
    /**
     * Block item for the detector, with default item properties.
     */
    public static final DeferredItem<BlockItem> IRON_RAIL_DETECTOR_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("iron_rail_detector", IRON_RAIL_DETECTOR, Item.Properties::new);
    /**
     * Block item for the end block, with default item properties.
     */
    public static final DeferredItem<BlockItem> IRON_RAIL_END_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("iron_rail_end", IRON_RAIL_END, Item.Properties::new);

    /**
     * EntityType.Builder.build takes a ResourceKey, so the key is built by hand with the same path
     * as the register call below, keeping the built type and its registry entry under the same
     * name.
     */
    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.entity.EntityType<?>> STEAM_LOCOMOTIVE_KEY =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.ENTITY_TYPE,
                    net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "steam_locomotive"));

    /**
     * The builder runs lazily inside the supplier when the entity-type registry fills; sized is
     * width 1.05 by height 1.65 blocks, and clientTrackingRange 10 is counted in chunks.
     */
    public static final DeferredHolder<net.minecraft.world.entity.EntityType<?>,
            net.minecraft.world.entity.EntityType<com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity>>
            STEAM_LOCOMOTIVE = PlatformRegistries.ENTITY_TYPES.register("steam_locomotive", () ->
                    net.minecraft.world.entity.EntityType.Builder.of(
                                    com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity::new,
                                    net.minecraft.world.entity.MobCategory.MISC)
                            .sized(1.05f, 1.65f)
                            .clientTrackingRange(10)
                            .build(STEAM_LOCOMOTIVE_KEY));

    /**
     * Hand-built key for the cargo car, matching the path passed to ENTITY_TYPES.register below.
     */
    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.entity.EntityType<?>> CARGO_CAR_KEY =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.ENTITY_TYPE,
                    net.minecraft.resources.Identifier.fromNamespaceAndPath("sylenix", "cargo_car"));

    /**
     * Cargo car hitbox is 0.9 wide by 1.5 tall, slightly smaller than the locomotive, with the
     * same tracking range of 10 chunks.
     */
    public static final DeferredHolder<net.minecraft.world.entity.EntityType<?>,
            net.minecraft.world.entity.EntityType<com.sylenix.tier.t2_transport.entity.CargoCarEntity>>
            CARGO_CAR = PlatformRegistries.ENTITY_TYPES.register("cargo_car", () ->
                    net.minecraft.world.entity.EntityType.Builder.of(
                                    com.sylenix.tier.t2_transport.entity.CargoCarEntity::new,
                                    net.minecraft.world.entity.MobCategory.MISC)
                            .sized(0.9f, 1.5f)
                            .clientTrackingRange(10)
                            .build(CARGO_CAR_KEY));

    // Frame items (3 sizes each)
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.LocomotiveItem> LOCOMOTIVE_SMALL =
            PlatformRegistries.ITEMS.registerItem("locomotive_small", props -> new com.sylenix.tier.t2_transport.item.LocomotiveItem(
                    props.stacksTo(1), com.sylenix.tier.t2_transport.data.LocomotiveFrameSize.SMALL));
    /**
     * stacksTo(1) is applied to the supplied properties before the item is built, so each frame
     * item always occupies a full slot.
     */
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.LocomotiveItem> LOCOMOTIVE_STANDARD =
            PlatformRegistries.ITEMS.registerItem("locomotive_standard", props -> new com.sylenix.tier.t2_transport.item.LocomotiveItem(
                    props.stacksTo(1), com.sylenix.tier.t2_transport.data.LocomotiveFrameSize.STANDARD));
    /**
     * Same LocomotiveItem class as the smaller frames; only the LocomotiveFrameSize constant
     * differs.
     */
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.LocomotiveItem> LOCOMOTIVE_LARGE =
            PlatformRegistries.ITEMS.registerItem("locomotive_large", props -> new com.sylenix.tier.t2_transport.item.LocomotiveItem(
                    props.stacksTo(1), com.sylenix.tier.t2_transport.data.LocomotiveFrameSize.LARGE));

    /**
     * Cargo frames mirror the locomotive frames: one item class with a CargoFrameSize constant,
     * each capped at a stack of one.
     */
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.CargoCarItem> CARGO_CAR_SMALL =
            PlatformRegistries.ITEMS.registerItem("cargo_car_small", props -> new com.sylenix.tier.t2_transport.item.CargoCarItem(
                    props.stacksTo(1), com.sylenix.tier.t2_transport.data.CargoFrameSize.SMALL));
    /**
     * Standard cargo frame, stack size one.
     */
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.CargoCarItem> CARGO_CAR_STANDARD =
            PlatformRegistries.ITEMS.registerItem("cargo_car_standard", props -> new com.sylenix.tier.t2_transport.item.CargoCarItem(
                    props.stacksTo(1), com.sylenix.tier.t2_transport.data.CargoFrameSize.STANDARD));
    /**
     * Large cargo frame, stack size one.
     */
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.CargoCarItem> CARGO_CAR_LARGE =
            PlatformRegistries.ITEMS.registerItem("cargo_car_large", props -> new com.sylenix.tier.t2_transport.item.CargoCarItem(
                    props.stacksTo(1), com.sylenix.tier.t2_transport.data.CargoFrameSize.LARGE));

    /**
     * The constructor reference receives the registry's item properties unchanged, so unlike the
     * frame items this stacks to the default size.
     */
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.SteamEngineModuleItem> STEAM_ENGINE_MODULE =
            PlatformRegistries.ITEMS.registerItem("steam_engine_module",
                    com.sylenix.tier.t2_transport.item.SteamEngineModuleItem::new);

    /**
     * The five cargo modules share one CargoModuleItem class and differ only in the
     * CargoModuleType passed in; none limits stack size.
     */
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.CargoModuleItem> INVENTORY_MODULE =
            PlatformRegistries.ITEMS.registerItem("inventory_module", props ->
                    new com.sylenix.tier.t2_transport.item.CargoModuleItem(props,
                            com.sylenix.tier.t2_transport.data.CargoModuleType.INVENTORY));
    /**
     * Tank variant of the shared module item.
     */
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.CargoModuleItem> TANK_MODULE =
            PlatformRegistries.ITEMS.registerItem("tank_module", props ->
                    new com.sylenix.tier.t2_transport.item.CargoModuleItem(props,
                            com.sylenix.tier.t2_transport.data.CargoModuleType.TANK));
    /**
     * Hopper variant of the shared module item.
     */
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.CargoModuleItem> HOPPER_MODULE =
            PlatformRegistries.ITEMS.registerItem("hopper_module", props ->
                    new com.sylenix.tier.t2_transport.item.CargoModuleItem(props,
                            com.sylenix.tier.t2_transport.data.CargoModuleType.HOPPER));
    /**
     * Flat-block variant of the shared module item.
     */
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.CargoModuleItem> FLAT_BLOCK_MODULE =
            PlatformRegistries.ITEMS.registerItem("flat_block_module", props ->
                    new com.sylenix.tier.t2_transport.item.CargoModuleItem(props,
                            com.sylenix.tier.t2_transport.data.CargoModuleType.FLAT_BLOCK));
    /**
     * Passenger variant of the shared module item.
     */
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.CargoModuleItem> PASSENGER_MODULE =
            PlatformRegistries.ITEMS.registerItem("passenger_module", props ->
                    new com.sylenix.tier.t2_transport.item.CargoModuleItem(props,
                            com.sylenix.tier.t2_transport.data.CargoModuleType.PASSENGER));

    /**
     * Registered with unmodified properties via a constructor reference.
     */
    public static final DeferredItem<com.sylenix.tier.t2_transport.item.ScheduleBookItem> SCHEDULE_BOOK =
            PlatformRegistries.ITEMS.registerItem("schedule_book",
                    com.sylenix.tier.t2_transport.item.ScheduleBookItem::new);

    // ---- Station block + block entity --------------------------------------

    public static final DeferredBlock<com.sylenix.tier.t2_transport.block.StationBlock> STATION =
            PlatformRegistries.BLOCKS.registerBlock("station",
                    com.sylenix.tier.t2_transport.block.StationBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.5f, 6.0f)
                            .sound(SoundType.METAL));

    /**
     * Declared after STATION so the block holder is already assigned when this initialiser runs.
     */
    public static final DeferredItem<BlockItem> STATION_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("station", STATION, Item.Properties::new);

    /**
     * STATION.get() is called inside the supplier, which runs during block-entity-type
     * registration after blocks are registered; calling it at field initialisation would fail
     * because the holder is not yet bound. The type is valid only for the station block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.sylenix.tier.t2_transport.block.StationBlockEntity>>
            STATION_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("station", () ->
                    new BlockEntityType<>(com.sylenix.tier.t2_transport.block.StationBlockEntity::new, STATION.get()));

    /**
     * Softer than the rails (1.0 break time, 4.0 explosion resistance) and noOcclusion so faces
     * behind it are still drawn.
     */
    public static final DeferredBlock<BrassConveyorBlock> BRASS_CONVEYOR =
            PlatformRegistries.BLOCKS.registerBlock("brass_conveyor", BrassConveyorBlock::new, () ->
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(1.0f, 4.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion());

    /**
     * Placeable item for the conveyor block.
     */
    public static final DeferredItem<BlockItem> BRASS_CONVEYOR_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("brass_conveyor", BRASS_CONVEYOR, Item.Properties::new);

    /**
     * Same deferred pattern as the station: the conveyor block is resolved only inside the
     * supplier, and this type is valid only on that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BrassConveyorBlockEntity>>
            BRASS_CONVEYOR_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("brass_conveyor", () ->
                    new BlockEntityType<>(
                            com.sylenix.tier.t2_transport.block.BrassConveyorBlockEntity::new,
                            BRASS_CONVEYOR.get()));

    // ---- Menu types ---------------------------------------------------------

    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_transport.menu.LocomotiveInteriorMenu>>
            LOCOMOTIVE_INTERIOR_MENU = PlatformRegistries.MENU_TYPES.register("locomotive_interior",
                    () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension.create(
                            com.sylenix.tier.t2_transport.menu.LocomotiveInteriorMenu::new));

    /**
     * IMenuTypeExtension.create builds a menu type whose client-side constructor also receives the
     * extra buffer the server sends when opening it.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_transport.menu.CargoCarMenu>>
            CARGO_CAR_MENU = PlatformRegistries.MENU_TYPES.register("cargo_car",
                    () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension.create(
                            com.sylenix.tier.t2_transport.menu.CargoCarMenu::new));

    /**
     * Station menu, built the same way as the other two menu types so it can read opening data
     * from the server.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.sylenix.tier.t2_transport.menu.StationMenu>>
            STATION_MENU = PlatformRegistries.MENU_TYPES.register("station",
                    () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension.create(
                            com.sylenix.tier.t2_transport.menu.StationMenu::new));

    /**
     * Must be handed the mod event bus before those events fire; calling this static method also
     * initialises the class, which queues every registration above.
     */
    public static void bootstrap(net.neoforged.bus.api.IEventBus modEventBus) {
        // Payload handlers are registered on the mod bus, not the game bus, because
        // RegisterPayloadHandlersEvent is a mod-bus event.
        modEventBus.addListener(Tier2Transport::onRegisterPayloadHandlers);
        // Capability registration also listens on the mod bus; the relative order of these two
        // addListener calls does not matter since they are different event types.
        modEventBus.addListener(Tier2Transport::onRegisterCapabilities);
    }

    /**
     * Runs after registries are populated, so BRASS_CONVEYOR_BE.get() is resolved here. The
     * provider ignores the side argument, including a null side, and returns the block entity
     * itself, which the compiler only accepts if BrassConveyorBlockEntity fits the capability's
     * type.
     */
    private static void onRegisterCapabilities(net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent event) {
        // Brass Conveyor exposes itself as the ROTATIONAL capability on every side.
        event.registerBlockEntity(
                com.sylenix.platform.registry.SylenixCapabilities.ROTATIONAL,
                BRASS_CONVEYOR_BE.get(),
                (be, side) -> be);
    }

    /**
     * Every registration here uses playToServer, so these payloads are only accepted when sent
     * from client to server; a client receiving one of them has no handler.
     */
    private static void onRegisterPayloadHandlers(net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent event) {
        // All payloads share the "sylenix" namespace. Each TYPE id must be unique within it.
        net.neoforged.neoforge.network.registration.PayloadRegistrar registrar = event.registrar("sylenix");
        // This handler is a lambda forwarding to a static method on the payload class itself,
        // while the other four go to Tier2TransportServerPayloadHandlers.
        registrar.playToServer(
                LocomotiveControlPayload.TYPE,
                LocomotiveControlPayload.STREAM_CODEC,
                (payload, context) -> LocomotiveControlPayload.handleServer(payload, context));
        // Station rules changes are decoded with the payload's STREAM_CODEC and handed to
        // handleRulesUpdate with the payload and context.
        registrar.playToServer(
                com.sylenix.tier.t2_transport.network.StationRulesUpdatePayload.TYPE,
                com.sylenix.tier.t2_transport.network.StationRulesUpdatePayload.STREAM_CODEC,
                Tier2TransportServerPayloadHandlers::handleRulesUpdate);
        // Station rename requests go to handleRename in the shared server handler class.
        registrar.playToServer(
                com.sylenix.tier.t2_transport.network.StationRenamePayload.TYPE,
                com.sylenix.tier.t2_transport.network.StationRenamePayload.STREAM_CODEC,
                Tier2TransportServerPayloadHandlers::handleRename);
        // Locomotive customisation sent from the station screen goes to handleLocoCustomize.
        registrar.playToServer(
                com.sylenix.tier.t2_transport.network.StationLocomotiveCustomizePayload.TYPE,
                com.sylenix.tier.t2_transport.network.StationLocomotiveCustomizePayload.STREAM_CODEC,
                Tier2TransportServerPayloadHandlers::handleLocoCustomize);
        // Schedule book edits go to handleScheduleUpdate; adding another payload means one more
        // registrar call here with a TYPE id not used by any earlier one.
        registrar.playToServer(
                com.sylenix.tier.t2_transport.network.ScheduleBookUpdatePayload.TYPE,
                com.sylenix.tier.t2_transport.network.ScheduleBookUpdatePayload.STREAM_CODEC,
                Tier2TransportServerPayloadHandlers::handleScheduleUpdate);
    }
}
