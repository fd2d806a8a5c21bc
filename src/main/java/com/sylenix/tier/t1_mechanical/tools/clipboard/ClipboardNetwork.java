package com.sylenix.tier.t1_mechanical.tools.clipboard;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network wiring for the Network Clipboard.
 *
 * <p>Registers the server-to-client {@link ClipboardSnapshotPayload};
 * the client opens the clipboard screen when the payload arrives.
 */
public final class ClipboardNetwork {

    private ClipboardNetwork() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ClipboardNetwork::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Protocol version string for this registrar. A change to the ClipboardSnapshot wire
        // format should come with a new version here.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(
                ClipboardSnapshotPayload.TYPE,
                ClipboardSnapshotPayload.STREAM_CODEC,
                ClipboardNetwork::handleSnapshot);
    }

    private static void handleSnapshot(ClipboardSnapshotPayload payload, IPayloadContext ctx) {
        // Payload handlers can run off the main thread. enqueueWork defers opening the screen to
        // the main thread, where setScreen is expected to run.
        ctx.enqueueWork(() -> {
            // Safety gate: only touch client classes on the client dist.
            if (FMLEnvironment.getDist().isClient()) {
                ClipboardClientHandler.openScreen(payload.snapshot());
            }
        });
    }
}
