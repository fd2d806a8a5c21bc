package com.sylenix.npc.zone.quarry.plan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Pure ordered descent-shaft work list (no Minecraft wiring). For each
 * step downward, from mouth to bottom, the quarry steward digs the one
 * block column directly under the mouth (a 1-wide ladder shaft down to
 * {@code targetY}) and places a ladder in it. Everything is written in
 * descent order, so a single forward pass through the list carves the
 * shaft and leaves a ladder at every depth.
 *
 * <ul>
 *   <li>Only the column directly under the mouth is dug (1-wide).</li>
 *   <li>A (2*{@link #PLATFORM_RADIUS}+1)² landing platform,
 *       {@link #PLATFORM_HEIGHT} layers tall, is cleared at the bottom
 *       and every {@link #PLATFORM_INTERVAL} steps below the mouth.</li>
 * </ul>
 *
 * <p>Iteration is bounded by {@code yTop - targetY}: {@code yTop < targetY}
 * returns an empty list, and {@code (long) yTop - targetY > MAX_DESCENT}
 * throws.
 */
public final class DescentPlan {
    private DescentPlan() {}

    /** Landing every this-many steps below the mouth. */
    public static final int PLATFORM_INTERVAL = 12;
    /** Maximum descent depth (cells) the plan will build. */
    public static final int MAX_DESCENT = 1024;
    /** Landing platform half-size: (2*{@link #PLATFORM_RADIUS}+1)² cells. */
    public static final int PLATFORM_RADIUS = 2;
    /** Number of air layers cleared for each landing platform. */
    public static final int PLATFORM_HEIGHT = 3;

    /** Platform ring offsets (not the center column), nearest first. */
    private static final int[][] PLATFORM_RING;

    static {
        List<int[]> ring = new ArrayList<>();
        for (int dx = -PLATFORM_RADIUS; dx <= PLATFORM_RADIUS; dx++) {
            for (int dz = -PLATFORM_RADIUS; dz <= PLATFORM_RADIUS; dz++) {
                if (dx != 0 || dz != 0) ring.add(new int[] { dx, dz });
            }
        }
        // Dig nearest cells first.
        ring.sort((a, b) -> Integer.compare(a[0] * a[0] + a[1] * a[1],
                b[0] * b[0] + b[1] * b[1]));
        // The ring holds 24 offsets, 5×5 minus the center. List.sort is stable, so cells at the
        // same distance keep their dx-then-dz order. The squared distances run 1, 2, 4, 5 and 8.
        PLATFORM_RING = ring.toArray(new int[0][]);
    }

    /**
     * Each step emits 2 items. A landing adds 3 × 24 ring digs plus 1 torch, which is 73 more.
     * When yTop equals targetY there is exactly one step, and it is a bottom landing.
     */
    public static List<WorkItem> items(BlockPos center, int yTop, int targetY) {
        if (yTop < targetY) return new ArrayList<>();
        // The subtraction is done in long so that an extreme targetY such as Integer.MIN_VALUE
        // cannot overflow into a small or negative span.
        long span = (long) yTop - targetY;
        if (span > MAX_DESCENT) {
            throw new IllegalArgumentException(
                    "DescentPlan span " + span + " (yTop=" + yTop + ", targetY=" + targetY
                            + ") exceeds MAX_DESCENT=" + MAX_DESCENT
                            + " — targetY is likely unset (sentinel). Refusing to build an unbounded list.");
        }
        List<WorkItem> out = new ArrayList<>();
        int cx = center.getX(), cz = center.getZ();
        int s = 0; // steps below the mouth
        // The range is inclusive, so there are span + 1 steps. With yTop=64 and targetY=40 that is
        // 25 steps: landings fall at s=12 (y=52) and s=24 (y=40). The bottom landing is emitted
        // once even when it also falls on the interval.
        for (int y = yTop; y >= targetY; y--, s++) {
            BlockPos shaft = new BlockPos(cx, y, cz);
            // Stand one cell above the cell being worked.
            BlockPos above = new BlockPos(cx, y + 1, cz);
            // 1. Carve one block of the 1-wide column.
            out.add(new WorkItem(shaft, above, WorkKind.DIG));
            // 2. Ladder on the carved column.
            out.add(new WorkItem(shaft, above, WorkKind.PLACE_LADDER));
            // 3. Landing: at the bottom and every PLATFORM_INTERVAL steps
            //    below the mouth (never at step 0). PLATFORM_HEIGHT layers
            //    of the ring are dug from the shaft cell.
            boolean landing = s > 0 && (s % PLATFORM_INTERVAL == 0);
            boolean finalPlatform = (y == targetY);
            if (finalPlatform || landing) {
                for (int layer = 0; layer < PLATFORM_HEIGHT; layer++) {
                    for (int[] o : PLATFORM_RING) {
                        // Layers go upward from the landing floor (y, y+1, y+2), all stood on from
                        // the shaft cell. The torch cell (cx+1, y) is dug in layer 0 before the
                        // torch is placed.
                        out.add(new WorkItem(new BlockPos(cx + o[0], y + layer, cz + o[1]),
                                shaft, WorkKind.DIG));
                    }
                }
                // Light the landing, one cell east of the shaft.
                out.add(new WorkItem(new BlockPos(cx + 1, y, cz), shaft, WorkKind.PLACE_TORCH));
            }
        }
        return out;
    }
}
