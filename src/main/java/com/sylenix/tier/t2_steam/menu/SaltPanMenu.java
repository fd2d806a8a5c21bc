package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.SaltPanBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Salt pan menu — 3-value ContainerData: 0 accumulator, 1 mode, 2 threshold. The pan has no
 * slot; the screen shows the stored salt through {@link #outputStack()}, read from the block
 * entity at the menu's position.
 */
public class SaltPanMenu extends AbstractContainerMenu {

    private static final int INV_X = 8, INV_Y = 90;
    private static final int HOTBAR_Y = 148;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;

    /** Server-side constructor. */
    public SaltPanMenu(int containerId, Inventory playerInv, SaltPanBlockEntity be, ContainerData data) {
        this(containerId, playerInv, data, be.getBlockPos());
    }

    /** Client-side constructor — reads the block position from the buffer. */
    public SaltPanMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The size must equal the server's ContainerData count so each synced index reaches the
        // same reading.
        this(containerId, playerInv, new SimpleContainerData(SaltPanBlockEntity.CONTAINER_DATA_SIZE), buf.readBlockPos());
    }

    private SaltPanMenu(int containerId, Inventory playerInv, ContainerData data, BlockPos pos) {
        super(Tier2Steam.SALT_PAN_MENU.get(), containerId);
        this.blockPos = pos;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // No machine slots; the player's inventory is drawn under the readouts.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        this.addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }

    public int accumulator() { return data.get(SaltPanBlockEntity.IDX_ACCUMULATOR); }
    public int mode()        { return data.get(SaltPanBlockEntity.IDX_MODE); }
    public int threshold()   { return data.get(SaltPanBlockEntity.IDX_THRESHOLD); }

    /** The salt waiting in the pan, or EMPTY when the block entity is gone. */
    public ItemStack outputStack() {
        return this.access.evaluate((level, pos) ->
                level.getBlockEntity(pos) instanceof SaltPanBlockEntity pan ? pan.getOutputStack() : ItemStack.EMPTY,
                ItemStack.EMPTY);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Only the player's slots are here: main inventory 0–26, hotbar 27–35.
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        final int playerEnd = 9 * 3;
        final int hotbarEnd = 9 * 4;

        if (index < playerEnd) {
            // Main inventory → hotbar
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            // Hotbar → main inventory
            if (!this.moveItemStackTo(stack, 0, playerEnd, false)) return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning EMPTY when nothing moved ends the repeated shift-click on this slot.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof SaltPanBlockEntity)) return false;
            // Within 8 blocks of the block centre, since 8² = 64.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
