/*
 * Registers block break and place listeners that feed quest objectives. For each event it visits
 * every objective holder of the acting player and credits each objective whose match returns a
 * positive amount, using the list index to address the objective.
 */
package com.sylenix.quest.event.hooks;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class BlockEventHooks {
    private BlockEventHooks() {}

    public static void register() {
        PlatformEvents.onBlockBroken(info -> {
            // The stack is read once, before dispatch, so every holder's matchBreak sees the same
            // main-hand stack. An off-hand item is never considered.
            ItemStack held = info.player().getItemInHand(InteractionHand.MAIN_HAND);
            QuestEventDispatcher.forEachObjectiveHolder(info.player(), holder -> {
                java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    int delta = obj.matchBreak(info.state().getBlock(), info.state(), info.player(), held);
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            });
        });

        PlatformEvents.onBlockPlaced(info ->
            QuestEventDispatcher.forEachObjectiveHolder(info.player(), holder -> {
                java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    // Placement matches on the block alone, with no block state or held item.
                    int delta = obj.matchPlace(info.state().getBlock(), info.player());
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            })
        );
    }
}
