package com.sylenix.npc.menu;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Display-only cell of the foreman station's 3x3 ghost grid. It shows the stamped marker item
 * but takes and gives nothing: cells are edited through ForemanStationScreen, which sends a
 * SetGhostCellPayload that ends in {@link ForemanStationMenu#stampGhost}.
 */
public class GhostSlot extends Slot {

    public GhostSlot(Container container, int index, int x, int y) {
        super(container, index, x, y);
    }

    @Override
    public boolean mayPlace(ItemStack stack) { return false; }

    @Override
    public boolean mayPickup(Player player) { return false; }

    @Override
    public int getMaxStackSize() { return 1; }
}
