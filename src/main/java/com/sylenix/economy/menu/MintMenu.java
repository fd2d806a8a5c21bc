/*
 * Container menu for the Mint, built in two ways. On the server the real MintBlockEntity serves as
 * both the container and the owner, while the client constructor makes a blank container and data
 * holder of the same sizes, which menu sync then fills. Both paths share one private constructor
 * that adds the gold and coin slots, the 36 player slots and the data slots in a fixed order, so
 * slot indices line up on both sides. Striking reaches the block entity only where one is bound.
 */
package com.sylenix.economy.menu;

import com.sylenix.economy.block.MintBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Slots are 0 gold in, 1 coin out, then 27 inventory slots (2–28) and 9 hotbar slots (29–37).
 * Data 0 is the strike progress and 1 its total. Button 0 strikes.
 */
public class MintMenu extends AbstractContainerMenu {

    /**
     * Screen pixel positions. Rows are 18 pixels apart, so the third inventory row sits at y
     * 102+36=138, above the hotbar at 160.
     */
    private static final int GOLD_IN_X = 68;
    private static final int COIN_OUT_X = 122;
    private static final int SLOT_Y = 34;

    private static final int INV_X = 23;
    private static final int INV_Y = 102;
    private static final int HOTBAR_Y = 160;

    /**
     * Null on the client copy; strike and stillValid both check for that.
     */
    @Nullable private final MintBlockEntity be;
    private final ContainerData data;

    public MintMenu(int containerId, Inventory playerInv, MintBlockEntity be, ContainerData data) {
        this(containerId, playerInv, be, be, data);
    }

    public MintMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv, null, new SimpleContainer(MintBlockEntity.SLOT_COUNT), new SimpleContainerData(MintBlockEntity.CONTAINER_DATA_SIZE));
        // The position written by the opener; the client copy has no block entity to bind.
        buf.readBlockPos();
    }

    private MintMenu(int containerId, Inventory playerInv, @Nullable MintBlockEntity be,
                     Container container, ContainerData data) {
        super(Tier2Steam.MINT_MENU.get(), containerId);
        this.be = be;
        this.data = data;

        addSlot(new Slot(container, MintBlockEntity.SLOT_GOLD_IN, GOLD_IN_X, SLOT_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return stack.is(Items.GOLD_INGOT); }
        });
        addSlot(new Slot(container, MintBlockEntity.SLOT_COIN_OUT, COIN_OUT_X, SLOT_Y) {
            // The coin slot is take-only.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        // Registering the data syncs its values to the client, so progress() and progressTotal()
        // read the server's numbers there.
        addDataSlots(data);
    }

    public int progress() { return data.get(MintBlockEntity.IDX_PROGRESS); }
    public int progressTotal() { return data.get(MintBlockEntity.IDX_PROGRESS_TOTAL); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == MintBlockEntity.BUTTON_STRIKE) {
            if (be != null) be.strike();
            // True is returned even without a block entity, so the button id counts as handled on
            // the client copy.
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // Ranges are end-exclusive: machine 0–1, inventory 2–28, hotbar 29–37.
        int machineEnd = MintBlockEntity.SLOT_COUNT;
        // With SLOT_COUNT at 2 these ends come to 29 and 38, matching the slot order added in the
        // constructor.
        int playerEnd = machineEnd + 27;
        int hotbarEnd = playerEnd + 9;

        if (index < machineEnd) {
            // Machine items go to any player slot, filled from the hotbar end first because
            // reverse is true.
            if (!moveItemStackTo(stack, machineEnd, hotbarEnd, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else if (stack.is(Items.GOLD_INGOT)) {
            // Gold from a player slot goes only to the gold input, and if none fits, nothing moves
            // at all instead of falling through to the swap below.
            if (!moveItemStackTo(stack, MintBlockEntity.SLOT_GOLD_IN, MintBlockEntity.SLOT_GOLD_IN + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < playerEnd) {
            // Other items swap between the main inventory and the hotbar.
            if (!moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            if (!moveItemStackTo(stack, machineEnd, playerEnd, false)) return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // When nothing moved, EMPTY tells the caller to stop repeating the quick move.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client copy has no block entity and stays open until the server closes it.
        return be == null || be.stillValid(player);
    }
}
