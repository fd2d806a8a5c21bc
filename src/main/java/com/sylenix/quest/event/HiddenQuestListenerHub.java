package com.sylenix.quest.event;

import com.sylenix.quest.QuestLifecycle;
import com.sylenix.quest.attachment.MilestoneCounters;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.event.hooks.MilestoneHooks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.LongPredicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Hidden-quest auto-accept listener hub.
 *
 * <p>Keeps per-player milestone + threshold watches and calls
 * {@link QuestLifecycle#autoAccept} once a watched milestone crosses its
 * threshold.</p>
 *
 * <ul>
 *   <li>{@link #onMilestone(ServerPlayer, Identifier, long)} — increments a
 *       counter by the given delta, then auto-accepts any watch whose
 *       milestone matches and whose threshold has been crossed.</li>
 *   <li>{@link #setMilestone(ServerPlayer, Identifier, long)} — sets the
 *       counter to the given value. Same semantics as onMilestone but
 *       overwriting the prior value.</li>
 * </ul>
 *
 * <p>Watches are registered via {@link #watch(ServerPlayer, Identifier,
 * Identifier, long)}.</p>
 */
public final class HiddenQuestListenerHub {

    private HiddenQuestListenerHub() {}

    /**
     * One watch entry: quest fires when {@code milestoneId} value satisfies
     * {@code threshold}.
     */
    private record Watch(Identifier questId, Identifier milestoneId, LongPredicate threshold) {}

    /** Per-player registered watches. */
    private static final Map<UUID, Set<Watch>> WATCHERS = new HashMap<>();

    /**
     * Bump a milestone counter and check whether any hidden watchers should
     * now fire.
     */
    public static void onMilestone(ServerPlayer player, Identifier milestoneId, long delta) {
        MilestoneCounters counters = QuestAttachments.milestoneCounters(player);
        // The counter is updated before the hooks and watches run, so both see the new total.
        long updated = counters.increment(milestoneId, delta);
        MilestoneHooks.advance(player, milestoneId, updated);
        Set<Watch> ws = WATCHERS.get(player.getUUID());
        if (ws == null) return;
        // A matching watch is removed as it fires, so each registration accepts its quest at most
        // once. Watches on other milestones are left alone.
        ws.removeIf(w -> {
            if (!w.milestoneId().equals(milestoneId)) return false;
            if (!w.threshold().test(updated)) return false;
            QuestLifecycle.autoAccept(player, w.questId());
            return true;  // remove the watch — the quest fires once
        });
    }

    /** Set the milestone counter to a specific value. Same semantics as onMilestone. */
    public static void setMilestone(ServerPlayer player, Identifier milestoneId, long newValue) {
        MilestoneCounters counters = QuestAttachments.milestoneCounters(player);
        counters.set(milestoneId, newValue);
        MilestoneHooks.advance(player, milestoneId, newValue);
        Set<Watch> ws = WATCHERS.get(player.getUUID());
        if (ws == null) return;
        ws.removeIf(w -> {
            if (!w.milestoneId().equals(milestoneId)) return false;
            // The value may go down here. A value below the threshold fires nothing, and quests
            // already accepted stay accepted.
            if (!w.threshold().test(newValue)) return false;
            QuestLifecycle.autoAccept(player, w.questId());
            return true;
        });
    }

    /**
     * Register a watch for a hidden quest; it fires once the milestone
     * reaches {@code threshold}.
     */
    public static void watch(ServerPlayer player,
                               Identifier questId,
                               Identifier milestoneId,
                               long threshold) {
        // The threshold is inclusive: a threshold of 100 fires at exactly 100. Each call adds a
        // new entry, because every lambda is a distinct object in record equality. Registering the
        // same watch twice therefore keeps two entries, and both fire.
        WATCHERS.computeIfAbsent(player.getUUID(), k -> new HashSet<>())
                 .add(new Watch(questId, milestoneId, v -> v >= threshold));
    }

    /** Wipe a player's watcher set. */
    public static void unsubscribePlayer(ServerPlayer player) {
        // Watches live only in memory, so they must be registered again after the player returns.
        WATCHERS.remove(player.getUUID());
    }
}
