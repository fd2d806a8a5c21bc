/*
 * Rebuilds a player's quest, research and correspondence state so that a chosen quest becomes the
 * next one in play. jumpTo asks QuestPrereqClosure for the target's prerequisite closure in
 * topological order and stops early with TargetMissing or CycleDetected. Otherwise it wipes all
 * three per-player attachments and replays the closure as completed. It then starts the target,
 * either by queueing its activating letter or through QuestLifecycle, and syncs quest and research
 * state to the client.
 */
package com.sylenix.quest;

import com.sylenix.correspondence.LetterDelivery;
import com.sylenix.correspondence.LetterRegistry;
import com.sylenix.correspondence.attachment.CorrespondenceAttachments;
import com.sylenix.correspondence.attachment.CorrespondenceState;
import com.sylenix.quest.attachment.PlayerQuestProgress;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.network.QuestSync;
import com.sylenix.quest.registry.QuestPrereqClosure;
import com.sylenix.quest.registry.QuestRegistry;
import com.sylenix.research.SylenixAttachments;
import com.sylenix.research.PlayerResearchProgress;
import com.sylenix.research.network.ResearchSync;
import com.sylenix.research.tree.ResearchRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class QuestStateJumper {

    private QuestStateJumper() {}

    /**
     * Result of a jump, with four sealed cases that callers can switch over exhaustively;
     * closureSize is the number of quests in the closure that were marked complete.
     */
    public sealed interface Outcome {
        record LetterDelivered(Identifier targetId, int closureSize) implements Outcome {}
        record QuestActivated(Identifier targetId, int closureSize) implements Outcome {}
        record TargetMissing(Identifier targetId) implements Outcome {}
        record CycleDetected(List<Identifier> cycle) implements Outcome {}
    }

    public static Outcome jumpTo(ServerPlayer player, Identifier targetId) {
        QuestPrereqClosure.Result closureResult = QuestPrereqClosure.topologicallyOrderedClosure(targetId);
        if (closureResult instanceof QuestPrereqClosure.Result.TargetMissing) {
            return new Outcome.TargetMissing(targetId);
        }
        if (closureResult instanceof QuestPrereqClosure.Result.Cycle c) {
            return new Outcome.CycleDetected(c.cycleNodes());
        }
        // Any result that is neither TargetMissing nor Cycle is cast to Ok, and this cast throws
        // ClassCastException if the closure returns some other kind of result.
        List<Quest> closure = ((QuestPrereqClosure.Result.Ok) closureResult).orderedClosure();
        // The closure result carries only the ordered list, so the target is fetched again; if it
        // is absent, the outcome is TargetMissing rather than an exception.
        Optional<Quest> maybeTarget = QuestRegistry.get(targetId);
        if (maybeTarget.isEmpty()) return new Outcome.TargetMissing(targetId);
        Quest target = maybeTarget.get();

        PlayerQuestProgress qprog = QuestAttachments.get(player);
        PlayerResearchProgress rprog = SylenixAttachments.get(player);
        CorrespondenceState corr = CorrespondenceAttachments.correspondence(player);
        // All three stores are emptied before the replay, so quest states, counters, pins, ticks,
        // research unlocks and letters from before the jump are lost, including any outside the
        // closure.
        qprog.clear();
        rprog.clear();
        corr.clear();

        // Mark every prerequisite quest complete and grant the research it depends on or rewards.
        long now = player.level().getGameTime();
        ResearchRegistry rreg = ResearchRegistry.INSTANCE;
        // Every closure quest gets the same game tick as both its last-advanced and completion
        // time. Walking in topological order means prerequisites are recorded before the quests
        // that depend on them.
        for (Quest q : closure) {
            qprog.setState(q.id(), QuestState.COMPLETE);
            qprog.markAdvanced(q.id(), now);
            qprog.markCompleted(q.id(), now);
            for (Identifier rid : q.prerequisites().researchUnlocked()) rprog.unlock(rid);
            // Research named after the quest itself is unlocked only when the reward flags a
            // research trigger and the research registry actually holds that id.
            if (q.reward().researchTrigger() && rreg.contains(q.id())) rprog.unlock(q.id());
        }
        // The target's own research prerequisites are granted here, before activation is attempted
        // below.
        for (Identifier rid : target.prerequisites().researchUnlocked()) rprog.unlock(rid);

        boolean letterDelivered = false;
        // If a letter activates the target, it is queued and the outcome reports LetterDelivered.
        // Otherwise activation is checked directly and the outcome is QuestActivated, even if that
        // check leaves the quest inactive.
        Optional<Identifier> activator = LetterRegistry.activatorFor(target.id());
        if (activator.isPresent()) {
            LetterDelivery.enqueueImmediately(player, activator.get());
            letterDelivered = true;
        } else {
            QuestLifecycle.checkActivation(player, target.id());
        }

        // Both syncs run after every change, so the client receives the final state in one pass.
        QuestSync.sendTo(player);
        ResearchSync.sendTo(player);
        return letterDelivered
            ? new Outcome.LetterDelivered(target.id(), closure.size())
            : new Outcome.QuestActivated(target.id(), closure.size());
    }
}
