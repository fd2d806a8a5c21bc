package com.sylenix.npc.server;

import com.sylenix.Config;
import com.sylenix.npc.entity.SylenixWorker;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Cancels non-owner interaction with a Sylenix worker when
 * {@link Config#NPC_MULTIPLAYER_RECOGNITION} is enabled. The owner is the
 * worker's employer UUID; workers without an employer stay open to everyone.
 */
public final class MultiplayerGate {

    private MultiplayerGate() {}

    public static void register(IEventBus bus) {
        bus.addListener(MultiplayerGate::onEntityInteract);
    }

    private static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!Config.NPC_MULTIPLAYER_RECOGNITION.get()) return;
        if (!(event.getTarget() instanceof SylenixWorker worker)) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // NPCs with null employer UUID have no owner to enforce.
        if (worker.employerUUID() == null) return;

        // Primary ownership check.
        if (sp.getUUID().equals(worker.employerUUID())) return;

        // Shift + iron ingot counts as a reassign attempt and is let through.
        boolean isReassignAttempt = sp.isShiftKeyDown()
                && event.getItemStack().is(Items.IRON_INGOT);
        if (isReassignAttempt) {
            return;
        }

        // Non-owner → block.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        sp.sendOverlayMessage(Component.translatable("sylenix.npc.not_your_worker"));
    }
}
