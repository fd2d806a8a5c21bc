package com.sylenix.energy.rotational.debug.client;

import com.sylenix.energy.rotational.debug.RotationalDebug;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-side bootstrap for the rotational debug subsystem. Registers the
 * {@code MenuScreens} provider that pairs
 * {@link com.sylenix.energy.rotational.debug.DebugSuGeneratorMenu} with
 * {@link DebugSuGeneratorScreen}.
 */
public final class RotationalDebugClient {

    private RotationalDebugClient() {}

    public static void bootstrap(IEventBus modBus) {
        // RegisterMenuScreensEvent is posted on the mod bus, so modBus must be the mod's event
        // bus.
        modBus.addListener(RegisterMenuScreensEvent.class, RotationalDebugClient::registerMenuScreens);
    }

    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(
                RotationalDebug.DEBUG_SU_GENERATOR_MENU.get(),
                (menu, inv, title) -> new DebugSuGeneratorScreen(menu, inv, title));
    }
}
