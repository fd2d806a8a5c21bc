package com.sylenix.correspondence.block;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * One of the Letterbox's nine inbound slots. Take-only: letters and goods are put here by the
 * delivery code, never by the player.
 */
public class InboundSlot extends Slot {
    public InboundSlot(Container container, int slot, int x, int y) {
        super(container, slot, x, y);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }
}
