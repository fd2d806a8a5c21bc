/*
 * Passes a crate filter configuration by the player to each objective of each of their holders as
 * quest progress.
 */
package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;

import net.minecraft.server.level.ServerPlayer;

/**
 * Credits crate-filter-configured objectives for the player who configured a crate filter.
 */
public final class CrateFilterConfiguredHooks {
    private CrateFilterConfiguredHooks() {}

    public static void onCrateFilterConfigured(ServerPlayer player) {
        QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
            java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
            for (int i = 0; i < objs.size(); i++) {
                int delta = objs.get(i).matchCrateFilterConfigured(player);
                // Non-positive results are ignored, and a positive one is added to the objective
                // at the same list index.
                if (delta > 0) holder.incrementObjective(i, delta);
            }
        });
    }
}
