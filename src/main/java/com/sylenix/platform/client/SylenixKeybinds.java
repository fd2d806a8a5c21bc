package com.sylenix.platform.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/** Vanilla {@link KeyMapping} category for mod keybindings shown in Options -> Controls. {@link #bootstrap} must be
 *  called from the mod constructor so the mod-bus listener registers before NeoForge fires
 *  {@code RegisterKeyMappingsEvent}. */
public final class SylenixKeybinds {
    private SylenixKeybinds() {}

    /**
     * Key mappings declared with this category group under it in Controls only after
     * onRegisterKeyMappings registers it.
     */
    public static final KeyMapping.Category MAIN = new KeyMapping.Category(Identifier.parse("sylenix:main"));

    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(SylenixKeybinds::onRegisterKeyMappings);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.registerCategory(MAIN);
    }
}
