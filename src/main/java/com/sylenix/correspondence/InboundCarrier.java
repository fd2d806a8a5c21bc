package com.sylenix.correspondence;

import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.InboundLetter;
import com.sylenix.correspondence.attachment.InboundMailState;
import com.sylenix.platform.event.PlatformEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Mirror of {@link SylenixCarrier} for inbound letters. Releases due
 * {@link InboundLetter}s via {@link LetterDelivery#enqueueImmediately}
 * and removes them from the inbound mail state.
 *
 * <p>Same "snapshot then dispatch" shape as {@link SylenixCarrier}.
 */
public final class InboundCarrier {

    private InboundCarrier() {}

    public static void bootstrap() {
        PlatformEvents.onServerPlayerTick(InboundCarrier::tick);
        PlatformEvents.onPlayerLoggedIn(InboundCarrier::handleLogin);
    }

    /**
     * The early-out returns at once for players with no pending inbound letters.
     */
    private static void tick(ServerPlayer player) {
        InboundMailState state = CorrespondenceAttachments.inboundMail(player);
        // An empty state means no snapshot is built on this tick.
        if (state.isEmpty()) return;
        long now = player.level().getGameTime();
        deliverExpired(player, state, now);
    }

    /**
     * Login hook — late-delivers every {@link InboundLetter} whose
     * {@link InboundLetter#deliveryGameTime()} elapsed while the player
     * was offline.
     */
    private static void handleLogin(ServerPlayer player) {
        InboundMailState state = CorrespondenceAttachments.inboundMail(player);
        if (state.isEmpty()) return;
        long now = player.level().getGameTime();
        deliverExpired(player, state, now);
    }

    private static void deliverExpired(ServerPlayer player, InboundMailState state, long now) {
        // The due letters are snapshotted first, so removing them does not disturb iteration over
        // state.letters().
        List<InboundLetter> due = new ArrayList<>();
        for (InboundLetter l : state.letters()) {
            // The comparison uses <=, so a letter is due on its exact delivery tick.
            if (l.deliveryGameTime() <= now) due.add(l);
        }
        if (due.isEmpty()) return;
        for (InboundLetter l : due) {
            // Leave the letter alone while the postman service is handling it.
            if (PostmanService.INSTANCE.isHandling(player.getUUID(), l)) continue;
            // The letter is enqueued before it is removed from the state.
            LetterDelivery.enqueueImmediately(player, l.letterId());
            state.remove(l);
        }
    }
}
