package com.sylenix.npc.profession.station;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pick a stand-position adjacent to a block target so the NPC doesn't try to occupy the
 * target's exact position. First horizontal neighbor (north, south, east, west) that is air or
 * replaceable; the block above the target when none is.
 */
public final class StationNav {

    private StationNav() {}

    public static BlockPos adjacent(ServerLevel level, BlockPos block) {
        // The fixed order north, south, east, west gives a stable stand position for a target
        // while its neighbours are unchanged.
        for (Direction dir : new Direction[]{
                Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            BlockPos c = block.relative(dir);
            BlockState s = level.getBlockState(c);
            if (s.isAir() || s.canBeReplaced()) return c;
        }
        // The block above is returned without checking its state.
        return block.above();  // last resort, directly above the target
    }
}
