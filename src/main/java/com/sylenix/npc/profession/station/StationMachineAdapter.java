package com.sylenix.npc.profession.station;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

/**
 * On-site transfer primitives for the cycle driver — feeding input, topping up fuel and pulling
 * output — over the station's {@link CapAccess}.
 */
public final class StationMachineAdapter {
    private final CapAccess caps;

    public StationMachineAdapter(CapAccess caps) {
        this.caps = caps;
    }

    /** Moves up to {@code max} items from SOURCE chests into the machine's input. */
    public int feedInput(List<BlockPos> sources, BlockPos machine, int max) {
        int moved = 0;
        for (BlockPos src : sources) {
            if (moved >= max) break;
            // The size is worked out for the peeked item, but extract(src, want) takes whatever is
            // stored. A source holding several item kinds may send some other kind.
            Item item = caps.peekItem(src);
            int avail = caps.extractableCount(src);
            if (item != null && avail > 0) {
                int room = caps.roomFor(machine, item);
                int want = Math.min(Math.min(max - moved, avail), room);
                // A source whose item has no room is skipped; later sources are still tried.
                if (want <= 0) continue;
                int taken = caps.extract(src, want);
                if (taken <= 0) continue;
                int accepted = caps.insertInput(machine, item, taken);
                moved += accepted;
            }
        }
        return moved;
    }

    /** Top the machine's fuel buffer up to {@code targetBuffer} from FUEL-role chests.
     *  Inserts are bounded by the measured deficit. No-op on machines with no fuel slot. */
    public int topFuel(List<BlockPos> fuelSources, BlockPos machine, int targetBuffer) {
        if (!caps.hasFuelSlot(machine)) return 0;
        // For example, target 8 with 3 already in the slot gives need 5.
        int need = targetBuffer - caps.fuelCount(machine);
        if (need <= 0) return 0;
        int inserted = 0;
        for (BlockPos src : fuelSources) {
            if (inserted >= need) break;
            Item item = caps.peekItem(src);
            int avail = caps.extractableCount(src);
            if (item != null && avail > 0 && caps.isFuel(item)) {
                // Bounded by the deficit and the source count only, not by roomFor. insertFuel's
                // return decides what counts as inserted.
                int taken = caps.extract(src, Math.min(need - inserted, avail));
                if (taken <= 0) continue;
                int accepted = caps.insertFuel(machine, item, taken);
                if (accepted < taken) caps.insertInput(src, item, taken - accepted);
                inserted += accepted;
            }
        }
        return inserted;
    }

    /** Moves up to {@code max} output items from the machine into the destinations in order;
     *  stops at the first destination that can't take any. */
    public int pullOutput(BlockPos machine, List<BlockPos> destinations, int max) {
        int moved = 0;
        for (BlockPos dst : destinations) {
            if (moved >= max) break;
            Item item = caps.peekItem(machine);
            int avail = caps.extractableCount(machine);
            // The machine is re-peeked per destination, so once it is emptied the loop ends rather
            // than visiting the remaining chests.
            if (item == null || avail <= 0) break;
            int room = caps.roomFor(dst, item);
            int want = Math.min(Math.min(max - moved, avail), room);
            // Unlike feedInput, a destination with no room stops the whole pull instead of moving
            // on to the next one.
            if (want <= 0) break;
            int taken = caps.extract(machine, want);
            if (taken <= 0) break;
            // Destinations receive output through their input side, the same call used to feed
            // machines.
            int accepted = caps.insertInput(dst, item, taken);
            moved += accepted;
        }
        return moved;
    }
}
