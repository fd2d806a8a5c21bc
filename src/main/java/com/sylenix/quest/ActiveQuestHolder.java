package com.sylenix.quest;

import com.sylenix.quest.attachment.PlayerQuestProgress;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.network.QuestSync;
import com.sylenix.quest.objective.Objective;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Adapter that exposes an active {@link Quest} as an {@link ObjectiveHolder}
 * for a specific player. The per-player {@link PlayerQuestProgress} attachment
 * holds the per-(quest, obj_index) counters, and the dispatcher reaches in
 * through this holder without touching the attachment itself.
 *
 * <p>The holder resolves the attachment via
 * {@link QuestAttachments#get(net.minecraft.server.level.ServerPlayer)}
 * every time {@link #objectiveCount} or {@link #incrementObjective} runs, so
 * a replaced attachment container is always picked up.</p>
 *
 * <p>After every increment, {@code incrementObjective} marks the per-quest
 * last-advanced tick. Completion is checked next &mdash; if
 * {@link com.sylenix.quest.QuestLifecycle#maybeComplete} does not complete
 * the quest, a {@link QuestSync} snapshot is sent to the player.</p>
 */
public record ActiveQuestHolder(ServerPlayer player, Quest quest) implements ObjectiveHolder {

  @Override public Identifier holderId() {
    return quest.id();
  }

  @Override public List<Objective> objectives() {
    return quest.objectives();
  }

  /**
   * Re-resolve the attachment per call so this holder is never pinned to a
   * stale progress container.
   */
  @Override public int objectiveCount(int index) {
    return QuestAttachments.get(player).counter(quest.id(), index);
  }

  /**
   * Re-resolve here too, so the increment always targets the current
   * attachment instance. Out-of-range indices are ignored.
   */
  @Override public void incrementObjective(int index, int delta) {
    PlayerQuestProgress progress = QuestAttachments.get(player);
    List<Objective> objs = quest.objectives();
    // Indices outside the quest's objective list return before any counter or the advanced tick
    // changes.
    if (index < 0 || index >= objs.size()) return;
    Objective obj = objs.get(index);
    // The increment and markAdvanced both write the attachment before maybeComplete runs, so the
    // completion check sees the bumped counter and tick.
    progress.increment(quest.id(), index, delta, obj.targetCount(), objs.size());
    // Any counter bump resets the per-quest idle window.
    progress.markAdvanced(quest.id(), player.level().getGameTime());
    // If the quest did not complete here, send the sync so the HUD reflects
    // the new counter value.
    if (!com.sylenix.quest.QuestLifecycle.maybeComplete(player, quest.id())) {
      // The sync is sent only when maybeComplete returns false. A completing increment sends
      // nothing from this method.
      QuestSync.sendTo(player);
    }
  }
}
