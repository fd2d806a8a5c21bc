/*
 * Registers the Power Adapter block, its block item and its block entity type through the shared
 * deferred registers. At bootstrap it attaches the adapter's storage to two capabilities and
 * passes the energy command extension to command registration. The block entity type supplier
 * resolves the block holder lazily, so it relies on the block having been registered first.
 */
package com.sylenix.energy.bridge;

import com.sylenix.energy.command.EnergyCommand;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.platform.registry.PlatformRegistries;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * IV-energy bridge. Registers the Power Adapter block, item and block entity.
 * {@link #bootstrap(IEventBus)} hooks into {@link RegisterCapabilitiesEvent} and
 * exposes the adapter's {@code PowerAdapterStorage} as both
 * {@link SylenixCapabilities#IV_ENERGY} and NeoForge {@code Capabilities.Energy.BLOCK},
 * and extends the energy command.
 */
public final class SylenixEnergyBridge {

    /**
     * Hardness 2.0 and blast resistance 6.0; no other properties are set.
     */
    public static final DeferredBlock<PowerAdapterBlock> POWER_ADAPTER_BLOCK =
            PlatformRegistries.BLOCKS.registerBlock(
                    "power_adapter",
                    PowerAdapterBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .strength(2.0F, 6.0F));

    /**
     * Declared after the block because it reads the block holder during static initialisation.
     */
    public static final DeferredItem<BlockItem> POWER_ADAPTER_ITEM =
            PlatformRegistries.ITEMS.registerSimpleBlockItem(
                    "power_adapter",
                    POWER_ADAPTER_BLOCK,
                    (Supplier<Item.Properties>) Item.Properties::new);

    /**
     * The adapter block is the only block this type is valid for.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PowerAdapterBlockEntity>> POWER_ADAPTER_BE =
            PlatformRegistries.BLOCK_ENTITY_TYPES.register(
                    "power_adapter",
                    () -> new BlockEntityType<>(
                            PowerAdapterBlockEntity::new,
                            Set.of(POWER_ADAPTER_BLOCK.get())));

    private SylenixEnergyBridge() {}

    public static void bootstrap(IEventBus modEventBus) {
        PlatformEvents.onRegisterCapabilities(modEventBus, event -> {
            // Both registrations return the same storage object and ignore the side, so IV and
            // NeoForge energy callers see one shared buffer on every face.
            event.registerBlockEntity(
                    SylenixCapabilities.IV_ENERGY,
                    POWER_ADAPTER_BE.get(),
                    (be, side) -> be.storage());
            event.registerBlockEntity(
                    Capabilities.Energy.BLOCK,
                    POWER_ADAPTER_BE.get(),
                    (be, side) -> be.storage());
        });
        // Runs outside the capability callback, so the command extension is registered once per
        // bootstrap call.
        PlatformEvents.onRegisterCommands(EnergyCommand::extend);
    }
}
