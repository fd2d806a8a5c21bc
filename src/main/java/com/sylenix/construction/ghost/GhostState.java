package com.sylenix.construction.ghost;

import com.sylenix.construction.blueprint.BlueprintData;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Per-cell ghost visualisation state.
 *
 * <ul>
 *   <li>{@link #BLUE} — the position in the world is air (cell hasn't been built yet)</li>
 *   <li>{@link #RED} — the position holds a different, non-replaceable block</li>
 *   <li>{@link #YELLOW} — the position holds a different, replaceable block (fluid, plants, ...)</li>
 *   <li>{@link #GREEN} — expected state IS already in world</li>
 * </ul>
 *
 * <p>{@link #argb} returns the ARGB tint for the state.</p>
 */
public enum GhostState {

    /** Cell already built. ~50 % alpha. */
    GREEN(0x80_00_FF_00),
    /** Cell holds a non-matching replaceable block. ~50 % alpha. */
    YELLOW(0x80_FF_FF_00),
    /** Cell holds a non-matching block that blocks placement. ~50 % alpha. */
    RED(0x80_FF_00_00),
    /** Empty cell — placement-ready ghost in blue. ~50 % alpha. */
    BLUE(0x80_00_80_FF);

    private final int argb;

    GhostState(int argb) { this.argb = argb; }

    public int argb() { return argb; }

    /**
     * Compute a per-cell state by comparing the {@link BlueprintData.Entry} expected state to the
     * blockstate currently in the world.
     */
    public static GhostState compute(BlueprintData.Entry expected, BlockState actualInWorld) {
        // Equality comes first, so a cell that expects air and holds air is GREEN, not BLUE.
        if (expected.state().equals(actualInWorld)) return GREEN;
        if (actualInWorld.isAir())                  return BLUE;
        // Air is already handled above, so only non-air blocks reach the obstacle test.
        if (isObstacle(actualInWorld))              return RED;
        return YELLOW;
    }

    /**
     * Heuristic: {@link BlockState#canBeReplaced()} == false implies placement is blocked.
     * We treat that as the red state; everything else (fluids, tall grass) gets yellow.
     */
    private static boolean isObstacle(BlockState state) {
        // Any block that reports it can be replaced, such as a fluid or plant, falls through to
        // YELLOW.
        return !state.canBeReplaced();
    }
}
