/*
 * Registers the pneumatic module's client-only hooks: screens for the vacuum pump head and
 * packager menus, and the arrow renderer for tube block entities. bootstrap only adds listeners to
 * the mod event bus, so it must run before those registration events fire.
 */
package com.sylenix.pneumatic.client;

import com.sylenix.pneumatic.Pneumatic;
import com.sylenix.pneumatic.client.render.PneumaticTubeArrowBlockRenderer;
import com.sylenix.pneumatic.client.screen.PneumaticPackagerScreen;
import com.sylenix.pneumatic.client.screen.VacuumPumpHeadScreen;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class PneumaticClient {
    private PneumaticClient() {}

    public static void bootstrap(IEventBus modBus) {
        modBus.addListener(RegisterMenuScreensEvent.class, PneumaticClient::registerMenuScreens);
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, PneumaticClient::registerRenderers);
    }

    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Each menu type maps to its screen through a factory that runs when the menu opens.
        event.register(Pneumatic.VACUUM_PUMP_HEAD_MENU.get(),
                (menu, inv, title) -> new VacuumPumpHeadScreen(menu, inv, title));
        event.register(Pneumatic.PNEUMATIC_PACKAGER_MENU.get(),
                (menu, inv, title) -> new PneumaticPackagerScreen(menu, inv, title));
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The method reference builds the renderer from the provider context.
        event.registerBlockEntityRenderer(Pneumatic.PNEUMATIC_TUBE_BE.get(),
                PneumaticTubeArrowBlockRenderer::new);
    }
}
