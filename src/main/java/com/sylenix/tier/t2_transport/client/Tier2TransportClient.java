/*
 * Wires the transport tier's client side onto the mod event bus. bootstrap only adds listeners:
 * when the loader fires the screen and renderer registration events, they bind each menu type to a
 * screen factory and attach renderers to the locomotive, cargo car and brass conveyor. It also
 * hands the same bus to the cab keybind and HUD modules, which register their own listeners.
 * bootstrap must run before those events fire, or the handlers never see them.
 */
package com.sylenix.tier.t2_transport.client;

import com.sylenix.tier.t2_transport.Tier2Transport;
import com.sylenix.tier.t2_transport.client.hud.LocomotiveHudOverlay;
import com.sylenix.tier.t2_transport.client.keybind.LocomotiveControlKeybinds;
import com.sylenix.tier.t2_transport.client.render.BrassConveyorRenderer;
import com.sylenix.tier.t2_transport.client.render.CargoCarRenderer;
import com.sylenix.tier.t2_transport.client.render.SteamLocomotiveRigidRenderer;
import com.sylenix.tier.t2_transport.client.screen.CargoCarScreen;
import com.sylenix.tier.t2_transport.client.screen.LocomotiveInteriorScreen;
import com.sylenix.tier.t2_transport.client.screen.StationScreen;
import com.sylenix.tier.t2_transport.menu.CargoCarMenu;
import com.sylenix.tier.t2_transport.menu.LocomotiveInteriorMenu;
import com.sylenix.tier.t2_transport.menu.StationMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-side event-bus wiring for Tier 2 — menu → screen binding, plus
 * entity and block-entity renderer registrations.
 */
public final class Tier2TransportClient {
    /**
     * Static-only holder, never instantiated.
     */
    private Tier2TransportClient() {}

    public static void bootstrap(IEventBus modBus) {
        // The event class is passed explicitly so the bus routes only that event type to the
        // method reference.
        modBus.addListener(RegisterMenuScreensEvent.class,    Tier2TransportClient::registerMenuScreens);
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class,
                Tier2TransportClient::registerEntityRenderers);
        // Cab control input — the keybinds need mod-bus registration plus a
        // NeoForge game-bus tick listener. Sub-module owns the wiring.
        LocomotiveControlKeybinds.bootstrap(modBus);
        // Driver HUD overlay (throttle / reverser display while aboard).
        LocomotiveHudOverlay.bootstrap(modBus);
    }

    /**
     * Each factory is a constructor reference the event calls later with its rendering context, so
     * no renderer is built here.
     */
    private static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Steam locomotive — rigid renderer.
        event.registerEntityRenderer(Tier2Transport.STEAM_LOCOMOTIVE.get(),
                SteamLocomotiveRigidRenderer::new);
        // Cargo car.
        event.registerEntityRenderer(Tier2Transport.CARGO_CAR.get(),
                CargoCarRenderer::new);
        // Brass conveyor block-entity renderer.
        event.registerBlockEntityRenderer(Tier2Transport.BRASS_CONVEYOR_BE.get(),
                BrassConveyorRenderer::new);
    }

    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // The explicit lambda parameter types tie each factory to its own menu class, so every
        // screen constructor receives its typed menu rather than a generic one.
        event.register(Tier2Transport.LOCOMOTIVE_INTERIOR_MENU.get(),
                (LocomotiveInteriorMenu menu, Inventory inv, Component title) ->
                        new LocomotiveInteriorScreen(menu, inv, title));
        event.register(Tier2Transport.CARGO_CAR_MENU.get(),
                (CargoCarMenu menu, Inventory inv, Component title) ->
                        new CargoCarScreen(menu, inv, title));
        event.register(Tier2Transport.STATION_MENU.get(),
                (StationMenu menu, Inventory inv, Component title) ->
                        new StationScreen(menu, inv, title));
    }
}
