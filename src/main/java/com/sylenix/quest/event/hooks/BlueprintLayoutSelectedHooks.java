/*
 * Forwards a blueprint layout selection as quest progress by checking each objective of each of
 * the player's holders.
 */
package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;

import net.minecraft.server.level.ServerPlayer;

/**
 * Credits blueprint-layout-selected objectives for the player who selected a layout.
 */
public final class BlueprintLayoutSelectedHooks {
    private BlueprintLayoutSelectedHooks() {}

    public static void onLayoutSelected(ServerPlayer player) {
        QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
            java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
            for (int i = 0; i < objs.size(); i++) {
                int delta = objs.get(i).matchBlueprintLayoutSelected(player);
                // Zero or negative results are skipped, so a non-matching objective is left
                // untouched, and index i addresses the same objective that matched.
                if (delta > 0) holder.incrementObjective(i, delta);
            }
        });
    }
}
