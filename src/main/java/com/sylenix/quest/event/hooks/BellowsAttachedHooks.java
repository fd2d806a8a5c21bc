/*
 * Turns a bellows being attached to a bloomery into quest progress for nearby players. It gathers
 * every player whose bounding box meets a cube around the bloomery, walks each of their objective
 * holders, and adds every positive match to that objective.
 */
package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Credits bellows-attached objectives for every player within {@link #RADIUS} blocks of the
 * bloomery the bellows was attached to.
 *
 * <p>Usage:
 * <pre>{@code
 * BellowsAttachedHooks.onBellowsAttached(level, bloomeryPos);
 * }</pre>
 */
public final class BellowsAttachedHooks {
    private BellowsAttachedHooks() {}

    private static final double RADIUS = 16.0D;

    public static void onBellowsAttached(ServerLevel level, BlockPos bloomeryPos) {
        // AABB(pos) is the one-block cube, so inflating it by 16 gives a cube 33 blocks wide. A
        // player 16 blocks off on both x and z, about 22.6 blocks away, still counts.
        AABB box = new AABB(bloomeryPos).inflate(RADIUS);
        for (ServerPlayer player : level.getPlayers(p -> p.getBoundingBox().intersects(box))) {
            QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
                java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    int delta = obj.matchBellowsAttached(player);
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            });
        }
    }
}
