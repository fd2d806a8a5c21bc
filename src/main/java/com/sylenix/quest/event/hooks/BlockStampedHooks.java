package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Credits block-stamped objectives for the player who stamped a block. {@code blockId} is the
 * registry id of the stamped block. Non-server players are ignored.
 */
public final class BlockStampedHooks {
    private BlockStampedHooks() {}

    public static void onBlockStamped(Player player, Identifier blockId) {
        // Non-server players return with no credit. sp is the narrowed player used for all
        // matching below.
        if (!(player instanceof ServerPlayer sp)) return;
        QuestEventDispatcher.forEachObjectiveHolder(sp, holder -> {
            java.util.List<com.sylenix.quest.objective.Objective> objs = holder.objectives();
            for (int i = 0; i < objs.size(); i++) {
                Objective obj = objs.get(i);
                int delta = obj.matchBlockStamped(blockId, sp);
                // Index i must match the objective's position in objectives(), which is why the
                // loop is indexed.
                if (delta > 0) holder.incrementObjective(i, delta);
            }
        });
    }
}
