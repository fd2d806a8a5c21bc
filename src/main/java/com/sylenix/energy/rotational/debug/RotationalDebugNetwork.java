package com.sylenix.energy.rotational.debug;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network wiring for the debug SU generator.
 *
 * <p>Registers the client-to-server {@link ConfigureDebugSuPayload}, sent by the generator's
 * screen when Apply is pressed; the server applies it to the generator's block entity.
 */
public final class RotationalDebugNetwork {

    private RotationalDebugNetwork() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RotationalDebugNetwork::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                ConfigureDebugSuPayload.TYPE,
                ConfigureDebugSuPayload.STREAM_CODEC,
                RotationalDebugNetwork::handleConfigure);
    }

    private static void handleConfigure(ConfigureDebugSuPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Senders that are not server players are ignored.
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (!sp.level().isLoaded(payload.pos()) || !sp.canInteractWithBlock(payload.pos(), 4.0)) return;
            if (sp.level().getBlockEntity(payload.pos()) instanceof DebugSuGeneratorBlockEntity be) {
                // configure clamps the values itself.
                be.configure(payload.suProvided(), payload.preferredRPM(), payload.sense(), payload.enabled());
            }
        });
    }
}
