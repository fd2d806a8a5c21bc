package com.sylenix.npc.zone.quarry.plan;

import net.minecraft.core.BlockPos;

/**
 * Pure "how does a worker below the mouth reach a work cell?" decision:
 * the next waypoint along the descent shaft between a miner's position
 * and {@code workStand}. No Minecraft wiring.
 */
public final class ShaftPath {
    private ShaftPath() {}

    /**
     * Cells around {@code shaftCol} a miner can be in and still count as
     * on the column. r=1 = the 3×3 column.
     */
    public static final int COLUMN_RADIUS = 1;

    /**
     * A miner off the column is sent to the shaft mouth. A miner on the
     * column more than one block above the work floor is sent down the
     * column by at most {@code leg} blocks. Otherwise the work stand
     * itself is returned.
     *
     * @param shaftCol  the column the shaft goes down
     * @param mouthY    surface mouth Y
     * @param workStand the cell the worker is heading for
     * @param miner     the miner's current position
     * @param leg       maximum column blocks to descend per waypoint
     */
    public static Waypoint next(
            BlockPos shaftCol,
            int mouthY,
            BlockPos workStand,
            BlockPos miner,
            int leg) {
        int cx = shaftCol.getX(), cz = shaftCol.getZ();
        int workY = workStand.getY();

        // Only X and Z are compared. Any Y inside the 3×3 counts as on the column.
        boolean onColumn = Math.abs(miner.getX() - cx) <= COLUMN_RADIUS
                && Math.abs(miner.getZ() - cz) <= COLUMN_RADIUS;

        // Off the column: head for the shaft mouth first.
        if (!onColumn) {
            // This applies at any depth, so a miner off the column underground is also sent back
            // to the mouth.
            return new Waypoint(new BlockPos(cx, mouthY, cz), false);
        }

        // On the column and above the work floor: descend one leg,
        // never below the work floor.
        if (miner.getY() > workY + 1) {
            // With workY=40, leg=8 and a miner at Y=60, the waypoint is Y=52. From Y=45 it is
            // max(40, 37), which gives 40. A leg of 0 or less gives a Y at or above the miner's
            // own.
            int legY = Math.max(workY, miner.getY() - leg);
            // The waypoint is always the column center, even when the miner is elsewhere in the
            // 3×3.
            return new Waypoint(new BlockPos(cx, legY, cz), true);
        }

        // Within one of the work floor — go to the stand itself.
        return new Waypoint(workStand, false);
    }

    /**
     * The next leg to walk; {@code columnDescent} is {@code true} when
     * this is a waypoint down the shaft column.
     */
    public record Waypoint(BlockPos pos, boolean columnDescent) {}
}
