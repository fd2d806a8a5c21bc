/*
 * Adds the order payload to the mod event bus. bootstrap must run before payload registration
 * fires, because the handler is only attached when that event arrives.
 */
package com.sylenix.economy.network;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers the economy payloads on the "sylenix" registrar. */
public final class EconomyNetworking {
    private EconomyNetworking() {}

    public static void bootstrap(IEventBus modEventBus) {
        modEventBus.addListener(EconomyNetworking::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("sylenix");
        // Only the client-to-server direction is registered. The server passes each decoded order
        // to EconomyServerHandlers.handleOrder.
        registrar.playToServer(
            OrderItemPayload.TYPE,
            OrderItemPayload.STREAM_CODEC,
            EconomyServerHandlers::handleOrder
        );
    }
}
