package com.sylenix.quest.event.hooks;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Container open/close bridge that drives the {@code deliver_item} consumption flow.
 *
 * <p>While a player has a container open, a {@link ContainerListener} watches every slot
 * change and diffs it against the last snapshot, so deposits are credited as they happen
 * rather than only when the container is closed. Only one watcher is kept per player; it is
 * detached when the container closes or the player logs out.
 *
 * <p>{@link QuestEventDispatcher#forEachObjectiveHolder} can invoke several holders for one
 * player. Each matching holder advances its own objectives, but the container is drained
 * only by the largest single amount applied, so one deposit is not consumed once per holder.
 */
public final class ContainerEventHooks {
    private ContainerEventHooks() {}

    /**
     * At most one watcher per player UUID. Every replacement or removal must also detach the old
     * listener from its menu.
     */
    private static final ConcurrentHashMap<UUID, DeliverWatcher> ACTIVE = new ConcurrentHashMap<>();

    public static void register() {
        PlatformEvents.onContainerOpen(info -> {
            // Detach any earlier watcher first; otherwise its menu would keep reporting deposits
            // through a listener no longer in the map.
            DeliverWatcher prev = ACTIVE.remove(info.player().getUUID());
            if (prev != null) prev.detach();
            DeliverWatcher watcher = new DeliverWatcher(info.player(), info.menu());
            info.menu().addSlotListener(watcher);
            ACTIVE.put(info.player().getUUID(), watcher);
        });
        PlatformEvents.onContainerClose(info -> {
            DeliverWatcher prev = ACTIVE.remove(info.player().getUUID());
            if (prev != null) prev.detach();
        });
        PlatformEvents.onPlayerLoggedOut(player -> {
            DeliverWatcher prev = ACTIVE.remove(player.getUUID());
            if (prev != null) prev.detach();
        });
    }

    // DeliverWatcher — per-open-container listener

    private static final class DeliverWatcher implements ContainerListener {
        private final ServerPlayer player;
        private final AbstractContainerMenu menu;
        /** Last-observed per-slot snapshot. Diff on every slotChanged. */
        private final ItemStack[] last;

        DeliverWatcher(ServerPlayer player, AbstractContainerMenu menu) {
            this.player = player;
            this.menu = menu;
            // Baseline copies of every slot at open time, so items already inside are never
            // counted as deposits.
            this.last = new ItemStack[menu.slots.size()];
            for (int i = 0; i < menu.slots.size(); i++) {
                last[i] = menu.slots.get(i).getItem().copy();
            }
        }

        void detach() {
            menu.removeSlotListener(this);
        }

        @Override
        public void slotChanged(AbstractContainerMenu menu, int slotIndex, ItemStack newStack) {
            if (slotIndex < 0 || slotIndex >= menu.slots.size()) return;
            Slot slot = menu.slots.get(slotIndex);
            ItemStack copy = newStack.copy();
            ItemStack prev = last[slotIndex];
            // Skip the player-inventory half of the menu — only track deliveries INTO the
            // target container, not items the player rearranges within their inventory.
            if (slot.container == player.getInventory()) {
                last[slotIndex] = copy;
                return;
            }
            // Diff against the old snapshot before replacing it.
            int delta = computeDeposit(prev, newStack);
            last[slotIndex] = copy;
            if (delta <= 0) return;

            // Carries only the item type and the deposited count, e.g. a slot going from 10 to 16
            // yields a stack of 6.
            ItemStack synthetic = new ItemStack(newStack.getItem(), delta);
            int consumed = dispatchDeliver(player, synthetic);
            if (consumed > 0) {
                // Drains from the slot that received the deposit. The drain lowers its count,
                // which computeDeposit reads as 0, so it is never credited again.
                slot.remove(consumed);
                menu.broadcastChanges();
                // Refresh the snapshot so the diff baseline matches the drained slot.
                last[slotIndex] = slot.getItem().copy();
            }
        }

        @Override
        public void dataChanged(AbstractContainerMenu menu, int dataIndex, int value) {}

        /**
         * An emptied slot gives 0, and a filled empty slot gives its full count. A different item
         * or different components give 0. The same item gives only the increase, e.g. 10 to 16
         * gives 6 and 16 to 10 gives 0.
         */
        private static int computeDeposit(ItemStack prev, ItemStack now) {
            if (now.isEmpty()) return 0;
            if (prev.isEmpty()) return now.getCount();
            if (!ItemStack.isSameItemSameComponents(prev, now)) return 0;
            return Math.max(0, now.getCount() - prev.getCount());
        }
    }

    // Deliver-item dispatch — guarded against multi-holder double-credit

    /**
     * Route a synthetic stack through every active holder's {@code deliver_item} objectives.
     * Each holder is credited at most what its objective still needs. Returns the maximum
     * amount applied by any single objective so the caller can drain the container exactly
     * once (not once per holder).
     */
    private static int dispatchDeliver(ServerPlayer player, ItemStack stack) {
        int[] maxConsumed = new int[]{0};
        QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
            java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
            for (int i = 0; i < objs.size(); i++) {
                Objective obj = objs.get(i);
                int matched = obj.matchDeliverItem(stack, player);
                if (matched <= 0) continue;
                // Clamped at 0 so completed objectives take nothing, e.g. target 10, count 7,
                // matched 6 gives apply 3.
                int need = Math.max(0, obj.targetCount() - holder.objectiveCount(i));
                int apply = Math.min(matched, need);
                if (apply > 0) {
                    holder.incrementObjective(i, apply);
                    // Maximum, not sum: two holders applying 3 each drain 3 items, not 6.
                    if (apply > maxConsumed[0]) maxConsumed[0] = apply;
                }
            }
        });
        return maxConsumed[0];
    }
}
