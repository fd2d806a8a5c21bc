/*
 * Client-side setup for the notepad: it registers the HUD renderer and hooks the locate menu's
 * screen registration onto the mod event bus.
 */
package com.sylenix.notepad.client;

import com.sylenix.notepad.SylenixNotepad;
import com.sylenix.notepad.locate.LocateMenu;
import com.sylenix.notepad.locate.LocateScreen;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-side wiring for Notepad:
 * <ul>
 *   <li>{@link RegisterMenuScreensEvent} → register {@link LocateScreen} for
 *       {@link SylenixNotepad#LOCATE_MENU}.</li>
 *   <li>{@link NotepadHudRenderer} → notepad HUD panel.</li>
 * </ul>
 */
public final class NotepadClientHooks {
    private NotepadClientHooks() {}

    /**
     * Call once with the mod event bus; the HUD hook is registered right away, while the screen
     * factory is added only when the bus fires RegisterMenuScreensEvent.
     */
    public static void bootstrap(IEventBus modEventBus) {
        NotepadHudRenderer.register();
        modEventBus.addListener(RegisterMenuScreensEvent.class, NotepadClientHooks::registerMenuScreens);
    }

    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Maps the locate menu type to a factory, so each time that menu opens on the client a new
        // LocateScreen is built from the menu, the player inventory and the title.
        event.register(SylenixNotepad.LOCATE_MENU.get(),
                (LocateMenu menu, net.minecraft.world.entity.player.Inventory inventory,
                        net.minecraft.network.chat.Component title) -> new LocateScreen(menu, inventory, title));
    }
}
