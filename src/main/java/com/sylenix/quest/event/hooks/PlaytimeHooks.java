/*
 * Every 200 game ticks per player, reads the player's cumulative play-time statistic and passes it
 * to each PlaytimeObjective on the player's objective holders. Positive deltas are added to that
 * objective. LAST_CHECK stores the game tick of each player's last check and is cleared on logout.
 */
package com.sylenix.quest.event.hooks;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class PlaytimeHooks {
    private PlaytimeHooks() {}

    private static final int TICK_INTERVAL = 200; // every 10 s
    private static final java.util.concurrent.ConcurrentHashMap<UUID, Long> LAST_CHECK = new java.util.concurrent.ConcurrentHashMap<>();

    public static void register() {
        PlatformEvents.onServerPlayerTick(player -> {
            long tick = player.level().getGameTime();
            long last = LAST_CHECK.getOrDefault(player.getUUID(), 0L);
            // A stored 0 means no check yet, so the check runs at once. For example, with last
            // 1000, tick 1150 is skipped (150 < 200) and tick 1200 runs.
            if (last != 0L && tick - last < TICK_INTERVAL) return;
            LAST_CHECK.put(player.getUUID(), tick);
            checkPlayer(player);
        });

        PlatformEvents.onPlayerLoggedOut(player -> LAST_CHECK.remove(player.getUUID()));
    }

    private static void checkPlayer(ServerPlayer player) {
        // This is the absolute play-time total in ticks, not a change since the last check.
        // matchPlaytime decides how much progress it is worth.
        long ticksPlayed = player.getStats().getValue(
            net.minecraft.stats.Stats.CUSTOM.get(net.minecraft.stats.Stats.PLAY_TIME));
        QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
            var objs = holder.objectives();
            for (int i = 0; i < objs.size(); i++) {
                Objective obj = objs.get(i);
                // Only PlaytimeObjective is consulted here; every other objective type is skipped.
                if (obj instanceof com.sylenix.quest.objective.PlaytimeObjective pt) {
                    int delta = pt.matchPlaytime(ticksPlayed, player);
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            }
        });
    }
}
