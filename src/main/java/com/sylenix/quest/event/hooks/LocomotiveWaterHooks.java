package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;
import com.sylenix.tier.t2_transport.entity.SteamLocomotiveEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Bridges locomotive water signals into the quest engine.
 *
 * <p>{@link #onWaterLow} is called when a {@code SteamLocomotiveEntity}'s
 * tank runs low and {@link #onRefilledAtStation} when it's filled at a
 * station. Both dispatch into the matching objective type.
 */
public final class LocomotiveWaterHooks {

    /** Players within this radius of the station are credited for a refill. */
    private static final double REFILL_RADIUS = 32.0;

    private LocomotiveWaterHooks() {}

    /**
     * Only the rider is credited here, never nearby players.
     */
    public static void onWaterLow(ServerLevel level,
                                    SteamLocomotiveEntity locomotive,
                                    ServerPlayer rider) {
        QuestEventDispatcher.forEachObjectiveHolder(rider, holder -> {
            List<Objective> objs = holder.objectives();
            for (int i = 0; i < objs.size(); i++) {
                int delta = objs.get(i).matchLocomotiveWaterLowObserved(rider);
                if (delta > 0) holder.incrementObjective(i, delta);
            }
        });
    }

    public static void onRefilledAtStation(ServerLevel level,
                                              SteamLocomotiveEntity locomotive,
                                              BlockPos stationPos) {
        // The one-block box is grown by 32 on every side, giving a 65-block cube rather than a
        // sphere. A player counts if their bounding box touches it at all.
        AABB box = new AABB(stationPos).inflate(REFILL_RADIUS);
        // Every player in range is credited on their own, so one refill can advance several
        // players.
        for (ServerPlayer player : level.getPlayers(p -> p.getBoundingBox().intersects(box))) {
            QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
                List<Objective> objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    int delta = objs.get(i).matchLocomotiveRefilledAtStation(stationPos, player);
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            });
        }
    }
}
