package com.sylenix.energy.rotational.debug;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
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

    /** Squared reach from the player to the generator's centre (8 blocks). */
    private static final double MAX_DISTANCE_SQ = 64.0;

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
            Level level = sp.level();
            BlockPos pos = payload.pos();
            if (!level.isLoaded(pos)) return;
            if (sp.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > MAX_DISTANCE_SQ) return;
            if (level.getBlockEntity(pos) instanceof DebugSuGeneratorBlockEntity be) {
                // configure clamps the values itself.
                be.configure(payload.suProvided(), payload.preferredRPM(), payload.sense(), payload.enabled());
            }
        });
    }
}
