package com.sylenix.production.client;

import com.sylenix.production.SylenixProduction;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Drying Rack client wiring &mdash; hooks the screen factory onto the menu type
 * registered by {@link com.sylenix.production.SylenixProduction}.
 * {@link #bootstrap} subscribes the registration on the mod event bus.
 */
public final class SylenixProductionClient {
  private SylenixProductionClient() {}

  public static void bootstrap(IEventBus modBus) {
    // The screen factory is attached when the mod bus fires RegisterMenuScreensEvent, not during
    // bootstrap itself.
    modBus.addListener(RegisterMenuScreensEvent.class, SylenixProductionClient::registerMenuScreens);
  }

  private static void registerMenuScreens(RegisterMenuScreensEvent event) {
    // The menu type is resolved inside the event, so the registry entry must already be registered
    // by then.
    event.register(
        SylenixProduction.DRYING_RACK_MENU.get(),
        DryingRackScreen::new);
  }
}
