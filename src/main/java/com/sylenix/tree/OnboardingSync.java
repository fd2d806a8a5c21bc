/*
 * Adds a mod-bus listener that, during payload registration, declares the intro-popup payload as
 * server-to-client and sends each arrival to the client screen. register must run before that
 * event fires.
 */
package com.sylenix.tree;

import com.sylenix.tree.client.IntroPopupScreen;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the {@link OpenIntroPopupPayload} codec and handler on the mod bus.
 */
public final class OnboardingSync {

    private OnboardingSync() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(OnboardingSync::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Both sides register under this version string, so it must match for the payload to be
        // accepted.
        PayloadRegistrar registrar = event.registrar("1");

        // server → client: one-shot intro popup trigger.
        registrar.playToClient(
                OpenIntroPopupPayload.TYPE,
                OpenIntroPopupPayload.STREAM_CODEC,
                OnboardingSync::handleOpenIntroPopup);
    }

    private static void handleOpenIntroPopup(OpenIntroPopupPayload payload, IPayloadContext ctx) {
        // Queued so the screen opens on the client main thread rather than inside packet handling.
        ctx.enqueueWork(IntroPopupScreen::openClient);
    }
}
