package com.sylenix.quest.event.hooks;

import com.sylenix.quest.HiddenQuests;
import com.sylenix.quest.event.MilestoneId;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Records the boiler count of a network for the {@code BOILERS_IN_NETWORK_MAX} hidden
 * milestone, credited to the player closest to {@code pos} within {@link #NEAR_RADIUS}.
 * The milestone keeps the maximum value seen, so a lower count never lowers it.
 */
public final class BoilerCascadeHooks {
    private BoilerCascadeHooks() {}

    private static final double NEAR_RADIUS = 16.0D;

    public static void fire(ServerLevel level, BlockPos pos, long count) {
        // Non-positive counts are dropped before any player search.
        if (count <= 0) return;
        AABB box = new AABB(pos).inflate(NEAR_RADIUS);
        ServerPlayer closest = null;
        double bestSq = Double.MAX_VALUE;
        for (ServerPlayer p : level.getPlayers(pl -> pl.getBoundingBox().intersects(box))) {
            // Distance is measured to the block centre, e.g. pos (10, 64, 10) measures to (10.5,
            // 64.5, 10.5).
            double dSq = p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            // Strict less-than, so on a tie the first player returned keeps the credit.
            if (dSq < bestSq) { bestSq = dSq; closest = p; }
        }
        // With nobody in range the count is discarded.
        if (closest != null) {
            HiddenQuests.recordMaxFor(closest, MilestoneId.BOILERS_IN_NETWORK_MAX, count);
        }
    }
}
