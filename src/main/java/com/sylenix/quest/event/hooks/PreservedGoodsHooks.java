package com.sylenix.quest.event.hooks;

import com.sylenix.quest.HiddenQuests;
import com.sylenix.quest.event.MilestoneId;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Routes preserved-goods deltas to the
 * {@link com.sylenix.quest.event.MilestoneId#PRESERVED_GOODS_TOTAL}
 * milestone of the nearest player within 16 blocks. The delta is passed on
 * directly.
 */
public final class PreservedGoodsHooks {
    private PreservedGoodsHooks() {}

    private static final double NEAR_RADIUS = 16.0;

    /**
     * There is no sign check, so zero and negative deltas are forwarded unchanged to the nearest
     * player's milestone.
     */
    public static void fire(ServerLevel level, BlockPos pos, long deltaUnits) {
        HiddenQuests.fireForNearestPlayer(level, pos, NEAR_RADIUS,
            MilestoneId.PRESERVED_GOODS_TOTAL, deltaUnits);
    }
}
