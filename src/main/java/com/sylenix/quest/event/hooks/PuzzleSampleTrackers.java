package com.sylenix.quest.event.hooks;

import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.event.HiddenQuestListenerHub;
import com.sylenix.quest.event.MilestoneId;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Streak, alternation and one-shot trackers for the puzzle milestones.
 * Per-player tracker state is in-memory only; logging out clears it.
 *
 * <h3>Sustained-state model</h3>
 * The streak milestones ({@code MILLSTONES_4_AT_40RPM},
 * {@code PIPE_3BAR_AT_FAR_END}, {@code SPEED_CONTROLLER_HELD_AT_TARGET_TICKS})
 * are modeled as <em>cumulative-while-true</em> counters. Each sample
 * that qualifies adds {@value #PER_SECOND_TICKS} to the player's streak;
 * a sample that does not qualify resets the streak to 0. Every change
 * is forwarded to the milestone.
 *
 * <h3>Tube alternation tracking</h3>
 * {@link #sampleAlternatingDelivery} stores the last unpackager position
 * per player and increments
 * {@link MilestoneId#TUBE_ALTERNATING_DELIVERIES} whenever the new
 * delivery's unpackager differs from the previous one. A first delivery,
 * or a delivery to the same unpackager as before, sets the count to 1.
 *
 * <h3>Single-fire one-shots</h3>
 * {@code CLUTCH_KILL_SWITCH_EVENTS} and {@code BRAKE_FROZE_NETWORK_EVENTS}
 * increment by 1 each time the caller reports a qualifying event.
 */
public final class PuzzleSampleTrackers {
    /** Amount added to a streak for each qualifying sample. */
    private static final long PER_SECOND_TICKS = 20L;

    /**
     * Holds only static state and helpers, so it is never instantiated.
     */
    private PuzzleSampleTrackers() {}

    /** Sustained-state streaks, keyed by player. */
    private static final Map<UUID, Long> FOUR_STONES_STREAK = new HashMap<>();
    private static final Map<UUID, Long> LONG_PIPE_STREAK = new HashMap<>();

    /** Last unpackager position per player (Letter Tube alternation). */
    private static final Map<UUID, BlockPos> ALTERNATION_LAST_UNPACKAGER = new HashMap<>();

    /** Speed-controller held-at-target streak, same cumulative-while-true
     *  model as {@link #FOUR_STONES_STREAK}. */
    private static final Map<UUID, Long> GOVERNOR_HELD_STREAK = new HashMap<>();

    /**
     * Drive the four-millstones sustained-state counter. Counter
     * increments by {@value #PER_SECOND_TICKS} per call when
     * {@code qualifies} is true; resets to 0 when false.
     */
    public static void sampleFourStonesOneWheel(ServerPlayer player, boolean qualifies) {
        sampleStreak(player, MilestoneId.MILLSTONES_4_AT_40RPM,
                FOUR_STONES_STREAK, qualifies);
    }

    /**
     * Drive the long-pipe sustained-state counter. A non-qualifying
     * sample resets the streak.
     */
    public static void sampleLongPipe(ServerPlayer player, boolean qualifies) {
        sampleStreak(player, MilestoneId.PIPE_3BAR_AT_FAR_END,
                LONG_PIPE_STREAK, qualifies);
    }

    /**
     * Record a completed Letter Tube delivery into
     * {@code thisDeliveryUnpackager}. Increments
     * {@link MilestoneId#TUBE_ALTERNATING_DELIVERIES}
     * via {@link HiddenQuestListenerHub#setMilestone} when the
     * unpackager differs from the player's previous delivery's
     * unpackager; otherwise sets it to 1.
     */
    public static void sampleAlternatingDelivery(ServerPlayer player, BlockPos thisDeliveryUnpackager) {
        UUID id = player.getUUID();
        BlockPos previous = ALTERNATION_LAST_UNPACKAGER.get(id);
        // The running count comes from the stored milestone counter, while the previous unpackager
        // comes from the in-memory map.
        long current = QuestAttachments.milestoneCounters(player)
                .get(MilestoneId.TUBE_ALTERNATING_DELIVERIES);
        long next;
        // Unpackagers A, B, A give 1, 2, 3. A, A gives 1, 1, because a repeat of the same
        // unpackager breaks the chain.
        if (previous == null || previous.equals(thisDeliveryUnpackager)) {
            next = 1L;
        } else {
            next = current + 1L;
        }
        // Stored as an immutable copy so a mutable position the caller reuses cannot change what
        // the next delivery compares against.
        ALTERNATION_LAST_UNPACKAGER.put(id, thisDeliveryUnpackager.immutable());
        HiddenQuestListenerHub.setMilestone(player,
                MilestoneId.TUBE_ALTERNATING_DELIVERIES, next);
    }

    /**
     * One-shot: counts a clutch kill-switch event when the caller
     * reports {@code qualifies}.
     */
    public static void sampleClutchKillSwitch(ServerPlayer player, boolean qualifies) {
        if (!qualifies) return;
        // Reads the stored counter and writes it back plus one, so each qualifying call adds
        // exactly 1.
        long previous = QuestAttachments.milestoneCounters(player)
                .get(MilestoneId.CLUTCH_KILL_SWITCH_EVENTS);
        HiddenQuestListenerHub.setMilestone(player,
                MilestoneId.CLUTCH_KILL_SWITCH_EVENTS, previous + 1L);
    }

    /**
     * One-shot: counts a brake network-freeze event when the caller
     * reports {@code qualifies}.
     */
    public static void sampleBrakeFreeze(ServerPlayer player, boolean qualifies) {
        if (!qualifies) return;
        // Same read-then-add-one pattern as the clutch counter.
        long previous = QuestAttachments.milestoneCounters(player)
                .get(MilestoneId.BRAKE_FROZE_NETWORK_EVENTS);
        HiddenQuestListenerHub.setMilestone(player,
                MilestoneId.BRAKE_FROZE_NETWORK_EVENTS, previous + 1L);
    }

    /**
     * Drive the speed-controller held-at-target cumulative-while-true
     * counter. A non-qualifying sample resets the streak.
     */
    public static void sampleSpeedControllerHeldAtTarget(ServerPlayer player, boolean qualifies) {
        sampleStreak(player, MilestoneId.SPEED_CONTROLLER_HELD_AT_TARGET_TICKS,
                GOVERNOR_HELD_STREAK, qualifies);
    }

    /** Shared driver for the cumulative-while-true trackers. */
    private static void sampleStreak(ServerPlayer player, Identifier milestoneId,
                                     Map<UUID, Long> store, boolean qualifies) {
        UUID id = player.getUUID();
        long previous = store.getOrDefault(id, 0L);
        // Each qualifying sample always adds 20, so three in a row forward 20, 40 and 60. A miss
        // then forwards 0.
        long next = qualifies ? previous + PER_SECOND_TICKS : 0L;
        // This can only return on a miss with no stored streak, so repeated misses forward a
        // single 0 and nothing more.
        if (next == previous) return;
        if (qualifies) {
            store.put(id, next);
        } else {
            store.remove(id);
        }
        // Forward the streak even when it resets to 0.
        HiddenQuestListenerHub.setMilestone(player, milestoneId, next);
    }

    /** Cleanup hook called at logout. */
    public static void onPlayerLoggedOut(ServerPlayer player) {
        // Clears only the in-memory trackers. The stored milestone counters are left unchanged.
        UUID id = player.getUUID();
        FOUR_STONES_STREAK.remove(id);
        LONG_PIPE_STREAK.remove(id);
        ALTERNATION_LAST_UNPACKAGER.remove(id);
        GOVERNOR_HELD_STREAK.remove(id);
    }
}
