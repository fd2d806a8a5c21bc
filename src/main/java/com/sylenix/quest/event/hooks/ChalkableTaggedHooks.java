/*
 * Credits a chalk application on a block, together with its dye colour, to the acting player's
 * objectives.
 */
package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;

/**
 * Credits chalkable-tagged objectives when a player applies chalk of {@code color} to the
 * block {@code blockId}. Non-server players are ignored.
 */
public final class ChalkableTaggedHooks {
    private ChalkableTaggedHooks() {}

    public static void onChalkApplied(Player player, Identifier blockId, DyeColor color) {
        // Non-server players return here before any holder is visited, so nothing is credited for
        // them.
        if (!(player instanceof ServerPlayer sp)) return;
        QuestEventDispatcher.forEachObjectiveHolder(sp, holder -> {
            java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
            for (int i = 0; i < objs.size(); i++) {
                Objective obj = objs.get(i);
                // Both the block id and the colour go to the objective, and an amount above zero
                // is added to the objective at index i.
                int delta = obj.matchChalkableTagged(blockId, color, sp);
                if (delta > 0) holder.incrementObjective(i, delta);
            }
        });
    }
}
