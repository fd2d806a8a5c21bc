/*
 * When a cistern fills, every player whose bounding box meets the cube around it has each matching
 * objective advanced.
 */
package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Credits cistern-filled objectives when a cistern is full. Hook scans nearby players within
 * radius 16 of the cistern.
 */
public final class CisternFilledHooks {
    private CisternFilledHooks() {}

    private static final double RADIUS = 16.0D;

    public static void onCisternFilled(ServerLevel level, BlockPos cisternPos) {
        // Inflating the one-block box by 16 makes a 33-block cube centred on the cistern, so reach
        // is measured per axis, not as a sphere.
        AABB box = new AABB(cisternPos).inflate(RADIUS);
        for (ServerPlayer player : level.getPlayers(p -> p.getBoundingBox().intersects(box))) {
            QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
                java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    // Only the player is passed, so which cistern filled is not part of the match.
                    int delta = obj.matchCisternFilled(player);
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            });
        }
    }
}
