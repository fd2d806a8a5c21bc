package com.sylenix.platform.loot;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Global loot modifier registrar. Global loot modifiers are declared as
 * {@link MapCodec}s in a {@link DeferredRegister} and referred to by their
 * registered id.
 */
public final class PlatformLootModifiers {

    private PlatformLootModifiers() {}

    /**
     * Entries go under the sylenix namespace, so ADD_ITEM is named sylenix:add_item. That
     * is the type a modifier's data file refers to.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "sylenix");

    public static final Supplier<MapCodec<AddItemLootModifier>> ADD_ITEM =
            SERIALIZERS.register("add_item", () -> AddItemLootModifier.CODEC);

    /**
     * Must be called on the mod event bus before registration runs, or the serializer is never
     * registered.
     */
    public static void register(IEventBus modEventBus) {
        SERIALIZERS.register(modEventBus);
    }
}
