package com.sylenix.quest.event.hooks;

import com.sylenix.quest.HiddenQuests;
import com.sylenix.quest.event.MilestoneId;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Credits steel produced by an ironworks to the {@code STEEL_FROM_IRONWORKS_TOTAL} hidden
 * milestone of the nearest player within {@link #NEAR_RADIUS} blocks.
 */
public final class IronworksMk1Hooks {
    private IronworksMk1Hooks() {}

    private static final double NEAR_RADIUS = 16.0D;

    /**
     * Delta is forwarded unchanged. Choosing the nearest player within 16 blocks is left to
     * HiddenQuests.fireForNearestPlayer.
     */
    public static void fire(ServerLevel level, BlockPos pos, long delta) {
        HiddenQuests.fireForNearestPlayer(level, pos, NEAR_RADIUS,
            MilestoneId.STEEL_FROM_IRONWORKS_TOTAL, delta);
    }
}
