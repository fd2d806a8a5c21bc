package com.sylenix.correspondence;

import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.CorrespondenceState;
import com.sylenix.correspondence.attachment.InboundLetter;
import com.sylenix.correspondence.attachment.InboundMailState;
import com.sylenix.correspondence.block.LetterboxBlockEntity;
import com.sylenix.correspondence.network.DeliverLetterPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Single entry point for "give this letter to the player" decisions. Immediate delivery follows a
 * three-rung fallback ladder: letterbox slot → inventory add → correspondence log.
 *
 * <p><b>Carrier wrapper.</b> Delayed deliveries are wrapped in an {@link InboundLetter} row enqueued on
 * {@link InboundMailState}. Three enqueue paths:</p>
 * <ul>
 *   <li>{@link #enqueue(ServerPlayer, Identifier)} — full
 *       {@link CarrierSchedule#randomOneWayDeliveryTime} delay.</li>
 *   <li>{@link #enqueueSideQuestActivator(ServerPlayer, Identifier)} — side-quest activator;
 *       staggered behind the latest letter enqueued on the same tick via
 *       {@link InboundMailState#latestDeliveryTimeForEnqueueTick}.</li>
 *   <li>{@link #enqueueImmediately(ServerPlayer, Identifier)} — no carrier delay.</li>
 * </ul>
 */
public final class LetterDelivery {

    private LetterDelivery() {}

    /** Quest-flow enqueue with full postman-mediation delay. */
    public static void enqueue(ServerPlayer player, Identifier letterId) {
        // Delivery times are measured in level game ticks. Outside a ServerLevel there is no game
        // clock, so the letter goes straight down the immediate ladder instead.
        if (player.level() instanceof ServerLevel sl) {
            long now = sl.getGameTime();
            long deliveryTime = CarrierSchedule.randomOneWayDeliveryTime(now, sl.getRandom());
            InboundMailState state = CorrespondenceAttachments.inboundMail(player);
            // The enqueue tick is stored next to the due tick. latestDeliveryTimeForEnqueueTick
            // later matches letters on it, so side-quest activators queued on this same tick land
            // after this letter.
            state.add(new InboundLetter(letterId, now, deliveryTime));
            return;
        }
        // Fallback when the player is not in a server level: forwards to the immediate path.
        enqueueImmediately(player, letterId);
    }

    /**
     * Side-quest-chain enqueue. When letters were already enqueued on this tick (via
     * {@link InboundMailState#latestDeliveryTimeForEnqueueTick}), the letter is scheduled a random stagger
     * gap after the latest of them; otherwise it is due right away.
     */
    public static void enqueueSideQuestActivator(ServerPlayer player, Identifier letterId) {
        if (player.level() instanceof ServerLevel sl) {
            long now = sl.getGameTime();
            InboundMailState state = CorrespondenceAttachments.inboundMail(player);
            long anchor = state.latestDeliveryTimeForEnqueueTick(now);
            // Long.MIN_VALUE means no letter was enqueued this tick. With an anchor of 1200 and a
            // stagger gap g, the activator is due at 1200 + g, after the letter it follows.
            long deliveryTime = anchor == Long.MIN_VALUE
                    ? now  // nothing enqueued this tick — due right away
                    : anchor + CarrierSchedule.randomSideQuestStaggerGap(sl.getRandom());
            state.add(new InboundLetter(letterId, now, deliveryTime));
            return;
        }
        enqueueImmediately(player, letterId);
    }

    /** Immediate-delivery enqueue (no carrier delay). */
    public static void enqueueImmediately(ServerPlayer player, Identifier letterId) {
        CorrespondenceState state = CorrespondenceAttachments.correspondence(player);
        // Rung 1: letterbox slot, when a box is bound.
        if (state.letterboxPos().isPresent()) {
            BlockPos boxPos = state.letterboxPos().get();
            BlockEntity be = state.letterboxLevel(player).getBlockEntity(boxPos);
            if (be instanceof LetterboxBlockEntity letterbox) {
                // A bound box that refuses the letter keeps its binding; the letter falls through
                // to the inventory rung.
                if (letterbox.tryEnqueueLetter(letterId)) {
                    return;
                }
            } else {
                // Bound position no longer holds a letterbox; unbind it.
                state.clearLetterbox();
            }
        }
        // Rung 2: sealed letter item, with the letter id stored in the ItemStack's component.
        ItemStack sealed = SealedLetterItem.of(
                new ItemStack(CorrespondenceFacade.SEALED_LETTER.get()),
                letterId);
        // The sealed letter is a single-item stack, so the add either takes it whole or fails, for
        // example on a full inventory.
        if (player.getInventory().add(sealed)) {
            return;
        }
        // Rung 3: straight into the correspondence log.
        deliverImmediately(player, letterId);
    }

    /**
     * Adds the letter to the player's correspondence and notifies the client. Does nothing if the letter
     * was already there.
     */
    public static void deliverImmediately(ServerPlayer player, Identifier letterId) {
        CorrespondenceState state = CorrespondenceAttachments.correspondence(player);
        // False means the id is already in the log. Returning here keeps the client from being
        // told twice about the same letter.
        if (!state.addLetter(letterId)) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new DeliverLetterPayload(letterId));
    }
}
