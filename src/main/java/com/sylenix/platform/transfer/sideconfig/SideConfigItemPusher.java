/*
 * Moves items from a block's item output endpoints into neighbouring blocks. Each ITEM/OUT
 * endpoint with an assigned face, a slot supplier and a non-empty stack offers its whole stack to
 * the neighbour's item capability, commits what was accepted, and writes the leftover back to the
 * slot.
 */
package com.sylenix.platform.transfer.sideconfig;

import com.sylenix.platform.transfer.SlottedItemHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Push every ITEM/OUT endpoint with non-empty stack to its assigned neighbour block. Returns
 * {@code true} iff any slot moved (caller sets the tile dirty).
 */
public final class SideConfigItemPusher {

    private SideConfigItemPusher() {}

    public static boolean pushOutputs(ServerLevel sl, BlockPos pos, SideConfig config,
                                       SideConfigCapBinder.EndpointSlotMap<SlottedItemHandler.Slot> slotMap) {
        boolean anyMoved = false;
        for (var e : config.spec().endpoints()) {
            if (e.kind() != SideConfigEndpoint.Kind.ITEM || e.role() != SideConfigEndpoint.Role.OUT) continue;
            var face = config.directionFor(e);
            if (face == null) continue;
            var slotSup = slotMap.get(e);
            if (slotSup == null) continue;
            var slot = slotSup.get();
            var stack = slot.stack();
            if (stack.isEmpty()) continue;
            // The neighbour is queried through the side touching this block, so an output on EAST
            // reaches the east block via its WEST side.
            var sink = sl.getCapability(Capabilities.Item.BLOCK, pos.relative(face), face.getOpposite());
            if (sink == null) continue;
            var res = ItemResource.of(stack);
            try (var tx = Transaction.openRoot()) {
                int inserted = sink.insert(res, stack.getCount(), tx);
                // Leaving the try block without commit rolls the transaction back, so nothing
                // changes on either side.
                if (inserted <= 0) continue;
                tx.commit();
                // Example: 64 items with 40 accepted leaves a copy of 24; all 64 accepted empties
                // the slot.
                int remaining = stack.getCount() - inserted;
                slot.set(remaining <= 0 ? ItemStack.EMPTY : stack.copyWithCount(remaining));
                anyMoved = true;
            }
        }
        return anyMoved;
    }
}
