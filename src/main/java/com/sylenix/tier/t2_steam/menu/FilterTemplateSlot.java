package com.sylenix.tier.t2_steam.menu;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * One cell of the industrial crate's 3×3 filter template. It holds a one-item sample of an
 * allowed type; the backing container stores a 1-count copy of whatever is put in.
 */
public class FilterTemplateSlot extends Slot {

    public FilterTemplateSlot(Container container, int index, int x, int y) {
        super(container, index, x, y);
    }

    @Override
    public int getMaxStackSize() { return 1; }

    @Override
    public int getMaxStackSize(ItemStack stack) { return 1; }
}
