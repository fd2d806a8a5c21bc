/*
 * Adds the pneumatic family's capsule item, blocks with their block items, block entity types and
 * menu types to the shared deferred registers when the class is initialised, and exposes
 * capabilities once the mod bus fires its capability event. Each block entity type and block item
 * resolves its block through the deferred holder, so these suppliers only work after the block
 * register has run. `bootstrap` must be given the mod event bus so that `onRegisterCapabilities`
 * can attach the pneumatic, rotational and item capabilities to the block entity types. Every
 * capability provider here hands back the block entity itself or its item handler.
 */
package com.sylenix.pneumatic;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.platform.registry.PlatformRegistries;
import com.sylenix.pneumatic.block.PneumaticPackagerBlock;
import com.sylenix.pneumatic.block.PneumaticPackagerBlockEntity;
import com.sylenix.pneumatic.block.PneumaticTubeBlock;
import com.sylenix.pneumatic.block.PneumaticTubeBlockEntity;
import com.sylenix.pneumatic.block.PneumaticUnpackagerBlock;
import com.sylenix.pneumatic.block.PneumaticUnpackagerBlockEntity;
import com.sylenix.pneumatic.block.VacuumPumpHeadBlock;
import com.sylenix.pneumatic.block.VacuumPumpHeadBlockEntity;
import com.sylenix.pneumatic.capability.IPneumaticNode;
import com.sylenix.pneumatic.item.BrassCapsuleItem;
import com.sylenix.pneumatic.menu.PneumaticPackagerMenu;
import com.sylenix.pneumatic.menu.VacuumPumpHeadMenu;

import net.minecraft.core.Direction;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Pneumatic family: items, blocks, block entities, menus and capabilities,
 * all registered against the shared {@link PlatformRegistries}.
 */
public final class Pneumatic {

    // ── Items ────────────────────────────────────────────────────────────────

    public static final DeferredItem<BrassCapsuleItem> BRASS_CAPSULE =
            PlatformRegistries.ITEMS.registerItem("brass_capsule", BrassCapsuleItem::new);

    // ── Blocks ───────────────────────────────────────────────────────────────

    public static final DeferredBlock<PneumaticTubeBlock> PNEUMATIC_TUBE =
            PlatformRegistries.BLOCKS.registerBlock("pneumatic_tube", PneumaticTubeBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(1.5f, 4.0f)
                            .sound(SoundType.METAL)
                            .forceSolidOn()
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK));

    /**
     * The block item reuses the block's registry name and default item properties, and is built
     * from the deferred block so it binds to whatever block the register produces.
     */
    public static final DeferredItem<BlockItem> PNEUMATIC_TUBE_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("pneumatic_tube", PNEUMATIC_TUBE, Item.Properties::new);

    /**
     * Unlike the tube, this block keeps normal occlusion, has no forced-solid flag and uses the
     * default piston reaction, with hardness 3.0 and blast resistance 6.0.
     */
    public static final DeferredBlock<VacuumPumpHeadBlock> VACUUM_PUMP_HEAD =
            PlatformRegistries.BLOCKS.registerBlock("vacuum_pump_head", VacuumPumpHeadBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.0f, 6.0f)
                            .sound(SoundType.METAL));

    /**
     * Placeable item for the vacuum pump head, named after its block.
     */
    public static final DeferredItem<BlockItem> VACUUM_PUMP_HEAD_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("vacuum_pump_head", VACUUM_PUMP_HEAD, Item.Properties::new);

    /**
     * Shares the vacuum pump head's strength, sound and map colour.
     */
    public static final DeferredBlock<PneumaticPackagerBlock> PNEUMATIC_PACKAGER =
            PlatformRegistries.BLOCKS.registerBlock("pneumatic_packager", PneumaticPackagerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.0f, 6.0f)
                            .sound(SoundType.METAL));

    /**
     * Placeable item for the packager.
     */
    public static final DeferredItem<BlockItem> PNEUMATIC_PACKAGER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("pneumatic_packager", PNEUMATIC_PACKAGER, Item.Properties::new);

    /**
     * Same material properties as the packager and pump head.
     */
    public static final DeferredBlock<PneumaticUnpackagerBlock> PNEUMATIC_UNPACKAGER =
            PlatformRegistries.BLOCKS.registerBlock("pneumatic_unpackager", PneumaticUnpackagerBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(3.0f, 6.0f)
                            .sound(SoundType.METAL));

    /**
     * Placeable item for the unpackager.
     */
    public static final DeferredItem<BlockItem> PNEUMATIC_UNPACKAGER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("pneumatic_unpackager", PNEUMATIC_UNPACKAGER, Item.Properties::new);

    // ── Block entity types ───────────────────────────────────────────────────

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PneumaticTubeBlockEntity>> PNEUMATIC_TUBE_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("pneumatic_tube",
                    () -> new BlockEntityType<>(PneumaticTubeBlockEntity::new, PNEUMATIC_TUBE.get()));

    /**
     * Each block entity type lists only its one block, so the type is valid on that block alone;
     * the supplier delays `get()` until block registration has finished.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VacuumPumpHeadBlockEntity>> VACUUM_PUMP_HEAD_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("vacuum_pump_head",
                    () -> new BlockEntityType<>(VacuumPumpHeadBlockEntity::new, VACUUM_PUMP_HEAD.get()));

    /**
     * Packager block entity type, bound only to the packager block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PneumaticPackagerBlockEntity>> PNEUMATIC_PACKAGER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("pneumatic_packager",
                    () -> new BlockEntityType<>(PneumaticPackagerBlockEntity::new, PNEUMATIC_PACKAGER.get()));

    /**
     * Unpackager block entity type, bound only to the unpackager block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PneumaticUnpackagerBlockEntity>> PNEUMATIC_UNPACKAGER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register("pneumatic_unpackager",
                    () -> new BlockEntityType<>(PneumaticUnpackagerBlockEntity::new, PNEUMATIC_UNPACKAGER.get()));

    // ── Menu types ───────────────────────────────────────────────────────────

    public static final DeferredHolder<MenuType<?>, MenuType<VacuumPumpHeadMenu>> VACUUM_PUMP_HEAD_MENU =
            PlatformRegistries.MENU_TYPES.register("vacuum_pump_head",
                    () -> IMenuTypeExtension.create(VacuumPumpHeadMenu::new));

    /**
     * `IMenuTypeExtension.create` gives the client-side constructor the extra buffer the server
     * writes when opening the menu, so the menu can read data such as the block position.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PneumaticPackagerMenu>> PNEUMATIC_PACKAGER_MENU =
            PlatformRegistries.MENU_TYPES.register("pneumatic_packager",
                    () -> IMenuTypeExtension.create(PneumaticPackagerMenu::new));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private Pneumatic() {
    }

    /** Hook this family's mod-bus listeners. */
    public static void bootstrap(IEventBus modEventBus) {
        // Calling this also loads the class, which runs the static initialisers that add every
        // entry above to the deferred registers.
        modEventBus.addListener(Pneumatic::onRegisterCapabilities);
    }

    /**
     * Runs after registries are populated, so the `.get()` calls on the block entity holders
     * resolve here.
     */
    private static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        // The provider ignores face, so the node answers on every side and for side-less (null)
        // queries.
        event.registerBlockEntity(SylenixCapabilities.PNEUMATIC_NODE, PNEUMATIC_TUBE_BE.get(),
                (be, face) -> be);

        // The vacuum-pump head is both a pneumatic node and a rotational node on every side.
        event.registerBlockEntity(SylenixCapabilities.PNEUMATIC_NODE, VACUUM_PUMP_HEAD_BE.get(),
                (be, face) -> be);
        // The same block entity object also answers rotational queries, so both capabilities see
        // one shared state.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, VACUUM_PUMP_HEAD_BE.get(),
                (be, face) -> be);

        // The packager is likewise both a pneumatic and a rotational node.
        event.registerBlockEntity(SylenixCapabilities.PNEUMATIC_NODE, PNEUMATIC_PACKAGER_BE.get(),
                (be, face) -> be);
        // As with the pump head, one object serves both the pneumatic and rotational capabilities.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL, PNEUMATIC_PACKAGER_BE.get(),
                (be, face) -> be);

        // The unpackager is registered here only as a pneumatic node and, below, for item access,
        // with no rotational capability.
        event.registerBlockEntity(SylenixCapabilities.PNEUMATIC_NODE, PNEUMATIC_UNPACKAGER_BE.get(),
                (be, face) -> be);

        // Vanilla item access on every side except the one facing the tube.
        event.registerBlockEntity(Capabilities.Item.BLOCK, PNEUMATIC_UNPACKAGER_BE.get(),
                (be, face) -> {
                    // The tube side is the block's back, for example a block facing NORTH has its
                    // tube on SOUTH.
                    Direction tubeFace = be.facing().getOpposite();
                    // A side-less query has a null face, so it skips this test and still receives
                    // the handler.
                    if (face != null && face == tubeFace) {
                        // Returning null tells the capability lookup that this side offers no item
                        // handler.
                        return null; // tube face: no item access
                    }
                    // Every other side and every null-face query share the same handler object
                    // from the block entity.
                    return be.vanillaItemHandler();
                });
    }
}
