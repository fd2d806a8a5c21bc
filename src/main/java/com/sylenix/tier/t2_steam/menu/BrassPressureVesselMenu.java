package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.BrassPressureVesselBlockEntity;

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
 * Brass pressure vessel menu — 5-value ContainerData for the tank readouts and two buttons:
 * {@link BrassPressureVesselBlockEntity#BUTTON_PURGE_ATM} vents the tank to atmosphere,
 * {@link BrassPressureVesselBlockEntity#BUTTON_PURGE_BUCKET} fills a bucket from it.
 * <p>Data: 0 storedMB, 1 storedPressureTenths, 2 storedTemperatureK, 3 ratingTenths, 4 hasFluid.
 */
public class BrassPressureVesselMenu extends AbstractContainerMenu {

    private static final int INV_X = 31, INV_Y = 127;
    private static final int HOTBAR_Y = 185;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;

    /** Server-side constructor. */
    public BrassPressureVesselMenu(int containerId, Inventory playerInv, BrassPressureVesselBlockEntity be, ContainerData data) {
        this(containerId, playerInv, data, be.getBlockPos());
    }

    /** Client-side constructor — reads the block position from the buffer. */
    public BrassPressureVesselMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The size must equal the server's ContainerData count so each synced index reaches the
        // same reading.
        this(containerId, playerInv, new SimpleContainerData(BrassPressureVesselBlockEntity.CONTAINER_DATA_SIZE), buf.readBlockPos());
    }

    private BrassPressureVesselMenu(int containerId, Inventory playerInv, ContainerData data, BlockPos pos) {
        super(Tier2Steam.BRASS_PRESSURE_VESSEL_MENU.get(), containerId);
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

    public int storedMB()             { return data.get(BrassPressureVesselBlockEntity.IDX_STORED_MB); }
    public int storedPressureTenths() { return data.get(BrassPressureVesselBlockEntity.IDX_STORED_PRESSURE_TENTHS); }
    public int storedTemperatureK()   { return data.get(BrassPressureVesselBlockEntity.IDX_STORED_TEMPERATURE_K); }
    public int ratingTenths()         { return data.get(BrassPressureVesselBlockEntity.IDX_RATING_TENTHS); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != BrassPressureVesselBlockEntity.BUTTON_PURGE_ATM && id != BrassPressureVesselBlockEntity.BUTTON_PURGE_BUCKET) return false;
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof BrassPressureVesselBlockEntity vessel)) return false;
            if (id == BrassPressureVesselBlockEntity.BUTTON_PURGE_ATM) {
                vessel.purgeToAtmosphere();
                return true;
            }
            return vessel.purgeToBucket(player);
        }, false);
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
            if (!(be instanceof BrassPressureVesselBlockEntity)) return false;
            // Within 8 blocks of the block centre, since 8² = 64.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
