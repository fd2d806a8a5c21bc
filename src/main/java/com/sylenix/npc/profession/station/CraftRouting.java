/*
 * Moves the items for one craft through an ItemMover. It first checks that the sources together
 * hold every required count and that the outputs can take the whole delivery, and only after both
 * checks pass does it extract ingredients and deposit the results. A craft that fails either check
 * therefore moves nothing, to the extent that countOf and roomFor report actual contents.
 */
package com.sylenix.npc.profession.station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Pure, substitutable crafting routing: consume ingredients then deposit results. */
public final class CraftRouting {

    private CraftRouting() {}

    public record Result(StationStatus status) {}

    public static Result run(ItemMover mover, Map<Item, Integer> required, List<ItemStack> result,
                             List<ItemStack> remaining, List<BlockPos> sources, List<BlockPos> outputs) {
        // An empty ingredient map or an empty result list is treated as no recipe.
        if (required.isEmpty() || result.isEmpty()) return new Result(StationStatus.NO_RECIPE);

        // Check ingredients
        for (var e : required.entrySet()) {
            // Sums across all sources, so needing 3 planks passes when one source has 2 and
            // another has 1.
            int have = 0;
            for (BlockPos src : sources) have += mover.countOf(src, e.getKey());
            if (have < e.getValue()) return new Result(StationStatus.NO_INGREDIENTS);
        }

        // Check output room (inseparable delivery)
        List<ItemStack> delivery = new ArrayList<>();
        // The result and the leftovers form one delivery, so either all of it fits or nothing is
        // moved.
        for (ItemStack s : result) delivery.add(s.copy());
        for (ItemStack s : remaining) delivery.add(s.copy());
        if (!hasRoomForAll(mover, outputs, delivery)) return new Result(StationStatus.OUTPUT_FULL);

        // Extract ingredients
        for (var e : required.entrySet()) {
            int need = e.getValue();
            for (BlockPos src : sources) {
                if (need <= 0) break;
                // Subtracts what was actually extracted, so a source that gives only part of the
                // need leaves the rest to the next source in list order.
                need -= mover.extract(src, e.getKey(), need);
            }
        }

        // Deposit delivery
        for (ItemStack s : delivery) {
            int left = s.getCount();
            for (BlockPos out : outputs) {
                if (left <= 0) break;
                // Outputs are filled in list order, each capped at its reported room.
                int acc = mover.insertInput(out, s.getItem(), Math.min(left, mover.roomFor(out, s.getItem())));
                left -= acc;
            }
        }
        return new Result(StationStatus.WORKING);
    }

    /**
     * Simulates the deposit before anything moves. The budget records how much of each output's
     * room earlier stacks have already claimed; it is kept per position, not per item. Example: an
     * output with room 10 takes 8 from a first stack, so a second stack of 5 sees 10 - 8 = 2 there
     * and needs 3 more from a later output.
     */
    private static boolean hasRoomForAll(ItemMover mover, List<BlockPos> outputs, List<ItemStack> delivery) {
        Map<BlockPos, Integer> budget = new HashMap<>();
        for (ItemStack s : delivery) {
            int left = s.getCount();
            for (BlockPos out : outputs) {
                if (left <= 0) break;
                int room = mover.roomFor(out, s.getItem()) - budget.getOrDefault(out, 0);
                if (room <= 0) continue;
                int use = Math.min(left, room);
                budget.merge(out, use, Integer::sum);
                left -= use;
            }
            // Any stack that cannot be fully placed fails the whole delivery.
            if (left > 0) return false;
        }
        return true;
    }
}
