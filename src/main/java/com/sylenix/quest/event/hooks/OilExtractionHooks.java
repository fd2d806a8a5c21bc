package com.sylenix.quest.event.hooks;

import com.sylenix.quest.HiddenQuests;
import com.sylenix.quest.event.MilestoneId;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Routes oil extraction amounts to the
 * {@link com.sylenix.quest.event.MilestoneId#BARRELS_EXTRACTED_TOTAL}
 * milestone of the nearest player within 16 blocks of the pump.
 */
public final class OilExtractionHooks {
    private OilExtractionHooks() {}

    /** Player radius within which pump extraction credits the milestone. */
    private static final double NEAR_RADIUS = 16.0;

    /** Non-positive deltas are ignored. */
    public static void fire(ServerLevel level, BlockPos pos, long deltaMb) {
        // Zero and negative amounts return before the nearest-player lookup, so the milestone is
        // never fed a non-positive amount from here.
        if (deltaMb <= 0) return;
        // Only the single nearest player within the radius is credited.
        HiddenQuests.fireForNearestPlayer(level, pos, NEAR_RADIUS,
            MilestoneId.BARRELS_EXTRACTED_TOTAL, deltaMb);
    }
}
