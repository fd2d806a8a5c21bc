package com.sylenix.gas;

import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * DeferredRegister for every {@link Gas} the mod exposes.
 *
 * <p>The {@link #EMPTY} entry plays the role of an "empty slot"
 * sentinel: {@link GasStack#isEmpty()} reports {@code true} for either
 * a zero-volume stack or any stack whose gas is {@link #EMPTY}.</p>
 */
public final class Gases {

    private Gases() {}

    /** Registry key for the gas registry. */
    public static final ResourceKey<Registry<Gas>> GAS_REGISTRY_KEY =
            ResourceKey.createRegistryKey(Identifier.parse("sylenix:gas"));

    /** Stable id of the empty sentinel entry. */
    public static final ResourceKey<Gas> EMPTY_KEY =
            ResourceKey.create(GAS_REGISTRY_KEY, Identifier.parse("sylenix:empty"));

    /**
     * The namespace here plus the name "empty" below must equal EMPTY_KEY's id, or
     * GasStack.isEmpty no longer recognises the sentinel. This field must also stay above the
     * static block that calls makeRegistry on it, since static initialisers run in textual order.
     */
    public static final DeferredRegister<Gas> GASES =
            DeferredRegister.create(GAS_REGISTRY_KEY, "sylenix");

    static {
        // Create the registry and sync it to clients so gases can be looked up by id there.
        GASES.makeRegistry(builder -> builder.sync(true));
    }

    // Reference to the empty entry; kept for the codec round-trip and isEmpty checks.
    public static final DeferredHolder<Gas, Gas> EMPTY = GASES.register(
            "empty",
            () -> new Gas(new Gas.Properties()
                    .displayName(Component.translatable("sylenix.gas.empty"))
                    .tint(0x00000000)
                    .atmospheric(false))
    );

    /**
     * AIR is the only atmospheric gas here; every tint except the empty entry's uses full 0xFF
     * alpha.
     */
    public static final DeferredHolder<Gas, Gas> AIR = GASES.register(
            "air",
            () -> new Gas(new Gas.Properties()
                    .displayName(Component.translatable("sylenix.gas.air"))
                    .tint(0xFFB0C8E0)
                    .atmospheric(true))
    );

    /**
     * Each registered name becomes the id that saved GasStacks refer to; renaming one changes that
     * id.
     */
    public static final DeferredHolder<Gas, Gas> CO2 = GASES.register(
            "co2",
            () -> new Gas(new Gas.Properties()
                    .displayName(Component.translatable("sylenix.gas.co2"))
                    .tint(0xFF8A8A8A)
                    .atmospheric(false))
    );

    public static final DeferredHolder<Gas, Gas> SO2 = GASES.register(
            "so2",
            () -> new Gas(new Gas.Properties()
                    .displayName(Component.translatable("sylenix.gas.so2"))
                    .tint(0xFFD9D080)
                    .atmospheric(false))
    );

    public static final DeferredHolder<Gas, Gas> SO3 = GASES.register(
            "so3",
            () -> new Gas(new Gas.Properties()
                    .displayName(Component.translatable("sylenix.gas.so3"))
                    .tint(0xFFE5DCB2)
                    .atmospheric(false))
    );

    /** Forces this class to load so the holders above are registered. */
    public static void touch() {}
}
