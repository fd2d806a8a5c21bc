// Stand-in for the host's net.minecraft.world.WorldlyContainer, written from this project's calls.
package net.minecraft.world;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/** A container whose slots are reached by face. */
public interface WorldlyContainer extends Container {
    default int[] getSlotsForFace(Direction side) {
        int[] slots = new int[getContainerSize()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i;
        }
        return slots;
    }

    default boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return canPlaceItem(slot, stack);
    }

    default boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return true;
    }
}
