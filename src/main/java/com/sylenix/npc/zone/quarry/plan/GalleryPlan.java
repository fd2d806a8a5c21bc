package com.sylenix.npc.zone.quarry.plan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Pure ordered gallery work list at {@code targetY}, radiating in four
 * cardinal directions from the shaft (no Minecraft wiring). Each dug
 * cell is stood on from the previously dug cell, so every target is
 * adjacent to its stand.
 *
 * <p>After the four main paths, every {@link #BRANCH_EVERY} blocks along
 * each path a branch is walked perpendicular to it, in both
 * perpendicular directions, the same one-step-per-block way.
 */
public final class GalleryPlan {
    private GalleryPlan() {}

    /** Branch spacing along each main path. */
    public static final int BRANCH_EVERY = 3;

    /** Every Nth cell along a path or branch gets a torch. */
    public static final int TORCH_EVERY_CELLS = 6;

    /** Cardinals, in order. Row 0 = -Z (north),
     *  Row 1 = +Z (south), Row 2 = +X (east), Row 3 = -X (west). */
    private static final int[][] DIRS = { {0, -1}, {0, 1}, {1, 0}, {-1, 0} };

    /**
     * A radius of zero or less emits nothing for that axis. The same cell can be emitted more than
     * once: a branch cell can coincide with a cell from another path or branch, and the list does
     * not deduplicate.
     */
    public static List<WorkItem> items(BlockPos center, int targetY, int xRadius, int zRadius) {
        List<WorkItem> out = new ArrayList<>();
        int cx = center.getX(), cz = center.getZ();
        // Main paths: one direction at a time, out to that direction's radius.
        for (int[] d : DIRS) {
            // East and west (d[0] != 0) run along X, so they use xRadius. North and south use
            // zRadius.
            int radForDir = (d[0] != 0) ? xRadius : zRadius;
            // The previously dug cell (the center at k=1) is the stand.
            BlockPos prevFloor = new BlockPos(cx, targetY, cz);
            for (int k = 1; k <= radForDir; k++) {
                BlockPos floor = new BlockPos(cx + d[0] * k, targetY, cz + d[1] * k);
                out.add(new WorkItem(floor, prevFloor, WorkKind.DIG));
                // This clears the head-height block above the floor cell, stood on from the floor
                // cell just dug.
                out.add(new WorkItem(floor.above(), floor, WorkKind.DIG));
                // Torches go at k = 6, 12, and so on. A path shorter than 6 gets none.
                if ((k % TORCH_EVERY_CELLS) == 0) {
                    out.add(new WorkItem(floor, floor, WorkKind.PLACE_TORCH));
                }
                prevFloor = floor;
            }
        }
        // Branches: every BRANCH_EVERY blocks along each main path, walk
        // perpendicular to it in both directions out to the cross radius,
        // torching along the way.
        for (int[] d : DIRS) {
            int reachAlongDir = (d[0] != 0) ? xRadius : zRadius;
            int crossReach    = (d[0] != 0) ? zRadius : xRadius;
            int[] perp = (d[0] != 0) ? new int[] {0, 1} : new int[] {1, 0};
            // Stations sit at k = 3, 6, 9, and so on. These cells were dug in the main pass, which
            // is why all main paths come first in the list.
            for (int k = BRANCH_EVERY; k <= reachAlongDir; k += BRANCH_EVERY) {
                BlockPos station = new BlockPos(cx + d[0] * k, targetY, cz + d[1] * k);
                // side = -1 walks the negative perpendicular direction, then +1 walks the positive
                // one.
                for (int side = -1; side <= 1; side += 2) {
                    BlockPos prevFloor = station;
                    for (int c = 1; c <= crossReach; c++) {
                        BlockPos floor = new BlockPos(
                                station.getX() + perp[0] * c * side,
                                targetY,
                                station.getZ() + perp[1] * c * side);
                        out.add(new WorkItem(floor, prevFloor, WorkKind.DIG));
                        out.add(new WorkItem(floor.above(), floor, WorkKind.DIG));
                        if ((c % TORCH_EVERY_CELLS) == 0) {
                            out.add(new WorkItem(floor, floor, WorkKind.PLACE_TORCH));
                        }
                        prevFloor = floor;
                    }
                }
            }
        }
        return out;
    }
}
