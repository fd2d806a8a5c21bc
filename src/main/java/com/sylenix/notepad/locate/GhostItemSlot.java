package com.sylenix.notepad.locate;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The Locate menu's target slot. It only records which item to look for: placing a stack stores a
 * copy of one and leaves the carried stack as it was, and taking from it just clears it, so no real
 * item ever goes in or out (the menu's container is neither saved nor dropped).
 */
public class GhostItemSlot extends Slot {

    public GhostItemSlot(Container container, int index, int x, int y) {
        super(container, index, x, y);
    }

    /**
     * False, so the game's menu clicks never swap or drag a real stack into the slot; a click on the empty
     * slot still records the carried item through safeInsert.
     */
    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public ItemStack safeInsert(ItemStack stack, int increment) {
        if (!stack.isEmpty()) {
            set(stack.copyWithCount(1));
        }
        return stack;
    }

    @Override
    public ItemStack remove(int amount) {
        // A pickup click just clears the ghost; nothing lands on the cursor.
        set(ItemStack.EMPTY);
        return ItemStack.EMPTY;
    }
}
