/*
 * Turns item pickup, craft and smelt events into quest objective progress. Each callback walks the
 * player's objective holders through QuestEventDispatcher, asks every objective for a match delta,
 * and increments the objective at that index when the delta is positive. Pickups that match a
 * TimeBracketedPickupObjective on an ActiveQuestHolder first go through applyWindow. applyWindow
 * keeps a start tick per player, quest and objective index in WINDOW_STARTS, and resets the
 * counter when that window has lapsed. onPlayerLoggedOut drops all of a player's window starts.
 */
package com.sylenix.quest.event.hooks;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.quest.ActiveQuestHolder;
import com.sylenix.quest.attachment.QuestAttachments;
import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;
import com.sylenix.quest.objective.TimeBracketedPickupObjective;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ItemEventHooks {
    private ItemEventHooks() {}

    /** Window-bracketed pickups: per (player, questId, objectiveIdx) window-start tick. */
    private static final Map<UUID, Map<WindowKey, Long>> WINDOW_STARTS = new HashMap<>();

    private record WindowKey(Identifier questId, int objectiveIndex) {}

    public static void register() {
        PlatformEvents.onItemPickedUp(info -> {
            var entity = info.player();
            // Pickups by entities that are not ServerPlayer are ignored.
            if (!(entity instanceof ServerPlayer sp)) return;
            QuestEventDispatcher.forEachObjectiveHolder(sp, holder -> {
                var objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    int delta = obj.matchPickup(info.stack(), sp);
                    if (delta > 0) {
                        if (obj instanceof TimeBracketedPickupObjective tbpo && holder instanceof ActiveQuestHolder aqh) {
                            // This runs before the increment, so a lapsed window is zeroed first
                            // and the triggering pickup counts toward the new window.
                            applyWindow(sp, aqh, i, tbpo);
                        }
                        holder.incrementObjective(i, delta);
                    }
                }
            });
        });

        PlatformEvents.onItemCrafted(info ->
            QuestEventDispatcher.forEachObjectiveHolder(info.player(), holder -> {
                var objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    int delta = obj.matchCraft(info.result(), info.player());
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            }));

        PlatformEvents.onItemSmelted(info ->
            QuestEventDispatcher.forEachObjectiveHolder(info.player(), holder -> {
                var objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    int delta = obj.matchSmelt(info.stack(), info.player());
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            }));
    }

    private static void applyWindow(ServerPlayer player, ActiveQuestHolder holder,
                                     int objectiveIndex, TimeBracketedPickupObjective obj) {
        var map = WINDOW_STARTS.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        var key = new WindowKey(holder.holderId(), objectiveIndex);
        long now = player.level().getGameTime();
        Long start = map.get(key);
        if (start == null) {
            map.put(key, now);
            return;
        }
        // For example, with windowTicks 1200 and start 1000, a pickup at 2300 gives 1300 > 1200,
        // so the counter resets to 0 and the start becomes 2300. A pickup at 2200 gives exactly
        // 1200, which is not greater, so the window stays open.
        if (now - start > obj.windowTicks()) {
            var pqp = QuestAttachments.get(player);
            int targetCount = holder.objectives().size();
            // The arguments are value 0, the objective's targetCount, and the number of objectives
            // in the holder. That last value is stored in the local named targetCount.
            pqp.setCounter(holder.holderId(), objectiveIndex, 0, obj.targetCount(), targetCount);
            map.put(key, now);
        }
    }

    /** Cleanup hook for logout. */
    public static void onPlayerLoggedOut(ServerPlayer player) {
        WINDOW_STARTS.remove(player.getUUID());
    }
}
