package com.sylenix.tier.t2_steam.command;

import com.sylenix.tier.t2_steam.block.StubSteamSourceBlockEntity;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers {@link ConfigureStubSteamSourcePayload}, which the stub steam source screen sends
 * on Apply, and applies it to the block entity at the payload's position.
 */
public final class StubSteamSourceNetwork {
    private StubSteamSourceNetwork() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(StubSteamSourceNetwork::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Protocol version "1", as the mod's other payload groups.
        PayloadRegistrar r = event.registrar("1");
        r.playToServer(
                ConfigureStubSteamSourcePayload.TYPE,
                ConfigureStubSteamSourcePayload.STREAM_CODEC,
                StubSteamSourceNetwork::handleServer
        );
    }

    private static void handleServer(ConfigureStubSteamSourcePayload payload, IPayloadContext ctx) {
        // Applied on the server's main thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // Only a player within reach who may interact at that position can configure it.
            if (sp.isSpectator() || !sp.canInteractWithBlock(payload.pos(), 4.0)
                    || !sp.level().mayInteract(sp, payload.pos())) return;
            if (sp.level().getBlockEntity(payload.pos()) instanceof StubSteamSourceBlockEntity be) {
                be.configure(payload.pressureTenths(), payload.temperatureK(),
                        payload.mBPerTick(), payload.enabled());
            }
        });
    }
}
