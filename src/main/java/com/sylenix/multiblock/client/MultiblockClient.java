/*
 * Adds a listener to the given mod event bus that, on RegisterMenuScreensEvent, binds the
 * disassembly menu type to a screen factory.
 */
package com.sylenix.multiblock.client;

import com.sylenix.multiblock.disassembly.MultiblockDisassemblyMenuType;
import com.sylenix.multiblock.disassembly.MultiblockDisassemblyScreen;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-side registrations for the multiblock module: the disassembly
 * menu's screen factory, hooked into the mod-bus
 * {@link RegisterMenuScreensEvent}.
 */
public final class MultiblockClient {
    private MultiblockClient() {}

    public static void bootstrap(IEventBus modBus) {
        modBus.addListener(RegisterMenuScreensEvent.class, MultiblockClient::registerMenuScreens);
    }

    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // TYPE is read only when the event fires, not during bootstrap; the factory builds a new
        // MultiblockDisassemblyScreen for every opened menu.
        event.register(MultiblockDisassemblyMenuType.TYPE.get(),
                (menu, inventory, title) -> new MultiblockDisassemblyScreen(menu, inventory, title));
    }
}
