/*
 * Holds the mutable state of one player's block scan in progress. It records who asked, the target
 * stack, the centre, the radius and the dimension, together with an iterator over the positions
 * still to visit and the matches found so far. Positions come from the remaining iterator, and
 * scanned counts up through incrementScanned. Comparing scanned with totalCells therefore gives
 * how far the scan has come.
 */
package com.sylenix.notepad.locate;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

final class ActiveScan {
    private final UUID player;
    private final ItemStack target;
    private final BlockPos center;
    private final int radius;
    private final Iterator<BlockPos> remaining;
    /**
     * The list passed in is stored as is, so it is shared with whoever built it.
     */
    private final List<LocateResult> partial;
    private final long startedAt;
    private final long totalCells;
    private final ResourceKey<Level> dimension;
    /**
     * This field is not final. It starts from the count given to the constructor and only grows
     * through incrementScanned.
     */
    private long scanned;

    ActiveScan(UUID player, ItemStack target, BlockPos center, int radius,
               Iterator<BlockPos> remaining, List<LocateResult> partial, long startedAt, long scanned, ResourceKey<Level> dimension) {
        this.player = player;
        this.target = target;
        this.center = center;
        this.radius = radius;
        this.remaining = remaining;
        this.partial = partial;
        this.startedAt = startedAt;
        this.scanned = scanned;
        this.dimension = dimension;
        // totalCells counts every position in the cube around the centre. Radius 8 gives an edge
        // of 17 and 4913 cells. The edge is widened to long before multiplying, so the cube is
        // computed in long arithmetic.
        long edge = 2 * radius + 1;
        this.totalCells = edge * edge * edge;
    }

    UUID player() { return player; }
    ItemStack target() { return target; }
    BlockPos center() { return center; }
    int radius() { return radius; }
    Iterator<BlockPos> remaining() { return remaining; }
    List<LocateResult> partial() { return partial; }
    long startedAt() { return startedAt; }
    long scanned() { return scanned; }
    long totalCells() { return totalCells; }
    ResourceKey<Level> dimension() { return dimension; }

    void incrementScanned() { scanned++; }
}
