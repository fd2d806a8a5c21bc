package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Entry point for multiblock-formed events to dispatch into the quest engine.
 *
 * <p>The dispatcher walks every online player within 16 blocks of the formed
 * controller and feeds {@link Objective#matchMultiblockFormed(Identifier, ServerPlayer)}
 * for each. Callers pass {@link #fire} the controller pos and the pattern id
 * of the freshly-formed multiblock.
 */
public final class MultiblockFormedHooks {
    private MultiblockFormedHooks() {}

    /**
     * The box is the controller block grown by 16 on each side, a 33-block cube.
     */
    private static final double NEAR_RADIUS = 16.0;

    public static void fire(ServerLevel level, net.minecraft.core.BlockPos controllerPos, Identifier patternId) {
        var box = new AABB(controllerPos).inflate(NEAR_RADIUS);
        // Every player in the level is tested, and each player in range is credited separately.
        for (ServerPlayer player : level.players()) {
            if (!player.getBoundingBox().intersects(box)) continue;
            QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
                var objs = holder.objectives();
                for (int i = 0; i < objs.size(); i++) {
                    Objective obj = objs.get(i);
                    int delta = obj.matchMultiblockFormed(patternId, player);
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            });
        }
    }
}
