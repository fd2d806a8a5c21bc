/*
 * Declares the deferred registrations for the debug SU generator block, its item, its block-entity
 * type and its menu type, and wires capability, payload and command registration in bootstrap. The
 * block-entity type is bound to the generator block, the menu type builds menus through the buffer
 * constructor, and the capability provider forwards each face query to the block entity's per-axis
 * node. bootstrap must be called on the mod event bus before those events fire, or the capability
 * and payloads are never registered.
 */
package com.sylenix.energy.rotational.debug;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.platform.registry.PlatformRegistries;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Registrations for the Sylenix rotational-energy debug surface: block, item,
 * block-entity type, menu type, capability, network payloads and commands. The entry
 * point is {@link #bootstrap(IEventBus)}.
 */
public final class RotationalDebug {

    private RotationalDebug() {}

    /**
     * Hardness is 1.5 and blast resistance is 6.0.
     */
    public static final DeferredBlock<DebugSuGeneratorBlock> DEBUG_SU_GENERATOR =
            PlatformRegistries.BLOCKS.registerBlock("debug_su_generator",
                    DebugSuGeneratorBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_YELLOW)
                            .strength(1.5F, 6.0F)
                            .sound(SoundType.METAL));

    public static final DeferredItem<BlockItem> DEBUG_SU_GENERATOR_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem("debug_su_generator",
                    DEBUG_SU_GENERATOR, Item.Properties::new);

    /**
     * Only the generator block is valid for this type; the supplier runs during registration,
     * after the block holder has been filled.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DebugSuGeneratorBlockEntity>>
            DEBUG_SU_GENERATOR_BE = PlatformRegistries.BLOCK_ENTITY_TYPES.register("debug_su_generator",
            () -> new BlockEntityType<>(DebugSuGeneratorBlockEntity::new, DEBUG_SU_GENERATOR.get()));

    /**
     * IMenuTypeExtension.create routes through the buffer constructor, which lets the client
     * receive the block position as extra data.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DebugSuGeneratorMenu>> DEBUG_SU_GENERATOR_MENU =
            PlatformRegistries.MENU_TYPES.register("debug_su_generator",
                    () -> IMenuTypeExtension.create(DebugSuGeneratorMenu::new));

    /** Wires the capability, payload and command registrations onto the mod event bus. */
    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(RotationalDebug::onRegisterCapabilities);
        RotationalDebugNetwork.register(modEventBus);
        // Both commands register their own /sylenix root, which Brigadier merges with the
        // energy command's root.
        PlatformEvents.onRegisterCommands((dispatcher, buildCtx) -> {
            DebugSuGeneratorCommand.register(dispatcher);
            RotationalReadoutCommand.register(dispatcher);
        });
    }

    private static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        // The face may be null, in which case nodeForFace returns null and the block offers no
        // node.
        event.registerBlockEntity(SylenixCapabilities.ROTATIONAL,
                DEBUG_SU_GENERATOR_BE.get(),
                (be, face) -> be.nodeForFace(face));
    }
}
