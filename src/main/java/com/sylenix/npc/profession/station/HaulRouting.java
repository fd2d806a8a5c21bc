/*
 * Performs one haul step. It goes through sources in order and, for each whitelisted item a source
 * currently holds, fills outputs in order until the batch total is reached. The status comes from
 * a fixed order of precedence: WORKING if anything moved, then NO_SOURCE if no allowed item was
 * present, then OUTPUT_FULL if no output had room for any of them.
 */
package com.sylenix.npc.profession.station;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

/** Pure, substitutable inventory-shuffling step for logistics jobs. */
public final class HaulRouting {

    private HaulRouting() {}

    public record Result(int moved, StationStatus status) {}

    public static Result run(ItemMover mover, List<BlockPos> sources, List<BlockPos> outputs,
                             Set<Item> whitelist, int batch) {
        if (outputs.isEmpty()) return new Result(0, StationStatus.OUTPUT_FULL);

        boolean anyExtractable = false;
        boolean anyRoom = false;
        int moved = 0;

        for (BlockPos src : sources) {
            // The batch limit is checked here and in the output loop; the item loop itself has no
            // check, but every output is skipped once the limit is reached.
            if (moved >= batch) break;
            for (Item item : mover.extractableItems(src)) {
                if (!whitelist.isEmpty() && !whitelist.contains(item)) continue;
                if (mover.countOf(src, item) <= 0) continue;
                anyExtractable = true;

                for (BlockPos out : outputs) {
                    if (moved >= batch) break;
                    int room = mover.roomFor(out, item);
                    if (room <= 0) continue;
                    anyRoom = true;

                    // Takes the smallest of the remaining batch, the output's room and the
                    // source's current count: batch 8, moved 5, room 10 and count 2 gives 2.
                    int want = Math.min(batch - moved, room);
                    want = Math.min(want, mover.countOf(src, item));
                    if (want <= 0) continue;

                    int taken = mover.extract(src, item, want);
                    if (taken <= 0) continue;

                    int inserted = mover.insertInput(out, item, taken);
                    // The total counts what the outputs accepted, not what was extracted.
                    moved += inserted;
                }
            }
        }

        if (moved > 0) return new Result(moved, StationStatus.WORKING);
        if (!anyExtractable) return new Result(0, StationStatus.NO_SOURCE);
        if (!anyRoom) return new Result(0, StationStatus.OUTPUT_FULL);
        // Allowed items and room both existed but nothing moved, for example because extract
        // returned 0; this case is also reported as NO_SOURCE.
        return new Result(0, StationStatus.NO_SOURCE);
    }
}
