package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Public entry point for scheduled-run-completed objectives. Routes a
 * completed scheduled run through every objective holder of players
 * within {@link #RADIUS} blocks of the originating station.
 *
 * <p>Only responsibility: scoping the dispatch to nearby players.
 * Matching the destination station id against each objective's
 * predicate happens inside the objective's
 * {@code matchScheduledRunCompleted}.
 */
public final class ScheduledRunHooks {
    /** 32 blocks around the station. */
    private static final double RADIUS = 32.0;

    private ScheduledRunHooks() {}

    /**
     * Walk holders of players within {@link #RADIUS} blocks of
     * {@code stationPos} and advance every objective matching
     * {@code destinationStationId}.
     */
    public static void onScheduledRunCompleted(ServerLevel level, BlockPos stationPos,
                                               Identifier destinationStationId) {
        // The station's block cube grown by 32 on every side, 65 blocks per axis. Any overlap with
        // a player's bounding box counts.
        AABB box = new AABB(stationPos).inflate(RADIUS);
        // The predicate runs only over this level's players, so stations never credit players in
        // another dimension.
        for (ServerPlayer player : level.getPlayers(p -> p.getBoundingBox().intersects(box))) {
            QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
                List<Objective> objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    int delta = obj.matchScheduledRunCompleted(destinationStationId, player);
                    // Only a positive delta advances. The index i is the objective's own slot in
                    // the holder.
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            });
        }
    }
}
