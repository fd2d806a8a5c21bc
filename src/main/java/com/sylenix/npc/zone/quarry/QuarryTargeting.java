package com.sylenix.npc.zone.quarry;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Quarry target selection, pure logic. A candidate carries its classification and the
 * facts gathered from the world; {@link #choose} picks a target and the tool to use, or
 * reports why nothing could be worked as an {@link Outcome} rather than an exception.
 */
final class QuarryTargeting {

    private QuarryTargeting() {}

    /** Which tool a candidate needs to be worked. */
    enum Tool { PICKAXE, SHOVEL }

    enum Klass { ORE, STONE_OVERBURDEN, SHOVEL_OVERBURDEN }

    /** Why a selection produced no target. */
    enum Outcome { OK, NO_TOOL, WRONG_TOOL, NO_LIGHT, NO_TARGET }

    /**
     * @param toolPresent  a usable tool is present
     * @param correctTier  the tool's tier can mine the block
     * @param needsLight   the block needs light before it can be worked
     */
    record Candidate(BlockPos pos, Klass klass, double distSqr, boolean toolPresent,
                     boolean correctTier, boolean needsLight) {}

    /**
     * @param target null iff outcome != OK
     * @param tool   which tool to equip for this work (null when idle)
     */
    record Decision(@Nullable BlockPos target, @Nullable Tool tool, Outcome outcome) {}

    /** The tool a class demands. Shovel overburden is the only shovel class. */
    static Tool toolFor(Klass k) {
        // Both ORE and STONE_OVERBURDEN need a pickaxe.
        return k == Klass.SHOVEL_OVERBURDEN ? Tool.SHOVEL : Tool.PICKAXE;
    }

    /**
     * Nearest workable: ORE outranks overburden; within a group the nearest wins, and the
     * tool is the class's own. Unworkable candidates are skipped and the idle
     * {@link Outcome} names the blocker.
     */
    static Decision choose(List<Candidate> candidates) {
        Candidate bestOre = null;
        Candidate bestOver = null;
        boolean sawAny = false;
        boolean sawNeedLight = false;
        boolean sawWrongTool = false;
        boolean sawNeedTool = false;
        for (Candidate c : candidates) {
            sawAny = true;
            // A candidate is workable only with a tool present, the right tier and no light
            // needed.
            boolean workable = c.toolPresent() && c.correctTier() && !c.needsLight();
            if (!workable) {
                // Only the first failing check is recorded per candidate: missing tool, then wrong
                // tier, then light.
                if (!c.toolPresent()) sawNeedTool = true;
                else if (!c.correctTier()) sawWrongTool = true;
                else sawNeedLight = true;
                continue;
            }
            if (c.klass() == Klass.ORE) {
                // Strict comparison, so on equal distance the earlier candidate is kept.
                if (bestOre == null || c.distSqr() < bestOre.distSqr()) bestOre = c;
            } else {
                if (bestOver == null || c.distSqr() < bestOver.distSqr()) bestOver = c;
            }
        }
        // Any workable ore beats every overburden candidate, however close the overburden is.
        Candidate pick = (bestOre != null) ? bestOre : bestOver;
        if (pick != null) {
            return new Decision(pick.pos(), toolFor(pick.klass()), Outcome.OK);
        }
        if (!sawAny) return new Decision(null, null, Outcome.NO_TARGET);
        // Across candidates, NO_LIGHT outranks WRONG_TOOL, which outranks NO_TOOL.
        if (sawNeedLight) return new Decision(null, null, Outcome.NO_LIGHT);
        if (sawWrongTool) return new Decision(null, null, Outcome.WRONG_TOOL);
        if (sawNeedTool) return new Decision(null, null, Outcome.NO_TOOL);
        return new Decision(null, null, Outcome.NO_TARGET);
    }
}
