/*
 * Wires the notepad's four payloads into the mod event bus and handles each one through
 * enqueueWork. The two client-sent edits, full entry-list updates and layout choices, only ever
 * rewrite the entry list stored on a notepad held in the hand the payload names. A recipe request
 * is answered with the recipe list gathered from the player's level, sent to that player alone,
 * and the client replaces its recipe cache with whatever list arrives. register only adds the
 * listener; the payloads themselves are declared later, when the bus fires
 * RegisterPayloadHandlersEvent.
 */
package com.sylenix.notepad.network;

import com.sylenix.notepad.NotepadItem;
import com.sylenix.notepad.entry.BuildEntry;
import com.sylenix.notepad.entry.IngredientSlot;
import com.sylenix.notepad.entry.MultiblockBlueprintEntry;
import com.sylenix.notepad.entry.NotepadEntry;
import com.sylenix.notepad.entry.NotepadEntryMutations;
import com.sylenix.notepad.entry.TrackedEntry;
import com.sylenix.notepad.recipe.ClientRecipeCache;
import com.sylenix.notepad.recipe.NotepadRecipeGatherer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the notepad's payloads: entry-list updates and layout choices from the client, the
 * recipe-list request, and the recipe list sent back.
 */
public final class NotepadNetwork {
    private NotepadNetwork() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(NotepadNetwork::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Protocol version "1", as the other notepad and codex payloads.
        PayloadRegistrar r = event.registrar("1");
        r.playToServer(
                NotepadUpdatePayload.TYPE,
                NotepadUpdatePayload.STREAM_CODEC,
                NotepadNetwork::handleUpdate);
        r.playToServer(
                RequestAllRecipesPayload.TYPE,
                RequestAllRecipesPayload.STREAM_CODEC,
                NotepadNetwork::handleRecipeRequest);
        // The client handler swaps in the whole received list rather than merging it with the
        // cached one.
        r.playToClient(
                AllRecipesPayload.TYPE,
                AllRecipesPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientRecipeCache.set(p.recipes())));
        r.playToServer(
                SetLayoutChoicePayload.TYPE,
                SetLayoutChoicePayload.STREAM_CODEC,
                NotepadNetwork::handleLayoutChoice);
    }

    /**
     * Rebuilds the list in the order the client sent it. Each sent entry is paired with the first
     * server entry that matches once counters are zeroed, and that server copy is stored instead.
     * For example, server TrackedEntry(A, 5) and sent TrackedEntry(A, 2) both reduce to
     * TrackedEntry(A, 0), so TrackedEntry(A, 5) is kept. Sent entries with no match, meaning new
     * or edited ones, are stored as sent. Server entries with no sent counterpart are dropped.
     */
    private static void handleUpdate(NotepadUpdatePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ItemStack stack = sp.getItemInHand(payload.hand());
            // Only the notepad in the named hand is written; anything else there is left alone.
            if (!(stack.getItem() instanceof NotepadItem)) return;
            // The screen sends the list it copied on opening. An entry the player left as it was
            // keeps what the server advanced meanwhile (counters, progress).
            List<NotepadEntry> onServer = new ArrayList<>(NotepadItem.getEntries(stack));
            List<NotepadEntry> merged = new ArrayList<>();
            for (NotepadEntry sent : payload.entries()) {
                NotepadEntry kept = onServer.stream()
                        .filter(e -> withoutCounters(e).equals(withoutCounters(sent)))
                        .findFirst().orElse(sent);
                // Removing the matched entry pairs duplicates one to one. If nothing matched, kept
                // is the sent entry and this removes nothing, because an equal server entry would
                // already have matched above.
                onServer.remove(kept);
                merged.add(kept);
            }
            NotepadItem.setEntries(stack, merged);
        });
    }

    /** The entry with what the server counts zeroed, to tell whether the player changed it. */
    private static NotepadEntry withoutCounters(NotepadEntry e) {
        // A BuildEntry has its fourth field and each slot's third field set to 0, and every slot
        // expansion is reduced the same way through recursion. The cast holds because a BuildEntry
        // always maps to a BuildEntry. A blueprint is rebuilt from its ref alone. Any other entry
        // type is compared in full.
        return switch (e) {
            case TrackedEntry t -> new TrackedEntry(t.objective(), 0);
            case BuildEntry b -> new BuildEntry(b.recipeId(), b.outputItemId(), b.desiredOutputCount(), 0,
                    b.slots().stream().map(sl -> new IngredientSlot(sl.ingredient(), sl.required(), 0,
                            sl.expansion().map(x -> (BuildEntry) withoutCounters(x)))).toList());
            case MultiblockBlueprintEntry m -> MultiblockBlueprintEntry.of(m.ref());
            default -> e;
        };
    }

    /**
     * The gathered list comes from the requesting player's own level and goes back only to that
     * player.
     */
    private static void handleRecipeRequest(RequestAllRecipesPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                PacketDistributor.sendToPlayer(sp, new AllRecipesPayload(NotepadRecipeGatherer.gather(sp.level())));
            }
        });
    }

    /**
     * The chosen ref is written into the entry at entryIndex through
     * NotepadEntryMutations.withRefAt. As with updates, nothing is written unless the named hand
     * holds a notepad.
     */
    private static void handleLayoutChoice(SetLayoutChoicePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ItemStack stack = sp.getItemInHand(payload.hand());
            if (stack.getItem() instanceof NotepadItem) {
                NotepadItem.setEntries(stack, NotepadEntryMutations.withRefAt(
                        NotepadItem.getEntries(stack), payload.entryIndex(), payload.ref()));
            }
        });
    }
}
