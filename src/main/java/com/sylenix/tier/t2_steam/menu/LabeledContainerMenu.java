package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.LabeledContainerBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * 27-slot chest menu for {@link LabeledContainerBlockEntity}.
 *
 * <h3>Slot indices</h3>
 * <pre>
 *   [0 .. 26]  BE slots, 3×9 grid at (11,22)
 *   [27 .. 53] player inventory at (11,86)
 *   [54 .. 62] hotbar at (11,144)
 * </pre>
 *
 * <p>Shift-click: container → player inventory (hotbar end first); player → container, and only
 * when nothing fits there, between inventory and hotbar.
 */
public class LabeledContainerMenu extends AbstractContainerMenu {

    public static final int SLOT_COUNT = LabeledContainerBlockEntity.INVENTORY_SLOTS;   // 27

    private static final int MAIN_GRID_X = 11;
    private static final int MAIN_GRID_Y = 22;
    private static final int INV_X       = 11;
    private static final int INV_Y       = 86;
    private static final int HOTBAR_Y    = 144;

    private final Container container;

    /** Server-side constructor. */
    public LabeledContainerMenu(int containerId, Inventory playerInv, LabeledContainerBlockEntity be) {
        this(containerId, playerInv, (Container) be);
    }

    /** Client-side constructor. The position in the buffer is not needed by this menu. */
    public LabeledContainerMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv, new SimpleContainer(SLOT_COUNT));
    }

    private LabeledContainerMenu(int containerId, Inventory playerInv, Container container) {
        super(Tier2Steam.LABELED_CONTAINER_MENU.get(), containerId);
        this.container = container;

        checkContainerSize(container, SLOT_COUNT);

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(container, row * 9 + col,
                        MAIN_GRID_X + col * 18, MAIN_GRID_Y + row * 18));

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        final int playerStart = SLOT_COUNT;                 // 27
        final int playerEnd   = SLOT_COUNT + 9 * 3;         // 54
        final int hotbarEnd   = SLOT_COUNT + 9 * 4;         // 63

        if (index < SLOT_COUNT) {
            // Container → player inventory
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(stack, 0, SLOT_COUNT, false)) {
            // Nothing fit into the container: main inventory ↔ hotbar.
            if (index < playerEnd) {
                if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
            } else {
                if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) return ItemStack.EMPTY;
            }
        }

        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The block entity checks that it is still in place and the player within 8 blocks.
        return this.container.stillValid(player);
    }
}
