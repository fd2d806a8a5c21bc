package com.sylenix.quest.event.hooks;

import com.sylenix.quest.HiddenQuests;
import com.sylenix.quest.event.MilestoneId;

import net.minecraft.server.level.ServerPlayer;

/**
 * Public entry point that turns the player's currently held distinct
 * reagent count into milestone progress.
 */
public final class ReagentInventoryHooks {
    private ReagentInventoryHooks() {}

    /**
     * Push the player's current distinct-reagent count as a high-water
     * mark of {@link MilestoneId#MAX_DISTINCT_REAGENTS_HELD}. Non-positive
     * counts are ignored.
     */
    public static void fire(ServerPlayer player, long distinctCount) {
        // A zero or negative count returns here and never reaches recordMaxFor.
        if (distinctCount <= 0) return;
        HiddenQuests.recordMaxFor(player,
                MilestoneId.MAX_DISTINCT_REAGENTS_HELD, distinctCount);
    }
}
