package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.item.ChalkMarkPlacingItem;
import com.sylenix.tier.t2_steam.item.MarkerStrapItem;

import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Marker strap menu: one chalk slot over the player inventory.
 *
 * <pre>
 *   [0]        chalk slot at (92,34), backed by the strap's loaded-chalk component
 *   [1 .. 27]  player inventory at (19,84)
 *   [28 .. 36] hotbar at (19,142)
 * </pre>
 *
 * <p>Every change to the chalk slot is written back to the strap with
 * {@link MarkerStrapItem#setLoadedChalk}. The menu stays open while the player still holds that
 * strap in the hand it was opened with.
 */
public class MarkerStrapMenu extends AbstractContainerMenu {

    private static final int SLOT_X   = 92, SLOT_Y = 34;
    private static final int INV_X    = 19, INV_Y  = 84;
    private static final int HOTBAR_Y = 142;

    private final ItemStack strap;
    private final InteractionHand hand;

    /** Client-side constructor (plain MenuType): an unbacked one-slot container. */
    public MarkerStrapMenu(int containerId, Inventory playerInv) {
        this(containerId, playerInv, new SimpleContainer(1), ItemStack.EMPTY, InteractionHand.MAIN_HAND);
    }

    /** Server-side constructor, bound to the strap in the player's hand. */
    public MarkerStrapMenu(int containerId, Inventory playerInv, ItemStack strap, InteractionHand hand) {
        this(containerId, playerInv, strapContainer(strap), strap, hand);
    }

    private MarkerStrapMenu(int containerId, Inventory playerInv, Container chalk,
                            ItemStack strap, InteractionHand hand) {
        super(Tier2Steam.MARKER_STRAP_MENU.get(), containerId);
        this.strap = strap;
        this.hand = hand;

        this.addSlot(new Slot(chalk, 0, SLOT_X, SLOT_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                // Only chalk the strap can lay down (see MarkerStrapItem.tickAutoDrop).
                return stack.getItem() instanceof ChalkMarkPlacingItem;
            }
        });

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
    }

    /** A one-slot container holding a copy of the loaded chalk that writes every change back. */
    private static Container strapContainer(ItemStack strap) {
        SimpleContainer chalk = new SimpleContainer(1) {
            @Override
            public void setChanged() {
                super.setChanged();
                MarkerStrapItem.setLoadedChalk(strap, getItem(0));
            }
        };
        chalk.getItems().set(0, MarkerStrapItem.getLoadedChalk(strap).copy());
        return chalk;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        final int playerStart = 1;
        final int playerEnd   = 1 + 9 * 3;       // 28
        final int hotbarEnd   = 1 + 9 * 4;       // 37

        if (index == 0) {
            // Chalk → player inventory, hotbar end first.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
        } else if (this.slots.get(0).mayPlace(stack)) {
            // Player slot → chalk
            if (!this.moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (index < playerEnd) {
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client copy has no strap to check.
        return strap.isEmpty() || player.getItemInHand(hand) == strap;
    }
}
