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
 * Public entry point for recipe-completed objectives.
 *
 * <p>The dispatch reaches every player whose bounding box lies within
 * {@value #NEAR_RADIUS} blocks of the workstation. For each of their
 * objective holders, every objective matching the
 * {@code (recipeType, recipeId)} pair advances by the delta it reports.
 */
public final class RecipeCompletedHooks {
    private static final double NEAR_RADIUS = 16.0;

    private RecipeCompletedHooks() {}

    /**
     * Walk objective holders of players within {@value #NEAR_RADIUS}
     * blocks of {@code workstationPos} and advance every objective
     * matching {@code (recipeType, recipeId)}.
     */
    public static void fire(ServerLevel level, BlockPos workstationPos,
                            String recipeType, Identifier recipeId) {
        // The box is the workstation's block cube grown by 16 on every side, 33 blocks per axis. A
        // player only has to overlap it.
        AABB box = new AABB(workstationPos).inflate(NEAR_RADIUS);
        // Only players in this level are checked, so players in other dimensions never count.
        for (ServerPlayer player : level.players()) {
            if (!player.getBoundingBox().intersects(box)) continue;
            QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
                List<Objective> objs = holder.objectives();
                // The index is the objective's position in the holder's list, and
                // incrementObjective addresses that same slot.
                for (int i = 0; i < objs.size(); i++) {
                    int delta = objs.get(i).matchRecipeCompleted(recipeType, recipeId, player);
                    // A zero or negative delta means the objective does not match this recipe, so
                    // it is left untouched.
                    if (delta > 0) holder.incrementObjective(i, delta);
                }
            });
        }
    }
}
