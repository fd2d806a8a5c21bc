package com.sylenix.notepad.scan;

import com.sylenix.notepad.NotepadItem;
import com.sylenix.notepad.entry.BuildEntry;
import com.sylenix.notepad.entry.IngredientSlot;
import com.sylenix.notepad.entry.NotepadEntry;
import com.sylenix.platform.event.PlatformEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Server-side scanner. Two responsibilities:
 *
 * <ol>
 *   <li>On every server tick (cheap-skip — every 20 ticks per player), walk
 *       the player's main + off hand for a Living Notepad. For each
 *       {@link BuildEntry}, recount each slot's counter from the player's
 *       inventory using a global budget — i.e. the {@link IngredientSlot#required()}
 *       is allocated to slots in order. If the player has 64 sticks pulled
 *       out and the entry has slots [12×stick, 2×stick], slot 0 takes 12
 *       and slot 1 takes the next 2.</li>
 *   <li>On every {@code ItemCraftedEvent} (registered via
 *       {@link PlatformEvents#onItemCrafted}), bump the
 *       {@link BuildEntry#outputProgress()} on the matching entry by the
 *       crafted stack size.</li>
 * </ol>
 *
 * <p>Both hooks are dispatched per-tick + per-craft — no polling deeper than
 * 20 ticks (~1 second) so the cost is negligible.
 */
public final class BuildEntryScanner {

    /** Interval in ticks between scan passes. {@code 20} = once per second. */
    private static final int TICK_INTERVAL = 20;

    private BuildEntryScanner() {}

    public static void register() {
        PlatformEvents.onServerPlayerTick(BuildEntryScanner::onTick);
        PlatformEvents.onItemCrafted(info ->
            onCrafted(info.player(), info.result()));
    }

    // =========================================================================
    // Per-tick scan
    // =========================================================================

    private static void onTick(ServerPlayer player) {
        // Cheap-skip: only do work every TICK_INTERVAL ticks.
        if (player.tickCount % TICK_INTERVAL != 0) return;

        scanHand(player, InteractionHand.MAIN_HAND);
        scanHand(player, InteractionHand.OFF_HAND);
    }

    private static void scanHand(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || !(stack.getItem() instanceof NotepadItem)) return;

        List<NotepadEntry> entries = NotepadItem.getEntries(stack);
        if (entries.isEmpty()) return;

        Inventory inv = player.getInventory();
        boolean anyChanged = false;
        List<NotepadEntry> updated = new java.util.ArrayList<>(entries.size());

        for (NotepadEntry e : entries) {
            if (e instanceof BuildEntry build && !build.slots().isEmpty()
                 && build.outputProgress() < build.desiredOutputCount()) {
                // Recount slots.
                List<IngredientSlot> newSlots = recountSlots(inv, build.slots());
                // Did any counter change?
                if (!slotsEqual(newSlots, build.slots())) {
                    updated.add(build.withSlots(newSlots));
                    anyChanged = true;
                } else {
                    updated.add(build);
                }
            } else {
                updated.add(e);
            }
        }
        if (anyChanged) {
            NotepadItem.setEntries(stack, updated);
        }
    }

    /**
     * Walk the player's inventory once and credit each {@link IngredientSlot}
     * according to a global allocation: the first slot whose match is found
     * "uses up" matching items in the inventory until each slot's {@code required}
     * is reached or the inventory runs out.
     *
     * <p>Slots that are sub-recipe references recurse into the expansion
     * {@link BuildEntry}. Recursion shares the same inventory budget — slot 0's
     * expansion and slot 1's plain counter both debit the same global pool.
     */
    private static List<IngredientSlot> recountSlots(Inventory inv, List<IngredientSlot> slots) {
        // Allocation budget — decremented as we walk so each item is counted
        // at most once across all slots.
        int[] budget = new int[inv.getContainerSize()];
        for (int i = 0; i < budget.length; i++) {
            budget[i] = inv.getItem(i).getCount();
        }
        return recountSlotsWithBudget(inv, slots, budget);
    }

    /**
     * Worker: walks {@code slots} once against the current budget, returns the
     * new slot list with updated {@code counter} / {@code expansion.counter}.
     */
    private static List<IngredientSlot> recountSlotsWithBudget(
            Inventory inv, List<IngredientSlot> slots, int[] budget) {
        List<IngredientSlot> out = new java.util.ArrayList<>(slots.size());
        for (IngredientSlot slot : slots) {
            int found = 0;
            for (int i = 0; i < inv.getContainerSize() && found < slot.required(); i++) {
                if (budget[i] <= 0) continue;
                ItemStack stack = inv.getItem(i);
                if (stack.isEmpty()) continue;
                if (slot.ingredient().test(stack)) {
                    int take = Math.min(budget[i], slot.required() - found);
                    found += take;
                    budget[i] -= take;
                }
            }
            // Recurse into sub-recipe expansion if any. Shares the same budget
            // — items used by the sub-recipe are deducted globally, so an item
            // can't count both as direct ingredient and inside a sub-craft.
            Optional<BuildEntry> newExpansion = slot.expansion().map(sub ->
                sub.withSlots(recountSlotsWithBudget(inv, sub.slots(), budget))
            );
            IngredientSlot updated = slot.withCounter(Math.min(found, slot.required()));
            out.add(updated.withExpansion(newExpansion));
        }
        return out;
    }

    private static boolean slotsEqual(List<IngredientSlot> a, List<IngredientSlot> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            IngredientSlot sa = a.get(i);
            IngredientSlot sb = b.get(i);
            if (sa.counter() != sb.counter()) return false;
            if (sa.expansion().isPresent() != sb.expansion().isPresent()) return false;
            if (sa.expansion().isPresent() && !slotsEqual(
                    sa.expansion().get().slots(), sb.expansion().get().slots())) return false;
        }
        return true;
    }

    // =========================================================================
    // Crafted-event hook
    // =========================================================================

    private static void onCrafted(ServerPlayer player, ItemStack craftedStack) {
        if (craftedStack.isEmpty()) return;
        Identifier craftedId = BuiltInRegistries.ITEM.getKey(craftedStack.getItem());
        if (craftedId == null) return;

        boolean updatedAny = false;
        updatedAny |= advanceCraftedHand(player, InteractionHand.MAIN_HAND, craftedId,
                                         craftedStack.getCount());
        updatedAny |= advanceCraftedHand(player, InteractionHand.OFF_HAND, craftedId,
                                         craftedStack.getCount());

        if (!updatedAny) return;
    }

    private static boolean advanceCraftedHand(ServerPlayer player, InteractionHand hand,
                                              Identifier craftedId, int craftedCount) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || !(stack.getItem() instanceof NotepadItem)) return false;

        List<NotepadEntry> entries = NotepadItem.getEntries(stack);
        if (entries.isEmpty()) return false;

        boolean anyChanged = false;
        List<NotepadEntry> updated = new java.util.ArrayList<>(entries.size());
        for (NotepadEntry e : entries) {
            // Top-level BuildEntry whose output matches the crafted item.
            if (e instanceof BuildEntry build
                    && build.outputItemId().equals(craftedId)
                    && build.outputProgress() < build.desiredOutputCount()) {
                int newProgress = build.outputProgress() + craftedCount;
                updated.add(build.withOutputProgress(newProgress));
                anyChanged = true;
                continue;
            }
            updated.add(e);
        }
        if (anyChanged) {
            NotepadItem.setEntries(stack, updated);
        }
        return anyChanged;
    }

    /**
     * Helper for callers — builds one {@link IngredientSlot} per ingredient,
     * each requiring {@code requiredPerSlot} items and starting with no progress.
     */
    public static List<IngredientSlot> freshSlots(List<Ingredient> ingredients,
                                                  int requiredPerSlot) {
        List<IngredientSlot> out = new java.util.ArrayList<>(ingredients.size());
        for (Ingredient ing : ingredients) out.add(IngredientSlot.of(ing, requiredPerSlot));
        return out;
    }
}
