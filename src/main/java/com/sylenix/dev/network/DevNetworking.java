/*
 * Registers the mod's six custom payloads under channel version "1" and handles them. Three
 * server-to-client payloads feed the client-side walkthrough cache, and three client-to-server
 * payloads change the sender's progress attachment or run a registered action. Every handler
 * defers its work through enqueueWork so it runs on the receiving side's main thread. Handlers
 * that change progress then send a progress sync back to the same player, so the client always
 * redraws from server state. register must run before the payload registration event is posted, or
 * none of these payloads are registered.
 */
package com.sylenix.dev.network;

import com.sylenix.dev.action.ActionRegistry;
import com.sylenix.dev.tablet.SylenixDevAttachments;
import com.sylenix.dev.tablet.PlayerWalkthroughProgress;
import com.sylenix.dev.tablet.client.ClientWalkthroughCache;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers and handles every Sylenix Dev wire payload.
 *
 * <p>Handlers run via {@link IPayloadContext#enqueueWork} so packets
 * land on the main thread before touching Minecraft classes.
 */
public final class DevNetworking {

    private DevNetworking() {}

    /** Hooks {@link RegisterPayloadHandlersEvent} on the supplied mod event bus. */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(DevNetworking::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Both sides compare this version string for the channel, so changing it makes peers that
        // use another string incompatible.
        final PayloadRegistrar registrar = event.registrar("1");

        // These three payloads can only travel server to client, and their handlers write into
        // ClientWalkthroughCache.
        registrar.playToClient(
                WalkthroughDocSyncPayload.TYPE,
                WalkthroughDocSyncPayload.STREAM_CODEC,
                DevNetworking::handleDocSync);

        registrar.playToClient(
                WalkthroughDocsClearPayload.TYPE,
                WalkthroughDocsClearPayload.STREAM_CODEC,
                DevNetworking::handleDocsClear);

        registrar.playToClient(
                ProgressSyncPayload.TYPE,
                ProgressSyncPayload.STREAM_CODEC,
                DevNetworking::handleProgressSync);

        // These three payloads can only travel client to server, and their handlers read the
        // sending player from the context.
        registrar.playToServer(
                ToggleStepPayload.TYPE,
                ToggleStepPayload.STREAM_CODEC,
                DevNetworking::handleToggleStep);

        registrar.playToServer(
                FocusPhasePayload.TYPE,
                FocusPhasePayload.STREAM_CODEC,
                DevNetworking::handleFocusPhase);

        registrar.playToServer(
                RunActionPayload.TYPE,
                RunActionPayload.STREAM_CODEC,
                DevNetworking::handleRunAction);
    }

    private static void handleDocSync(WalkthroughDocSyncPayload msg, IPayloadContext ctx) {
        // This runs on the client main thread, so the cache is only touched by the same thread
        // that renders it.
        ctx.enqueueWork(() -> ClientWalkthroughCache.INSTANCE.applyDocSync(msg));
    }

    private static void handleDocsClear(WalkthroughDocsClearPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientWalkthroughCache.INSTANCE.applyDocsClear(msg));
    }

    private static void handleProgressSync(ProgressSyncPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientWalkthroughCache.INSTANCE.applyProgressFromServer(msg));
    }

    private static void handleToggleStep(ToggleStepPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // On the server the context player is the sender, and anything other than a
            // ServerPlayer ends the handler with no change and no reply.
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            PlayerWalkthroughProgress prog = SylenixDevAttachments.get(sp);
            // This flips the step, so a checked step becomes unchecked and an unchecked one
            // becomes checked; the same packet sent twice cancels out.
            prog.toggleStep(msg.phaseId(), msg.stepId());
            // The full progress is sent back after the change, so the client's checkbox reflects
            // what the server stored, not its own guess.
            ProgressSyncPayload.sendTo(sp);
        });
    }

    private static void handleFocusPhase(FocusPhasePayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            PlayerWalkthroughProgress prog = SylenixDevAttachments.get(sp);
            // The string codec cannot carry null, so the empty string stands for "no focus": ""
            // becomes null here, and setFocusedPhase stores Optional.empty().
            prog.setFocusedPhase(msg.phaseId().isEmpty() ? null : msg.phaseId());
            // The tab id is stored as received; the "walkthrough" fallback in setActiveTab applies
            // only to null, which the string codec never produces.
            prog.setActiveTab(msg.activeTabId());
            ProgressSyncPayload.sendTo(sp);
        });
    }

    /**
     * Server-side gate for registered walkthrough actions: only operators
     * or creative-mode players may run them.
     */
    private static void handleRunAction(RunActionPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The check goes through the player's command source, so it uses the same gamemaster
            // permission level that commands use.
            boolean op = sp.createCommandSourceStack()
                    .permissions()
                    .hasPermission(Permissions.COMMANDS_GAMEMASTER);
            // A player who is neither an operator nor in creative mode is dropped silently, with
            // no reply packet.
            if (!op && !sp.isCreative()) return;
            // The action id and the argument tag are passed on exactly as the client sent them.
            ActionRegistry.run(msg.id(), sp, msg.args());
        });
    }
}
