package com.sylenix.npc.profession.station;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

/**
 * SORT routing core: pull whitelist-filtered items from the bound SOURCE chests into the bound
 * OUTPUT chests, preferring an output that already holds the item, otherwise the first output
 * with room.
 */
public final class SortRouting {
    private SortRouting() {
    }

    /**
     * @param moved items routed this pass
     * @param status how to describe the outcome
     */
    public record Result(int moved, StationStatus status) {
    }

    /**
     * Route up to {@code batch} items. {@code whitelist} empty = accept any item.
     * Each transfer is capped by the source count and the destination's {@link ItemMover#roomFor}.
     *
     * @return moved count with WORKING, or {@link StationStatus#OUTPUT_FULL} (sources had items, no room),
     *         or {@link StationStatus#NO_SOURCE} (no source holds a whitelisted item, or nothing moved)
     */
    public static Result run(ItemMover m, List<BlockPos> sources, List<BlockPos> outputs,
                             Set<Item> whitelist, int batch) {
        // With no outputs the sources are never read.
        if (outputs.isEmpty()) return new Result(0, StationStatus.OUTPUT_FULL);
        boolean anyExtractable = false;
        boolean anyRoom = false;
        int moved = 0;
        for (BlockPos src : sources) {
            // The batch is checked per source. Within a source the cap is enforced by want, so
            // items after the batch fills are skipped via want <= 0.
            if (moved >= batch) break;
            for (Item item : m.extractableItems(src)) {
                if (!whitelist.isEmpty() && !whitelist.contains(item)) continue;
                if (m.countOf(src, item) <= 0) continue;
                anyExtractable = true;
                BlockPos dest = chooseDest(m, outputs, item);
                if (dest == null) continue;
                anyRoom = true;
                // For example, batch 8, already moved 5, room 10, count 2: want = min(3, 10, 2) =
                // 2.
                int want = Math.min(Math.min(batch - moved, m.roomFor(dest, item)), m.countOf(src, item));
                if (want <= 0) continue;
                int taken = m.extract(src, item, want);
                if (taken <= 0) continue;
                // moved counts the units the output accepted, not the units extracted.
                moved += m.insertInput(dest, item, taken);
            }
        }
        if (moved > 0) return new Result(moved, StationStatus.WORKING);
        if (!anyExtractable) return new Result(0, StationStatus.NO_SOURCE);
        if (!anyRoom) return new Result(0, StationStatus.OUTPUT_FULL);
        // Whitelisted items and a destination with room existed, yet every transfer came back 0.
        return new Result(0, StationStatus.NO_SOURCE);   // items and room existed, but nothing transferred
    }

    /** Output already holding {@code item} with room wins; otherwise the first output with room. */
    private static BlockPos chooseDest(ItemMover m, List<BlockPos> outputs, Item item) {
        // Room is checked first, so a full output that already holds the item never wins over an
        // empty output with room.
        BlockPos firstWithRoom = null;
        for (BlockPos out : outputs) {
            if (m.roomFor(out, item) <= 0) continue;
            if (firstWithRoom == null) firstWithRoom = out;
            // A later output that already holds the item beats an earlier one that only has room,
            // keeping like items together.
            if (m.countOf(out, item) > 0) return out;
        }
        return firstWithRoom;
    }
}
