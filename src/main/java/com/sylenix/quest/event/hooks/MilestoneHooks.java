package com.sylenix.quest.event.hooks;

import com.sylenix.quest.Quest;
import com.sylenix.quest.QuestLifecycle;
import com.sylenix.quest.QuestState;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.network.QuestSync;
import com.sylenix.quest.objective.MilestoneObjective;
import com.sylenix.quest.objective.Objective;
import com.sylenix.quest.registry.QuestRegistry;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * In-house milestone plumbing for hidden-quest progress.
 *
 * <p>Callers pass {@link #advance(ServerPlayer, Identifier, long)} the
 * cumulative value seen for a milestone id. We then walk the player's active
 * quests and set any {@link MilestoneObjective} whose milestoneId matches to
 * the clamped value.
 *
 * <p>Counters use the <em>absolute</em> milestone value rather than
 * deltas so that quests accepted mid-grind catch up if the underlying
 * milestone has already passed the threshold (no double-counting once we cap).
 */
public final class MilestoneHooks {

    private MilestoneHooks() {}

    /**
     * Set the cumulative value of {@code milestoneId} for {@code player}.
     * Walks all active quests and bumps any matching {@link MilestoneObjective}
     * to the clamped value. Idempotent — calling twice with the same value
     * does nothing.
     */
    public static void advance(ServerPlayer player, Identifier milestoneId, long newValue) {
        var progress = QuestAttachments.get(player);
        boolean anyChanged = false;
        boolean anyHitTarget = false;
        // Iterates over a copy because maybeComplete can change the active set while the loop is
        // still running.
        for (Identifier questId : List.copyOf(progress.activeView())) {
            if (progress.state(questId) != QuestState.ACTIVE) continue;
            Quest quest = QuestRegistry.get(questId).orElse(null);
            // Quest ids that are no longer registered are skipped silently.
            if (quest == null) continue;
            List<Objective> objectives = quest.objectives();
            int objectiveCount = objectives.size();
            for (int i = 0; i < objectiveCount; i++) {
                if (!(objectives.get(i) instanceof MilestoneObjective mo)) continue;
                if (!mo.milestoneId().equals(milestoneId)) continue;
                int target = mo.threshold();
                int previous = progress.counter(questId, i);
                // Clamp the long value into [0, target] so it fits the int
                // counter pipeline.
                int next = (int) Math.min(target, Math.max(0L, newValue));
                // An unchanged counter is not rewritten, which is what makes repeated calls with
                // the same value do nothing.
                if (next == previous) continue;
                progress.setCounter(questId, i, next, target, objectiveCount);
                anyChanged = true;
                // After clamping, next can only reach target, never exceed it.
                if (next >= target) anyHitTarget = true;
            }
            // anyHitTarget is tracked per quest and is cleared again before the next quest.
            if (anyHitTarget) {
                progress.markAdvanced(questId, player.level().getGameTime());
                // A quest that does not complete is synced here. A further sync follows at the end
                // whenever any counter changed.
                if (!QuestLifecycle.maybeComplete(player, questId)) {
                    QuestSync.sendTo(player);
                }
                anyHitTarget = false;
            }
        }
        if (anyChanged) QuestSync.sendTo(player);
    }
}
