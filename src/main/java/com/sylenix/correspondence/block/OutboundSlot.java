package com.sylenix.correspondence.block;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;

/**
 * The Letterbox's single outbound slot. Accepts any item; whether a quest wants it is shown by
 * the menu's status (STATUS_NO_QUEST) and decided on Send.
 */
public class OutboundSlot extends Slot {
    public OutboundSlot(Container container, int slot, int x, int y) {
        super(container, slot, x, y);
    }
}
