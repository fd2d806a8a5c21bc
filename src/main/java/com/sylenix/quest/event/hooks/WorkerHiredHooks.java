package com.sylenix.quest.event.hooks;

import com.sylenix.npc.api.events.WorkerHiredEvent;
import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.event.HiddenQuestListenerHub;
import com.sylenix.quest.event.MilestoneId;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Public entry point for worker-hired objectives. Subscribes to the
 * {@link WorkerHiredEvent}, and for a server-side employer advances the
 * matching objectives and counts the hire towards
 * {@link MilestoneId#WORKERS_HIRED_TOTAL}.
 */
public final class WorkerHiredHooks {
    private WorkerHiredHooks() {}

    /**
     * Subscribe to the {@link WorkerHiredEvent}. Canceled events and
     * employers that are not server players are ignored.
     */
    public static void register() {
        PlatformEvents.game().addListener((WorkerHiredEvent event) -> {
            // Canceled hires neither advance objectives nor count toward the total.
            if (event.isCanceled()) return;
            Player employer = event.employer();
            // Non-server employers, such as client-side players or null, are ignored.
            if (employer instanceof ServerPlayer player) {
                fire(player);
                return;
            }
        });
    }

    /**
     * Advance the player's worker-hired objectives via the standard
     * dispatcher, then add 1 to the
     * {@link MilestoneId#WORKERS_HIRED_TOTAL} milestone through
     * {@link HiddenQuestListenerHub#onMilestone}.
     */
    private static void fire(ServerPlayer player) {
        // Objectives are advanced first, then the total milestone.
        QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
            List<Objective> objs = holder.objectives();
            for (int i = 0; i < objs.size(); i++) {
                int delta = objs.get(i).matchWorkerHired(player);
                if (delta > 0) holder.incrementObjective(i, delta);
            }
        });
        // Adds 1 on every server-side hire, whether or not any objective matched it.
        HiddenQuestListenerHub.onMilestone(player,
                MilestoneId.WORKERS_HIRED_TOTAL, 1L);
    }
}
