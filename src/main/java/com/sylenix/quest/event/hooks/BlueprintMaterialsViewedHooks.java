/*
 * Converts a player viewing a blueprint's material list into quest progress by asking every
 * objective in each of the player's holders whether it matches.
 */
package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;

import net.minecraft.server.level.ServerPlayer;

/**
 * Credits blueprint-materials-viewed objectives for the player who viewed a blueprint's
 * material list.
 */
public final class BlueprintMaterialsViewedHooks {
    private BlueprintMaterialsViewedHooks() {}

    public static void onMaterialsViewed(ServerPlayer player) {
        QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
            java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
            for (int i = 0; i < objs.size(); i++) {
                // A positive amount is added as-is to the objective at the same index, and
                // anything else is ignored.
                int delta = objs.get(i).matchBlueprintMaterialsViewed(player);
                if (delta > 0) holder.incrementObjective(i, delta);
            }
        });
    }
}
