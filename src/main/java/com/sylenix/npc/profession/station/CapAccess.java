package com.sylenix.npc.profession.station;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

/** Read/write access to block storage capabilities for station planning. */
public interface CapAccess extends ItemMover {

    /** Insert into a furnace-like cooker's fuel slot. Returns count accepted. */
    int insertFuel(BlockPos pos, Item item, int count);

    /** True if the block at pos is a furnace-like cooker with a fuel slot to feed. */
    boolean hasFuelSlot(BlockPos pos);

    /** Fuel-slot item count. */
    int fuelCount(BlockPos pos);

    /** True if the item is a known furnace-style fuel. */
    boolean isFuel(Item item);
}
