/*
 * Registers an entity-interaction listener that offers the clicked entity and the player to every
 * objective of each of the player's holders.
 */
package com.sylenix.quest.event.hooks;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

public final class EntityInteractHooks {
    private EntityInteractHooks() {}

    public static void register() {
        PlatformEvents.onEntityInteract(info ->
            QuestEventDispatcher.forEachObjectiveHolder(info.player(), holder -> {
                java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    // No sneak, hand or held-item check is made here, so every interaction event
                    // is offered to the objectives.
                    int delta = obj.matchInteractEntity(info.target(), info.player());
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            })
        );
    }
}
