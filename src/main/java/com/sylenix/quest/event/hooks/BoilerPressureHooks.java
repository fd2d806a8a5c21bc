package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.HiddenQuestListenerHub;
import com.sylenix.quest.event.MilestoneId;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks, per player, how many consecutive samples qualified as near-rupture pressure and
 * reports the streak to the {@code OVERPRESSURE_HOLD_TICKS} hidden milestone. A
 * non-qualifying sample resets the streak.
 */
public final class BoilerPressureHooks {
    private BoilerPressureHooks() {}

    /**
     * Holds only positive streaks; a reset removes the entry rather than storing 0.
     */
    private static final Map<UUID, Long> STREAK = new HashMap<>();

    /**
     * Records one sample for {@code player}; {@code qualifies} tells whether the sample was in
     * the near-rupture band. The milestone is only updated when the streak value changes.
     */
    public static void sampleNearRupture(ServerPlayer player, boolean qualifies) {
        UUID id = player.getUUID();
        long previous = STREAK.getOrDefault(id, 0L);
        long next = qualifies ? (previous + 1L) : 0L;
        // Repeated non-qualifying samples give 0 == 0 and skip the milestone write. Qualifying
        // samples always change the value.
        if (next == previous) return;
        if (qualifies) STREAK.put(id, next);
        else STREAK.remove(id);
        // A reset reports 0, e.g. samples yes, yes, no report 1, 2, 0.
        HiddenQuestListenerHub.setMilestone(player, MilestoneId.OVERPRESSURE_HOLD_TICKS, next);
    }

    /** Drops the player's streak when they log out. */
    public static void onPlayerLoggedOut(ServerPlayer player) {
        STREAK.remove(player.getUUID());
    }
}
