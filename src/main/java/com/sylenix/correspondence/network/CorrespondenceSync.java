/*
 * Wires up the correspondence network channel and the server's outbound syncs. register adds a
 * listener to the mod event bus, and when payload handlers are registered that listener binds nine
 * payload types to handlers here. Client-bound handlers queue work that updates client-side state
 * or opens a screen. Server-bound handlers queue work that acts only when the sender is a
 * ServerPlayer and changes that player's attachments. sendTo builds a full snapshot from the
 * player's correspondence attachment, then follows it with a mailbox flag read from the letterbox
 * block entity the player is bound to.
 */
package com.sylenix.correspondence.network;

import com.sylenix.correspondence.LetterDelivery;
import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.CorrespondenceState;
import com.sylenix.correspondence.attachment.DispatchFlags;
import com.sylenix.correspondence.block.LetterboxBlockEntity;
import com.sylenix.correspondence.client.ClientCorrespondenceState;
import com.sylenix.correspondence.client.ClientLetterboxState;
import com.sylenix.correspondence.client.CorrespondenceClient;
import com.sylenix.correspondence.client.dispatch.DispatchScreenOpener;
import com.sylenix.correspondence.dispatch.DispatchRegistry;
import com.sylenix.quest.QuestLifecycle;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers correspondence-tree payload handlers and emits server-to-client syncs.
 */
public final class CorrespondenceSync {

    /**
     * Holds only static methods, so no instances are made.
     */
    private CorrespondenceSync() {}

    /** Registers the payload handler listener on the mod event bus. */
    public static void register(IEventBus modEventBus) {
        // Has to run before the payload registration event fires, or none of the handlers below
        // are bound.
        modEventBus.addListener(CorrespondenceSync::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // The version string "1" applies to every payload registered below.
        PayloadRegistrar registrar = event.registrar("1");

        // Server -> Client
        registrar.playToClient(
            DeliverLetterPayload.TYPE,
            DeliverLetterPayload.STREAM_CODEC,
            CorrespondenceSync::handleDeliverClient
        );

        // Client -> Server
        registrar.playToServer(
            MarkLetterReadPayload.TYPE,
            MarkLetterReadPayload.STREAM_CODEC,
            CorrespondenceSync::handleMarkRead
        );

        // Server -> Client
        registrar.playToClient(
            OpenCorrespondenceTabPayload.TYPE,
            OpenCorrespondenceTabPayload.STREAM_CODEC,
            CorrespondenceSync::handleOpenTab
        );

        // Client -> Server (district name)
        registrar.playToServer(
            SetDistrictNamePayload.TYPE,
            SetDistrictNamePayload.STREAM_CODEC,
            CorrespondenceSync::handleSetDistrictName
        );

        // Server -> Client (open prompt screen)
        registrar.playToClient(
            OpenDispatchPayload.TYPE,
            OpenDispatchPayload.STREAM_CODEC,
            CorrespondenceSync::handleOpenDispatch
        );

        // Client -> Server (prompt choice)
        registrar.playToServer(
            DispatchChoicePayload.TYPE,
            DispatchChoicePayload.STREAM_CODEC,
            CorrespondenceSync::handleDispatchChoice
        );

        // Server -> Client (full bulk snapshot)
        registrar.playToClient(
            SyncCorrespondencePayload.TYPE,
            SyncCorrespondencePayload.STREAM_CODEC,
            CorrespondenceSync::handleBulkSync
        );

        // Server -> Client: Letterbox (unread-mail overlay flag)
        registrar.playToClient(
            MailboxStatePayload.TYPE,
            MailboxStatePayload.STREAM_CODEC,
            CorrespondenceSync::handleMailboxState
        );

        // Server -> Client: Letterbox candidate roster (send + completion)
        registrar.playToClient(
            LetterboxCandidatesPayload.TYPE,
            LetterboxCandidatesPayload.STREAM_CODEC,
            CorrespondenceSync::handleLetterboxCandidates
        );
    }

    /**
     * Sends the {@link LetterboxCandidatesPayload} for the given menu container to the player.
     */
    public static void sendLetterboxCandidates(
        ServerPlayer player,
        int containerId,
        List<Identifier> sendCandidates,
        List<Identifier> completionCandidates
    ) {
        // The candidate lists are copied, so later changes to the caller's lists do not alter the
        // payload before it is sent.
        PacketDistributor.sendToPlayer(
            player,
            new LetterboxCandidatesPayload(containerId, List.copyOf(sendCandidates), List.copyOf(completionCandidates))
        );
    }

    /** Sends a full server snapshot to a single player. */
    public static void sendTo(ServerPlayer player) {
        // Reads the player's server-side attachment; received letters, unread letters and the
        // district name all go out in one payload.
        CorrespondenceState state = CorrespondenceAttachments.correspondence(player);
        List<Identifier> received = state.receivedView();
        List<Identifier> unread = List.copyOf(state.unreadView());
        PacketDistributor.sendToPlayer(
            player,
            new SyncCorrespondencePayload(received, unread, CorrespondenceAttachments.district(player).name())
        );

        // The mailbox overlay flag is computed server-side from the bound letterbox.
        sendMailboxStateToBoundOwner(player, state);
    }

    /**
     * Sends an authoritative {@link MailboxStatePayload} to the player.
     */
    public static void sendMailboxState(ServerPlayer player, boolean hasContent) {
        PacketDistributor.sendToPlayer(
            player,
            new MailboxStatePayload(hasContent)
        );
    }

    /**
     * Helper for {@link #sendTo(ServerPlayer)} — derives the mailbox-state flag from the
     * player's bound letterbox; false if none is bound or the block entity is missing.
     */
    private static void sendMailboxStateToBoundOwner(ServerPlayer player, CorrespondenceState state) {
        // With no bound letterbox the flag is false, so the client's overlay clears instead of
        // keeping an old value.
        if (state.letterboxPos().isEmpty()) {
            sendMailboxState(player, false);
            return;
        }
        // The stored position is looked up in the player's current level; if what stands there is
        // not a LetterboxBlockEntity, for example because the block was broken, false is sent.
        BlockEntity be = player.level().getBlockEntity(state.letterboxPos().get());
        if (be instanceof LetterboxBlockEntity letterbox) {
            sendMailboxState(player, letterbox.hasInboundItems());
        } else {
            sendMailboxState(player, false);
        }
    }

    private static void handleBulkSync(SyncCorrespondencePayload p, IPayloadContext ctx) {
        // Handlers run off the game thread, so every handler here defers its work with enqueueWork
        // before touching game or client state.
        ctx.enqueueWork(() -> {
            // The client's letter lists are replaced wholesale by the snapshot, not merged with
            // what it already holds.
            ClientCorrespondenceState.bulkSync(p.received(), p.unread());
            // Letters on the client read the District name from the local player's attachment.
            CorrespondenceAttachments.district(ctx.player()).setName(p.district());
        });
    }

    private static void handleMailboxState(MailboxStatePayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientCorrespondenceState.setMailboxHasContent(p.hasContent()));
    }

    private static void handleLetterboxCandidates(LetterboxCandidatesPayload p, IPayloadContext ctx) {
        // The containerId is passed along with both lists so that ClientLetterboxState can tie
        // them to a menu.
        ctx.enqueueWork(() -> ClientLetterboxState.apply(p.containerId(), p.sendCandidates(), p.completionCandidates()));
    }

    // ── Server -> Client ──────────────────────────────────────────────────────

    private static void handleDeliverClient(DeliverLetterPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientCorrespondenceState.receive(payload.letterId()));
    }

    private static void handleOpenDispatch(OpenDispatchPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> DispatchScreenOpener.open(payload.dispatchId()));
    }

    private static void handleOpenTab(OpenCorrespondenceTabPayload payload, IPayloadContext ctx) {
        // The wire Optional is unwrapped to null, which openTab takes as "no letter to focus".
        ctx.enqueueWork(() -> CorrespondenceClient.openTab(payload.focusLetter().orElse(null)));
    }

    // ── Client -> Server ──────────────────────────────────────────────────────

    private static void handleMarkRead(MarkLetterReadPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // The packet is ignored unless its sender is a ServerPlayer, which also keeps
            // attachments from being changed from a client context.
            if (!(player instanceof ServerPlayer sp)) return;
            CorrespondenceState state = CorrespondenceAttachments.correspondence(sp);
            // The letter is marked read before the quest check, so quest logic that runs during
            // activation sees it as read.
            state.markRead(payload.letterId());
            // Reading a letter may activate its linked quest.
            QuestLifecycle.activateFromLetter(sp, payload.letterId());
        });
    }

    private static void handleSetDistrictName(SetDistrictNamePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;
            // The name is trimmed, then must be 1 to 64 characters: "  Elm Row  " is stored as
            // "Elm Row", while a blank name or a 65-character name is dropped without any reply.
            String trimmed = payload.name().trim();
            if (trimmed.isEmpty() || trimmed.length() > 64) return;
            CorrespondenceAttachments.district(sp).setName(trimmed);
            // Resending the full snapshot makes the client's district name match the accepted,
            // trimmed value.
            sendTo(sp);
        });
    }

    private static void handleDispatchChoice(DispatchChoicePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;
            // An unknown dispatch id or option id is silently ignored; if two choices share an
            // option id, findFirst takes the earlier one.
            DispatchRegistry.get(payload.dispatchId()).ifPresent(spec -> {
                spec.choices().stream()
                    .filter(c -> c.optionId().equals(payload.optionId()))
                    .findFirst()
                    .ifPresent(choice -> {
                        DispatchFlags flags =
                            CorrespondenceAttachments.dispatch(sp);
                        // The flag is stored under the spec's flagId and records both the chosen
                        // option and its moral value.
                        flags.set(spec.flagId(), choice.optionId(), choice.moral());
                        // A letter is queued only when the chosen option names one; otherwise
                        // setting the flag is the whole effect.
                        choice.triggersLetter().ifPresent(letterId ->
                            LetterDelivery.enqueue(sp, letterId));
                    });
            });
        });
    }
}
