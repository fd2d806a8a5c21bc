package com.sylenix.quest.event.hooks;

import com.sylenix.quest.event.QuestEventDispatcher;
import com.sylenix.quest.objective.Objective;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Public entry point for sketchbook-capture objectives. Routes a
 * sketchbook capture into every objective holder of the responsible
 * player.
 *
 * <p>Only responsibility: scoping the dispatch to the player who
 * appended the capture. The matching itself is done by each
 * objective's {@code matchSketchbookCapture}.
 */
public final class SketchbookCaptureHooks {
    private SketchbookCaptureHooks() {}

    /**
     * Walk holders of {@code player} and advance every objective that
     * matches a sketchbook capture.
     */
    public static void fire(ServerPlayer player) {
        // There is no position check. Only the given player's holders are walked.
        QuestEventDispatcher.forEachObjectiveHolder(player, holder -> {
            List<Objective> objs = holder.objectives();
            for (int i = 0; i < objs.size(); i++) {
                Objective obj = objs.get(i);
                // Each objective decides for itself whether the capture counts and by how much.
                // Zero or less is ignored.
                int delta = obj.matchSketchbookCapture(player);
                if (delta > 0) holder.incrementObjective(i, delta);
            }
        });
    }
}
