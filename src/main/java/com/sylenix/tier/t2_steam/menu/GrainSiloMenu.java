package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.GrainSiloControllerBlockEntity;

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
 * Grain silo menu. The silo's stacks have no slots here: the screen shows its capacity from the
 * 4-value ContainerData (0 totalStacks, 1 usedStacks, 2 segmentCount, 3 formed) and its top
 * contents from the client block entity at {@link #blockPos()}. Shift-clicking a player stack
 * pours it into the silo when the silo takes it, else moves it between inventory and hotbar.
 */
public class GrainSiloMenu extends AbstractContainerMenu {

    private static final int INV_X = 11, INV_Y = 90;
    private static final int HOTBAR_Y = 148;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;

    /** Server-side constructor. */
    public GrainSiloMenu(int containerId, Inventory playerInv,
                         GrainSiloControllerBlockEntity be, ContainerData data) {
        this(containerId, playerInv, data, be.getBlockPos());
    }

    /** Client-side constructor — reads the block position from the buffer. */
    public GrainSiloMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv,
                new SimpleContainerData(GrainSiloControllerBlockEntity.CONTAINER_DATA_SIZE),
                buf.readBlockPos());
    }

    private GrainSiloMenu(int containerId, Inventory playerInv, ContainerData data, BlockPos pos) {
        super(Tier2Steam.GRAIN_SILO_MENU.get(), containerId);
        this.blockPos = pos;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // Menu indices: main inventory 0–26, hotbar 27–35.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        this.addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }

    public int totalStacks()  { return data.get(GrainSiloControllerBlockEntity.IDX_TOTAL_STACKS); }
    public int usedStacks()   { return data.get(GrainSiloControllerBlockEntity.IDX_USED_STACKS); }
    public int segmentCount() { return data.get(GrainSiloControllerBlockEntity.IDX_SEGMENT_COUNT); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        final int playerEnd = 9 * 3;
        final int hotbarEnd = 9 * 4;

        // The silo's inventory lives on the server only; the client copy follows through the
        // block entity's update tag.
        ItemStack rest = player.level().isClientSide() ? stack : this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof GrainSiloControllerBlockEntity silo && silo.canInsertItem(stack)) {
                return silo.insertItem(stack);
            }
            return stack;
        }, stack);

        if (rest != stack) {
            // Player slot → silo. insertItem hands back what did not fit.
            slot.set(rest);
            if (rest.getCount() == original.getCount()) return ItemStack.EMPTY;
            return original;
        }
        if (index < playerEnd) {
            // Main inventory → hotbar
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            // Hotbar → main inventory
            if (!this.moveItemStackTo(stack, 0, playerEnd, false)) return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof GrainSiloControllerBlockEntity)) return false;
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
