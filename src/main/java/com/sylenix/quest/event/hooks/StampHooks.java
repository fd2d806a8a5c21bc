package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;
import com.sylenix.quest.objective.StampObjective;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Public entry point for the {@link StampObjective}. Routes an affixed
 * stamp into every objective holder's {@link StampObjective}s; the
 * objective itself decides whether the stamp id matches.
 */
public final class StampHooks {
    private StampHooks() {}

    /**
     * Walk every objective typed as a {@link StampObjective} and
     * advance any that match {@code resolvedStampId}.
     */
    public static void onPassportRightClick(ServerPlayer player, Identifier resolvedStampId) {
        QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
            List<Objective> objs = holder.objectives();
            // The index runs over every objective, not just stamps, so i stays the true slot that
            // incrementObjective expects.
            for (int i = 0; i < objs.size(); i++) {
                Objective obj = objs.get(i);
                // Objectives of other types are skipped without being asked.
                if (obj instanceof StampObjective st) {
                    int delta = st.matchStamp(resolvedStampId, player);
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            }
        });
    }
}
