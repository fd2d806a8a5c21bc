/*
 * Credits a cargo unload to every player near the destination station, checking each objective of
 * each of their holders and adding any positive amount.
 */
package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Credits cargo-unloaded objectives for every player within {@link #RADIUS} blocks of the
 * destination station, passing both the source and destination station positions.
 */
public final class CargoUnloadedHooks {
    private CargoUnloadedHooks() {}

    /**
     * This is the half-width of the search cube, so the box spans 65 blocks per axis around the
     * destination. It is a test on bounding boxes, not on distance.
     */
    private static final double RADIUS = 32.0D;

    public static void onCargoUnloaded(ServerLevel level, BlockPos destinationStationPos,
                                       BlockPos sourceStationPos) {
        AABB box = new AABB(destinationStationPos).inflate(RADIUS);
        for (ServerPlayer player : level.getPlayers(p -> p.getBoundingBox().intersects(box))) {
            QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
                java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    // The match takes the source first and the destination second, the reverse of
                    // this method's parameter order.
                    int delta = obj.matchCargoUnloadedAtStation(
                        sourceStationPos, destinationStationPos, player);
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            });
        }
    }
}
