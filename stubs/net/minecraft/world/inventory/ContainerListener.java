// Stand-in for the host's net.minecraft.world.inventory.ContainerListener, written from this project's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Told by a menu's broadcastChanges which slots and data changed. */
public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int slotIndex, ItemStack stack);

    void dataChanged(AbstractContainerMenu menu, int dataSlotIndex, int value);
}
