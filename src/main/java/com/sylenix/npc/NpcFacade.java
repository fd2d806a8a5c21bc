/*
 * Declares every piece of the NPC worker content as a static deferred holder, each handing a
 * supplier to PlatformRegistries so the object is only built when its registry is filled. Because
 * bootstrap is a static method of this class, calling it first runs all of these field
 * initializers, so every entry is queued before any listener is attached. Block entity types and
 * the spawn egg resolve other holders with get() inside their suppliers, so they rely on the block
 * and entity type registries being bound before their own. bootstrap then attaches handlers that
 * route client and server payloads to NpcServerPayloadHandlers, NpcClient and the zone payload
 * classes, and that keep ArmedZonePickState consistent across ticks, logouts and block clicks. It
 * also registers the attribute sets for both entity types and sends the worker variant set to each
 * player who logs in.
 */
package com.sylenix.npc;

import com.sylenix.npc.block.BedrollBlock;
import com.sylenix.npc.block.BedrollRespawnAttachment;
import com.sylenix.npc.block.HousingControllerBlock;
import com.sylenix.npc.block.HousingControllerBlockEntity;
import com.sylenix.npc.block.JobOfficeBlock;
import com.sylenix.npc.block.JobOfficeBlockEntity;
import com.sylenix.npc.block.MemorialMarkerBlock;
import com.sylenix.npc.block.MemorialMarkerBlockEntity;
import com.sylenix.npc.block.PantryBlock;
import com.sylenix.npc.block.PantryBlockEntity;
import com.sylenix.npc.client.NpcClient;
import com.sylenix.npc.data.EmployerRosterAttachment;
import com.sylenix.npc.data.ReputationAttachment;
import com.sylenix.npc.entity.FactorBrain;
import com.sylenix.npc.entity.FactorEntity;
import com.sylenix.npc.entity.SylenixWorker;
import com.sylenix.npc.entity.WorkerBrain;
import com.sylenix.npc.item.DeceasedData;
import com.sylenix.npc.item.DeceasedLaborerItem;
import com.sylenix.npc.item.WaybillItem;
import com.sylenix.npc.menu.ExpeditionPostMenu;
import com.sylenix.npc.menu.ForemanStationMenu;
import com.sylenix.npc.menu.HousingControllerMenu;
import com.sylenix.npc.menu.JobOfficeMenu;
import com.sylenix.npc.menu.KitchenMenu;
import com.sylenix.npc.menu.PantryMenu;
import com.sylenix.npc.menu.PayWorkerMenu;
import com.sylenix.npc.menu.ReassignEmployerMenu;
import com.sylenix.npc.network.ArmClipboardPayload;
import com.sylenix.npc.network.ExpeditionDestinationPayload;
import com.sylenix.npc.network.ExpeditionDispatchPayload;
import com.sylenix.npc.network.ExpeditionModePayload;
import com.sylenix.npc.network.ExpeditionOrderPayload;
import com.sylenix.npc.network.ExpeditionRoutePayload;
import com.sylenix.npc.network.ForemanJobPayload;
import com.sylenix.npc.network.HireWorkerPayload;
import com.sylenix.npc.network.JobOfficeArmWorldPickPayload;
import com.sylenix.npc.network.JobOfficeAssignZonePayload;
import com.sylenix.npc.network.JobOfficeOpenPayWorkerPayload;
import com.sylenix.npc.network.JobOfficeRequestZoneCandidatesPayload;
import com.sylenix.npc.network.JobOfficeRosterPayload;
import com.sylenix.npc.network.JobOfficeSetRolePayload;
import com.sylenix.npc.network.JobOfficeWorkerActionPayload;
import com.sylenix.npc.network.JobOfficeZoneCandidatesPayload;
import com.sylenix.npc.network.NpcServerPayloadHandlers;
import com.sylenix.npc.network.PostBondPayload;
import com.sylenix.npc.network.ReassignEmployerPayload;
import com.sylenix.npc.network.SetGhostCellPayload;
import com.sylenix.npc.network.ShiftConfigPayload;
import com.sylenix.npc.network.VariantRegistrySyncPayload;
import com.sylenix.npc.network.WorkOrderBindPayload;
import com.sylenix.npc.network.WorkerLocatePayload;
import com.sylenix.npc.profession.cook.KitchenBlock;
import com.sylenix.npc.profession.cook.KitchenBlockEntity;
import com.sylenix.npc.profession.cook.MealRecipe;
import com.sylenix.npc.profession.expedition.ExpeditionPostBlock;
import com.sylenix.npc.profession.expedition.ExpeditionPostBlockEntity;
import com.sylenix.npc.profession.station.ForemanStationBlock;
import com.sylenix.npc.profession.station.ForemanStationBlockEntity;
import com.sylenix.npc.profession.station.WorkOrderClipboardItem;
import com.sylenix.npc.registry.NameListRegistry;
import com.sylenix.npc.registry.WorkerVariantRegistry;
import com.sylenix.npc.zone.ArmedZonePickState;
import com.sylenix.npc.zone.ZoneMarkerBlock;
import com.sylenix.npc.zone.cropfield.CropfieldMarkerBlock;
import com.sylenix.npc.zone.cropfield.CropfieldMarkerBlockEntity;
import com.sylenix.npc.zone.cropfield.CropfieldMarkerMenu;
import com.sylenix.npc.zone.guard.GuardMarkerBlock;
import com.sylenix.npc.zone.guard.GuardMarkerBlockEntity;
import com.sylenix.npc.zone.guard.GuardMarkerMenu;
import com.sylenix.npc.zone.hunter.HunterMarkerBlock;
import com.sylenix.npc.zone.hunter.HunterMarkerBlockEntity;
import com.sylenix.npc.zone.hunter.HunterMarkerMenu;
import com.sylenix.npc.zone.infirmary.InfirmaryMarkerBlock;
import com.sylenix.npc.zone.infirmary.InfirmaryMarkerBlockEntity;
import com.sylenix.npc.zone.infirmary.InfirmaryMarkerMenu;
import com.sylenix.npc.zone.lumberyard.LumberyardMarkerBlock;
import com.sylenix.npc.zone.lumberyard.LumberyardMarkerBlockEntity;
import com.sylenix.npc.zone.lumberyard.LumberyardMarkerMenu;
import com.sylenix.npc.zone.network.AssignChosenWorkerPayload;
import com.sylenix.npc.zone.network.QuarryFootprintPayload;
import com.sylenix.npc.zone.network.QuarryTargetYPayload;
import com.sylenix.npc.zone.network.RequestWorkerCandidatesPayload;
import com.sylenix.npc.zone.network.WorkerCandidatesPayload;
import com.sylenix.npc.zone.network.ZoneOffsetPayload;
import com.sylenix.npc.zone.network.ZoneRadiiPayload;
import com.sylenix.npc.zone.pasture.PastureMarkerBlock;
import com.sylenix.npc.zone.pasture.PastureMarkerBlockEntity;
import com.sylenix.npc.zone.pasture.PastureMarkerMenu;
import com.sylenix.npc.zone.quarry.QuarryMarkerBlock;
import com.sylenix.npc.zone.quarry.QuarryMarkerBlockEntity;
import com.sylenix.npc.zone.quarry.QuarryMarkerMenu;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Single registration entrypoint for the NPC worker content: entities, blocks,
 * items, block entities, menus, data components, network payloads,
 * capabilities and event hooks.
 *
 * <p>Registrations go through {@link PlatformRegistries}.
 * {@link #bootstrap(IEventBus)} subscribes the mod-bus and game-bus listeners,
 * touches the classes whose static registrations must be loaded, and registers
 * the data reload listeners.
 */
public final class NpcFacade {

    /**
     * Holds only static members, so no instance is ever needed or created.
     */
    private NpcFacade() {}

    // -------------------------------------------------------------------
    // Registries
    // -------------------------------------------------------------------

    private static final ResourceKey<EntityType<?>> WORKER_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("sylenix", "worker"));
    /**
     * The paths of these keys match the names passed to register below, so each built entity type
     * carries the same id it is stored under.
     */
    private static final ResourceKey<EntityType<?>> FACTOR_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("sylenix", "factor"));

    /**
     * The supplier runs when the entity type registry fires, not when this class loads. The hitbox
     * is 0.6 wide and 1.95 tall, the tracking range of 10 is counted in chunks, and
     * MobCategory.MISC keeps the type out of the creature and monster spawning categories.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SylenixWorker>> WORKER =
            PlatformRegistries.ENTITY_TYPES.register("worker",
                    () -> EntityType.Builder.of(SylenixWorker::new, MobCategory.MISC)
                            .sized(0.6f, 1.95f)
                            .clientTrackingRange(10)
                            .build(WORKER_KEY));

    /**
     * Built the same way as WORKER, with the same size and tracking range, but constructed by
     * FactorEntity::new. Its attribute set is registered in onEntityAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FactorEntity>> FACTOR =
            PlatformRegistries.ENTITY_TYPES.register("factor",
                    () -> EntityType.Builder.of(FactorEntity::new, MobCategory.MISC)
                            .sized(0.6f, 1.95f)
                            .clientTrackingRange(10)
                            .build(FACTOR_KEY));

    /**
     * FACTOR.get() is called inside the item factory, so the egg can only be built once the factor
     * entity type is bound. Of the two entity types in this class, only the factor gets a spawn
     * egg.
     */
    public static final DeferredItem<SpawnEggItem> FACTOR_SPAWN_EGG =
            PlatformRegistries.ITEMS.registerItem("factor_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg(FACTOR.get())));

    /**
     * strength(2.5f, 4.0f) sets a destroy time of 2.5 and an explosion resistance of 4.0. The same
     * values are used for the pantry, foreman station, expedition post and kitchen.
     */
    public static final DeferredBlock<JobOfficeBlock> JOB_OFFICE =
            PlatformRegistries.BLOCKS.registerBlock("job_office",
                    JobOfficeBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5f, 4.0f)
                            .sound(SoundType.WOOD));

    /**
     * Places JOB_OFFICE and is registered under the same id as the block, with default item
     * properties.
     */
    public static final DeferredItem<BlockItem> JOB_OFFICE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("job_office", JOB_OFFICE, Item.Properties::new);

    /**
     * JOB_OFFICE.get() runs when block entity types are registered, so this type accepts only the
     * job office block. Any other block asking for this type would not be a valid holder.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<JobOfficeBlockEntity>> JOB_OFFICE_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("job_office",
                    () -> new BlockEntityType<>(JobOfficeBlockEntity::new, JOB_OFFICE.get()));

    /**
     * IMenuTypeExtension.create takes a constructor that also receives the extra buffer written by
     * the server when it opens the menu, so the client side can rebuild the menu from that data.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<JobOfficeMenu>> JOB_OFFICE_MENU =
            PlatformRegistries.MENU_TYPES.register("job_office",
                    () -> IMenuTypeExtension.create(JobOfficeMenu::new));

    /**
     * A menu type with no block or block entity of its own in this class.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PayWorkerMenu>> PAY_WORKER_MENU =
            PlatformRegistries.MENU_TYPES.register("pay_worker",
                    () -> IMenuTypeExtension.create(PayWorkerMenu::new));

    /**
     * strength(1.5f) with a single value sets both destroy time and explosion resistance to 1.5.
     */
    public static final DeferredBlock<HousingControllerBlock> HOUSING =
            PlatformRegistries.BLOCKS.registerBlock("housing_controller",
                    HousingControllerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(1.5f)
                            .sound(SoundType.WOOD));

    /**
     * Block item for the housing controller, sharing its id.
     */
    public static final DeferredItem<BlockItem> HOUSING_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("housing_controller", HOUSING, Item.Properties::new);

    /**
     * Valid only on the HOUSING block, which must already be bound when this supplier runs.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HousingControllerBlockEntity>> HOUSING_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("housing_controller",
                    () -> new BlockEntityType<>(HousingControllerBlockEntity::new, HOUSING.get()));

    /**
     * Client-side constructor for the housing controller screen, fed by the server's open buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<HousingControllerMenu>> HOUSING_MENU =
            PlatformRegistries.MENU_TYPES.register("housing_controller",
                    () -> IMenuTypeExtension.create(HousingControllerMenu::new));

    /**
     * Same wood properties as the job office: destroy time 2.5, explosion resistance 4.0.
     */
    public static final DeferredBlock<PantryBlock> PANTRY =
            PlatformRegistries.BLOCKS.registerBlock("pantry",
                    PantryBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5f, 4.0f)
                            .sound(SoundType.WOOD));

    /**
     * Block item for the pantry, sharing its id.
     */
    public static final DeferredItem<BlockItem> PANTRY_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("pantry", PANTRY, Item.Properties::new);

    /**
     * The item handler of this block entity is exposed to other mods' automation in
     * onRegisterCapabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PantryBlockEntity>> PANTRY_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("pantry",
                    () -> new BlockEntityType<>(PantryBlockEntity::new, PANTRY.get()));

    /**
     * Menu type for the pantry, built from the open buffer like the others.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PantryMenu>> PANTRY_MENU =
            PlatformRegistries.MENU_TYPES.register("pantry",
                    () -> IMenuTypeExtension.create(PantryMenu::new));

    /**
     * Like PAY_WORKER_MENU, this menu has no block registered alongside it here.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ReassignEmployerMenu>> REASSIGN_MENU =
            PlatformRegistries.MENU_TYPES.register("reassign_employer",
                    () -> IMenuTypeExtension.create(ReassignEmployerMenu::new));

    /**
     * noOcclusion stops the block from hiding neighbouring faces or blocking light as a full cube
     * would, which matters when its model does not fill the whole cell. It is the only stone block
     * here with that setting.
     */
    public static final DeferredBlock<MemorialMarkerBlock> MEMORIAL_MARKER =
            PlatformRegistries.BLOCKS.registerBlock("memorial_marker",
                    MemorialMarkerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(1.5f)
                            .sound(SoundType.STONE)
                            .noOcclusion());

    /**
     * Block item for the memorial marker, sharing its id.
     */
    public static final DeferredItem<BlockItem> MEMORIAL_MARKER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("memorial_marker", MEMORIAL_MARKER, Item.Properties::new);

    /**
     * Bound only to MEMORIAL_MARKER. This is one of the few blocks here with a block entity type
     * but no menu type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MemorialMarkerBlockEntity>> MEMORIAL_MARKER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("memorial_marker",
                    () -> new BlockEntityType<>(MemorialMarkerBlockEntity::new, MEMORIAL_MARKER.get()));

    /**
     * Built through DeceasedLaborerItem's own constructor from the item properties. The
     * DeceasedData component type is declared separately near the end of this class.
     */
    public static final DeferredItem<DeceasedLaborerItem> DECEASED_LABORER_ITEM =
            PlatformRegistries.ITEMS.registerItem("deceased_laborer", DeceasedLaborerItem::new);

    /**
     * The first of the zone markers. Each marker uses destroy time and resistance 2.0 and is
     * registered with a block, a block item, a block entity type and a menu type, all under the
     * same id.
     */
    public static final DeferredBlock<LumberyardMarkerBlock> LUMBERYARD_MARKER =
            PlatformRegistries.BLOCKS.registerBlock("lumberyard_marker",
                    LumberyardMarkerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.0f)
                            .sound(SoundType.WOOD));

    /**
     * Block item for the lumberyard marker.
     */
    public static final DeferredItem<BlockItem> LUMBERYARD_MARKER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("lumberyard_marker", LUMBERYARD_MARKER, Item.Properties::new);

    /**
     * Accepts only LUMBERYARD_MARKER.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LumberyardMarkerBlockEntity>> LUMBERYARD_MARKER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("lumberyard_marker",
                    () -> new BlockEntityType<>(LumberyardMarkerBlockEntity::new, LUMBERYARD_MARKER.get()));

    /**
     * Screen type for the lumberyard marker.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<LumberyardMarkerMenu>> LUMBERYARD_MARKER_MENU =
            PlatformRegistries.MENU_TYPES.register("lumberyard_marker",
                    () -> IMenuTypeExtension.create(LumberyardMarkerMenu::new));

    /**
     * Wood marker, matching the lumberyard marker's properties exactly.
     */
    public static final DeferredBlock<CropfieldMarkerBlock> CROPFIELD_MARKER =
            PlatformRegistries.BLOCKS.registerBlock("cropfield_marker",
                    CropfieldMarkerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.0f)
                            .sound(SoundType.WOOD));

    /**
     * Block item for the cropfield marker.
     */
    public static final DeferredItem<BlockItem> CROPFIELD_MARKER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("cropfield_marker", CROPFIELD_MARKER, Item.Properties::new);

    /**
     * Accepts only CROPFIELD_MARKER.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CropfieldMarkerBlockEntity>> CROPFIELD_MARKER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("cropfield_marker",
                    () -> new BlockEntityType<>(CropfieldMarkerBlockEntity::new, CROPFIELD_MARKER.get()));

    /**
     * Screen type for the cropfield marker.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CropfieldMarkerMenu>> CROPFIELD_MARKER_MENU =
            PlatformRegistries.MENU_TYPES.register("cropfield_marker",
                    () -> IMenuTypeExtension.create(CropfieldMarkerMenu::new));

    /**
     * Wood marker with the same properties as the lumberyard and cropfield markers.
     */
    public static final DeferredBlock<PastureMarkerBlock> PASTURE_MARKER =
            PlatformRegistries.BLOCKS.registerBlock("pasture_marker",
                    PastureMarkerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.0f)
                            .sound(SoundType.WOOD));

    /**
     * Block item for the pasture marker.
     */
    public static final DeferredItem<BlockItem> PASTURE_MARKER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("pasture_marker", PASTURE_MARKER, Item.Properties::new);

    /**
     * Accepts only PASTURE_MARKER.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PastureMarkerBlockEntity>> PASTURE_MARKER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("pasture_marker",
                    () -> new BlockEntityType<>(PastureMarkerBlockEntity::new, PASTURE_MARKER.get()));

    /**
     * Screen type for the pasture marker.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PastureMarkerMenu>> PASTURE_MARKER_MENU =
            PlatformRegistries.MENU_TYPES.register("pasture_marker",
                    () -> IMenuTypeExtension.create(PastureMarkerMenu::new));

    /**
     * The quarry marker differs from the wood markers only in its stone map colour and sound. Its
     * extra settings arrive through QuarryTargetYPayload and QuarryFootprintPayload.
     */
    public static final DeferredBlock<QuarryMarkerBlock> QUARRY_MARKER =
            PlatformRegistries.BLOCKS.registerBlock("quarry_marker",
                    QuarryMarkerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(2.0f)
                            .sound(SoundType.STONE));

    /**
     * Block item for the quarry marker.
     */
    public static final DeferredItem<BlockItem> QUARRY_MARKER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("quarry_marker", QUARRY_MARKER, Item.Properties::new);

    /**
     * Accepts only QUARRY_MARKER.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<QuarryMarkerBlockEntity>> QUARRY_MARKER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("quarry_marker",
                    () -> new BlockEntityType<>(QuarryMarkerBlockEntity::new, QUARRY_MARKER.get()));

    /**
     * Screen type for the quarry marker.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<QuarryMarkerMenu>> QUARRY_MARKER_MENU =
            PlatformRegistries.MENU_TYPES.register("quarry_marker",
                    () -> IMenuTypeExtension.create(QuarryMarkerMenu::new));

    /**
     * Metal colour and sound, with the same strength of 2.0 as the other markers.
     */
    public static final DeferredBlock<GuardMarkerBlock> GUARD_MARKER =
            PlatformRegistries.BLOCKS.registerBlock("guard_marker",
                    GuardMarkerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.0f)
                            .sound(SoundType.METAL));

    /**
     * Block item for the guard marker.
     */
    public static final DeferredItem<BlockItem> GUARD_MARKER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("guard_marker", GUARD_MARKER, Item.Properties::new);

    /**
     * Accepts only GUARD_MARKER.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GuardMarkerBlockEntity>> GUARD_MARKER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("guard_marker",
                    () -> new BlockEntityType<>(GuardMarkerBlockEntity::new, GUARD_MARKER.get()));

    /**
     * Screen type for the guard marker.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GuardMarkerMenu>> GUARD_MARKER_MENU =
            PlatformRegistries.MENU_TYPES.register("guard_marker",
                    () -> IMenuTypeExtension.create(GuardMarkerMenu::new));

    /**
     * Wood marker with the standard marker strength.
     */
    public static final DeferredBlock<HunterMarkerBlock> HUNTER_MARKER =
            PlatformRegistries.BLOCKS.registerBlock("hunter_marker",
                    HunterMarkerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.0f)
                            .sound(SoundType.WOOD));

    /**
     * Block item for the hunter marker.
     */
    public static final DeferredItem<BlockItem> HUNTER_MARKER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("hunter_marker", HUNTER_MARKER, Item.Properties::new);

    /**
     * Accepts only HUNTER_MARKER.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HunterMarkerBlockEntity>> HUNTER_MARKER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("hunter_marker",
                    () -> new BlockEntityType<>(HunterMarkerBlockEntity::new, HUNTER_MARKER.get()));

    /**
     * Screen type for the hunter marker.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<HunterMarkerMenu>> HUNTER_MARKER_MENU =
            PlatformRegistries.MENU_TYPES.register("hunter_marker",
                    () -> IMenuTypeExtension.create(HunterMarkerMenu::new));

    /**
     * Uses the wool map colour, but keeps the wood sound rather than a wool one.
     */
    public static final DeferredBlock<InfirmaryMarkerBlock> INFIRMARY_MARKER =
            PlatformRegistries.BLOCKS.registerBlock("infirmary_marker",
                    InfirmaryMarkerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOL)
                            .strength(2.0f)
                            .sound(SoundType.WOOD));

    /**
     * Block item for the infirmary marker.
     */
    public static final DeferredItem<BlockItem> INFIRMARY_MARKER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("infirmary_marker", INFIRMARY_MARKER, Item.Properties::new);

    /**
     * Accepts only INFIRMARY_MARKER.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InfirmaryMarkerBlockEntity>> INFIRMARY_MARKER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("infirmary_marker",
                    () -> new BlockEntityType<>(InfirmaryMarkerBlockEntity::new, INFIRMARY_MARKER.get()));

    /**
     * Screen type for the infirmary marker, the last of the zone marker group.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<InfirmaryMarkerMenu>> INFIRMARY_MARKER_MENU =
            PlatformRegistries.MENU_TYPES.register("infirmary_marker",
                    () -> IMenuTypeExtension.create(InfirmaryMarkerMenu::new));

    // Foreman's Station.
    public static final DeferredBlock<ForemanStationBlock> FOREMAN_STATION =
            PlatformRegistries.BLOCKS.registerBlock("foreman_station",
                    ForemanStationBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5f, 4.0f)
                            .sound(SoundType.WOOD));

    /**
     * Block item for the foreman station.
     */
    public static final DeferredItem<BlockItem> FOREMAN_STATION_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("foreman_station", FOREMAN_STATION, Item.Properties::new);

    /**
     * Accepts only FOREMAN_STATION.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ForemanStationBlockEntity>> FOREMAN_STATION_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("foreman_station",
                    () -> new BlockEntityType<>(ForemanStationBlockEntity::new, FOREMAN_STATION.get()));

    /**
     * Screen type for the foreman station. Its job selection reaches the server as
     * ForemanJobPayload.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ForemanStationMenu>> FOREMAN_STATION_MENU =
            PlatformRegistries.MENU_TYPES.register("foreman_station",
                    () -> IMenuTypeExtension.create(ForemanStationMenu::new));

    // Expedition Post.
    public static final DeferredBlock<ExpeditionPostBlock> EXPEDITION_POST =
            PlatformRegistries.BLOCKS.registerBlock("expedition_post",
                    ExpeditionPostBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5f, 4.0f)
                            .sound(SoundType.WOOD));

    /**
     * Block item for the expedition post.
     */
    public static final DeferredItem<BlockItem> EXPEDITION_POST_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("expedition_post", EXPEDITION_POST, Item.Properties::new);

    /**
     * Accepts only EXPEDITION_POST.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ExpeditionPostBlockEntity>> EXPEDITION_POST_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("expedition_post",
                    () -> new BlockEntityType<>(ExpeditionPostBlockEntity::new, EXPEDITION_POST.get()));

    /**
     * Screen type for the expedition post. Route, dispatch, mode, order and destination changes
     * from it arrive as separate server-bound payloads.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ExpeditionPostMenu>> EXPEDITION_POST_MENU =
            PlatformRegistries.MENU_TYPES.register("expedition_post",
                    () -> IMenuTypeExtension.create(ExpeditionPostMenu::new));

    // Bedroll block and its item; the tent is a plain item.
    public static final DeferredBlock<BedrollBlock> BEDROLL_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock("bedroll",
                    BedrollBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOL)
                            .strength(0.2f)
                            .sound(SoundType.WOOL)
                            .noOcclusion());

    /**
     * The item form of BEDROLL_BLOCK. No block entity type is registered for the bedroll in this
     * class.
     */
    public static final DeferredItem<BlockItem> BEDROLL =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("bedroll", BEDROLL_BLOCK, Item.Properties::new);

    /**
     * A bare Item with default properties. The lambda builds the same object Item::new would.
     */
    public static final DeferredItem<Item> TENT =
            PlatformRegistries.ITEMS.registerItem("tent", p -> new Item(p));

    // The work-order clipboard.
    public static final DeferredItem<WorkOrderClipboardItem> WORK_ORDER_CLIPBOARD =
            PlatformRegistries.ITEMS.registerItem("work_order_clipboard", WorkOrderClipboardItem::new);

    // The expedition waybill.
    public static final DeferredItem<WaybillItem> WAYBILL =
            PlatformRegistries.ITEMS.registerItem("waybill", WaybillItem::new);

    // A prepared meal: a food item with nutrition 8 and saturation modifier 0.8.
    public static final DeferredItem<Item> PREPARED_MEAL =
            PlatformRegistries.ITEMS.registerItem("prepared_meal",
                    p -> new Item(p.food(new FoodProperties.Builder()
                            .nutrition(8).saturationModifier(0.8f).build())));

    /**
     * A bare item with no food or other component set here, unlike PREPARED_MEAL.
     */
    public static final DeferredItem<Item> BANDAGE =
            PlatformRegistries.ITEMS.registerItem("bandage", p -> new Item(p));

    // Kitchen block, block entity and menu.
    public static final DeferredBlock<KitchenBlock> KITCHEN =
            PlatformRegistries.BLOCKS.registerBlock("kitchen",
                    KitchenBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5f, 4.0f)
                            .sound(SoundType.WOOD));

    /**
     * Block item for the kitchen.
     */
    public static final DeferredItem<BlockItem> KITCHEN_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("kitchen", KITCHEN, Item.Properties::new);

    /**
     * Accepts only KITCHEN.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<KitchenBlockEntity>> KITCHEN_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("kitchen",
                    () -> new BlockEntityType<>(KitchenBlockEntity::new, KITCHEN.get()));

    /**
     * Screen type for the kitchen. Its meal recipes come from the MealRecipe reload listener added
     * in bootstrap.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<KitchenMenu>> KITCHEN_MENU =
            PlatformRegistries.MENU_TYPES.register("kitchen",
                    () -> IMenuTypeExtension.create(KitchenMenu::new));

    /**
     * persistent(DeceasedData.CODEC) makes the component part of the saved item stack, encoded and
     * decoded by that codec.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<DeceasedData>> DECEASED_DATA =
            PlatformRegistries.DATA_COMPONENT_TYPES.register("deceased_data",
                    () -> DataComponentType.<DeceasedData>builder().persistent(DeceasedData.CODEC).build());

    // -------------------------------------------------------------------
    // Entry points
    // -------------------------------------------------------------------

    public static void bootstrap(IEventBus modEventBus) {
        // Register entity attributes, payloads, and capabilities on the mod event bus.
        modEventBus.addListener(NpcFacade::onEntityAttributes);
        // Fires once while the network setup runs, and declares every payload type and its
        // handler.
        modEventBus.addListener(NpcFacade::onRegisterPayloadHandlers);
        // Only needed for the pantry's item handler.
        modEventBus.addListener(NpcFacade::onRegisterCapabilities);
        // Login is a game event rather than a mod-lifecycle event, so this listener goes on
        // NeoForge.EVENT_BUS instead of the mod bus.
        NeoForge.EVENT_BUS.addListener(NpcFacade::onPlayerJoin);

        // Register game event hooks from the platform abstraction layer.
        PlatformEvents.onServerPlayerTick(ArmedZonePickState::tickPlayer);
        // Drops a player's armed pick state on disconnect. It is keyed by UUID so it can be
        // cleared without a live player reference, and without this an entry could outlive the
        // session.
        PlatformEvents.onPlayerLoggedOut(p -> ArmedZonePickState.clearByUuid(p.getUUID()));
        // A right-click on a block cancels an armed world pick.
        NeoForge.EVENT_BUS.addListener(NpcFacade::onArmedRightClickFizzle);

        // Touch these classes so their static registrations are loaded.
        WorkerBrain.touch();
        // Calling touch() forces each class to load and run its static registrations before the
        // registries fire. Without these calls, a class that nothing else references early might
        // load too late.
        FactorBrain.touch();
        // Loads the reputation attachment's static registration.
        ReputationAttachment.touch();
        // Loads the employer roster attachment's static registration.
        EmployerRosterAttachment.touch();
        // Loads the bedroll respawn attachment's static registration.
        BedrollRespawnAttachment.touch();

        // Data-driven worker variants.
        PlatformEvents.registerDataReloadListener(WorkerVariantRegistry.LISTENER_ID, WorkerVariantRegistry.LOADER);
        // Name lists.
        PlatformEvents.registerDataReloadListener(NameListRegistry.LISTENER_ID, NameListRegistry.LOADER);
        // Kitchen meal recipes.
        PlatformEvents.registerDataReloadListener(MealRecipe.LISTENER_ID, MealRecipe.LOADER);
    }

    /**
     * The lambda ignores the side, so every face, and a null side, gets the same handler from the
     * pantry.
     */
    private static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        // The Pantry exposes its item handler to automation.
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                PANTRY_BE.get(),
                (be, side) -> be.itemHandler());
    }

    /**
     * Server-bound payloads use playToServer and client-bound ones use playToClient. A payload
     * type must be registered here before it can be sent in that direction.
     */
    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // The string given to registrar is the version NeoForge attaches to every payload
        // registered through it.
        PayloadRegistrar registrar = event.registrar("sylenix");
        // Each entry pairs a payload's type and stream codec with the handler that receives the
        // decoded payload together with its context.
        registrar.playToServer(ForemanJobPayload.TYPE, ForemanJobPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleForemanJob);
        // Work-order clipboard bind / arm.
        registrar.playToServer(WorkOrderBindPayload.TYPE, WorkOrderBindPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleWorkOrderBind);
        // Arms a work-order clipboard.
        registrar.playToServer(ArmClipboardPayload.TYPE, ArmClipboardPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleArmClipboard);
        // Work-order clipboard shift config.
        registrar.playToServer(ShiftConfigPayload.TYPE, ShiftConfigPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleShiftConfig);
        // Work-order clipboard ghost cell.
        registrar.playToServer(SetGhostCellPayload.TYPE, SetGhostCellPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleSetGhostCell);
        // Expedition route, dispatch, mode and order.
        registrar.playToServer(ExpeditionRoutePayload.TYPE, ExpeditionRoutePayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleExpeditionRoute);
        // Dispatches an expedition.
        registrar.playToServer(ExpeditionDispatchPayload.TYPE, ExpeditionDispatchPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleExpeditionDispatch);
        // Changes an expedition's mode.
        registrar.playToServer(ExpeditionModePayload.TYPE, ExpeditionModePayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleExpeditionMode);
        // Sets an expedition's order.
        registrar.playToServer(ExpeditionOrderPayload.TYPE, ExpeditionOrderPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleExpeditionOrder);
        // Expedition destination.
        registrar.playToServer(ExpeditionDestinationPayload.TYPE, ExpeditionDestinationPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleExpeditionDestination);
        // Hiring a worker.
        registrar.playToServer(HireWorkerPayload.TYPE, HireWorkerPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleHire);
        // Posting a bond.
        registrar.playToServer(PostBondPayload.TYPE, PostBondPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handlePostBond);
        // Reassigning a worker's employer.
        registrar.playToServer(ReassignEmployerPayload.TYPE, ReassignEmployerPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleReassign);
        // The server's worker variant set, applied on the client's main thread.
        registrar.playToClient(VariantRegistrySyncPayload.TYPE, VariantRegistrySyncPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(
                        () -> WorkerVariantRegistry.applyClientSnapshot(payload.variants())));
        // Job Office roster and worker actions.
        registrar.playToClient(JobOfficeRosterPayload.TYPE, JobOfficeRosterPayload.STREAM_CODEC,
                NpcClient::onRosterPayload);
        // The reply path for Job Office actions is the client-bound roster payload just above it.
        registrar.playToServer(JobOfficeWorkerActionPayload.TYPE, JobOfficeWorkerActionPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleWorkerAction);
        // Zone marker radii.
        registrar.playToServer(ZoneRadiiPayload.TYPE, ZoneRadiiPayload.STREAM_CODEC, ZoneRadiiPayload::handle);
        // Zone marker offset.
        registrar.playToServer(ZoneOffsetPayload.TYPE, ZoneOffsetPayload.STREAM_CODEC, ZoneOffsetPayload::handle);
        // Quarry target Y.
        registrar.playToServer(QuarryTargetYPayload.TYPE, QuarryTargetYPayload.STREAM_CODEC, QuarryTargetYPayload::handle);
        // Quarry footprint.
        registrar.playToServer(QuarryFootprintPayload.TYPE, QuarryFootprintPayload.STREAM_CODEC, QuarryFootprintPayload::handle);
        // Worker locate response.
        registrar.playToClient(WorkerLocatePayload.TYPE, WorkerLocatePayload.STREAM_CODEC,
                NpcClient::onLocatePayload);
        // Job Office role, zone assignment, world pick and pay actions.
        registrar.playToServer(JobOfficeSetRolePayload.TYPE, JobOfficeSetRolePayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleSetRole);
        // Assigns a worker to a zone from the Job Office.
        registrar.playToServer(JobOfficeAssignZonePayload.TYPE, JobOfficeAssignZonePayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleAssignZone);
        // Asks for zone candidates. The answer comes back as JobOfficeZoneCandidatesPayload,
        // handled by NpcClient.
        registrar.playToServer(JobOfficeRequestZoneCandidatesPayload.TYPE,
                JobOfficeRequestZoneCandidatesPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleRequestZoneCandidates);
        // Arms a world pick, the state that the right-click fizzle hook and the tick hook in
        // bootstrap act on.
        registrar.playToServer(JobOfficeArmWorldPickPayload.TYPE, JobOfficeArmWorldPickPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleArmWorldPick);
        // Opens the pay-worker screen from the Job Office.
        registrar.playToServer(JobOfficeOpenPayWorkerPayload.TYPE, JobOfficeOpenPayWorkerPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleOpenPayWorker);
        // Zone candidates reply.
        registrar.playToClient(JobOfficeZoneCandidatesPayload.TYPE, JobOfficeZoneCandidatesPayload.STREAM_CODEC,
                NpcClient::onZoneCandidatesPayload);
        // Worker candidates request, choice, and reply.
        registrar.playToServer(RequestWorkerCandidatesPayload.TYPE, RequestWorkerCandidatesPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleRequestWorkerCandidates);
        // Sends the player's choice from the list delivered by WorkerCandidatesPayload.
        registrar.playToServer(AssignChosenWorkerPayload.TYPE, AssignChosenWorkerPayload.STREAM_CODEC,
                NpcServerPayloadHandlers::handleAssignChosenWorker);
        // Carries the candidate list answering RequestWorkerCandidatesPayload.
        registrar.playToClient(WorkerCandidatesPayload.TYPE, WorkerCandidatesPayload.STREAM_CODEC,
                NpcClient::onWorkerCandidates);
    }

    /**
     * While a world pick is armed, a right-click on any block other than a
     * {@link ZoneMarkerBlock} clears the armed state and shows a "fizzled"
     * overlay message. A right-click on a zone marker leaves the armed state
     * intact.
     */
    private static void onArmedRightClickFizzle(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires on both sides, and only the server keeps the armed state.
        if (event.getLevel().isClientSide()) return;
        // The pattern binding supplies the ServerPlayer that the state lookup and the overlay
        // message need. Any other entity leaves the event alone.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // An empty lookup means no pick is armed, so ordinary clicks cost only this check.
        if (ArmedZonePickState.lookup(sp).isEmpty()) return;
        // The block is read from the clicked position's current state, so the check reflects what
        // is actually placed there.
        Block clickedBlock =
                event.getLevel().getBlockState(event.getPos()).getBlock();
        // instanceof also accepts any subclass of ZoneMarkerBlock, so every block type extending
        // it keeps the pick armed.
        if (clickedBlock instanceof ZoneMarkerBlock) {
            // Zone markers keep the armed state.
            return;
        }
        // The event is never cancelled, so the right-click still does whatever it normally would.
        // Only the armed state is dropped.
        ArmedZonePickState.clear(sp);
        // A translatable component is sent, so the client resolves the text in its own language
        // and shows it in the overlay above the hotbar.
        sp.sendOverlayMessage(Component.translatable("sylenix.menu.zone_marker.pick_world.fizzled"));
    }

    /**
     * Gives each joining client the server's current worker variant set, which the client-bound
     * handler then applies through applyClientSnapshot.
     */
    private static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players can receive a packet through PacketDistributor.
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Sends the whole variant set as one payload. A later data reload is not resent from
            // this method.
            PacketDistributor.sendToPlayer(sp, VariantRegistrySyncPayload.of(WorkerVariantRegistry.all()));
        }
    }

    /**
     * Each living entity type needs a registered attribute set before it can be created. Both
     * types here take theirs from their own createAttributes builder.
     */
    private static void onEntityAttributes(EntityAttributeCreationEvent event) {
        // WORKER.get() is safe here because attribute creation runs after the entity types are
        // registered.
        event.put(WORKER.get(), SylenixWorker.createAttributes().build());
        // The factor gets its attributes from FactorEntity, independent of the worker's.
        event.put(FACTOR.get(), FactorEntity.createAttributes().build());
    }

}
