/*
 * Wires the locate feature into the mod event bus. register adds a listener for payload
 * registration and sets up the scanner at once. The listener declares three payloads: scan
 * requests and menu opening go to the server, and scan results come back to the client. Each
 * payload is declared with its stream codec and handler.
 */
package com.sylenix.notepad.locate;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class LocateNetwork {
    private LocateNetwork() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(LocateNetwork::onRegisterPayloadHandlers);
        // This call runs immediately, when register is called, not later when the payload event
        // fires.
        LocateScanner.register();
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // All three payloads are registered under the protocol version string "1".
        PayloadRegistrar r = event.registrar("1");
        r.playToServer(
                LocateScanRequestPayload.TYPE,
                LocateScanRequestPayload.STREAM_CODEC,
                (p, ctx) -> LocateScanRequestPayload.handleServer(p, ctx)
        );
        r.playToClient(
                LocateScanResultPayload.TYPE,
                LocateScanResultPayload.STREAM_CODEC,
                (p, ctx) -> LocateScanResultPayload.handleClient(p, ctx)
        );
        r.playToServer(
                OpenLocatePayload.TYPE,
                OpenLocatePayload.STREAM_CODEC,
                (p, ctx) -> OpenLocatePayload.handleServer(p, ctx)
        );
    }
}
