package com.sylenix.npc.profession.station;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

/**
 * Foreman's uniform view of item storage at a block position. Planners move items through
 * this interface without branching on what the block is ({@link LevelCapAccess}).
 */
public interface ItemMover {

    /** Units extractable from {@code pos} right now. */
    int extractableCount(BlockPos pos);

    /** Any item currently stored in {@code pos}, or null if empty. */
    Item peekItem(BlockPos pos);

    /** Every distinct item currently extractable from {@code pos}. */
    List<Item> extractableItems(BlockPos pos);

    /** Units of one specific {@code item} held at {@code pos} (0 if absent). */
    int countOf(BlockPos pos, Item item);

    /** Extract up to {@code amount} units of whatever is stored. Returns units moved. */
    int extract(BlockPos pos, int amount);

    /** Extract up to {@code amount} units of exactly {@code item}. Returns units moved. */
    int extract(BlockPos pos, Item item, int amount);

    /** Insert up to {@code amount} units of {@code item} into {@code pos}'s input side.
     *  Returns units accepted. */
    int insertInput(BlockPos pos, Item item, int amount);

    /** How many more of {@code item} can {@code pos} accept? */
    int roomFor(BlockPos pos, Item item);
}
