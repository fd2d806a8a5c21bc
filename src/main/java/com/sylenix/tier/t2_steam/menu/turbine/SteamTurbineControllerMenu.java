package com.sylenix.tier.t2_steam.menu.turbine;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.turbine.SteamTurbineControllerBlockEntity;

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
 * Steam turbine controller menu — 8-value ContainerData + on/off toggle via
 * {@link #clickMenuButton} (click id 0).
 * <p>Data: 0 inletPressureTenths, 1 inletTempK, 2 outputSU, 3 outputRpm, 4 on/off, 5 formed,
 * 6 disagreement, 7 steam consumption mB.
 */
public class SteamTurbineControllerMenu extends AbstractContainerMenu {

    private static final int INV_X = 31, INV_Y = 127;
    private static final int HOTBAR_Y = 185;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;

    /** Server-side constructor. */
    public SteamTurbineControllerMenu(int containerId, Inventory playerInv, SteamTurbineControllerBlockEntity be, ContainerData data) {
        this(containerId, playerInv, data, be.getBlockPos());
    }

    /** Client-side constructor — reads the block position from the buffer. */
    public SteamTurbineControllerMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The size must equal the server's ContainerData count so each synced index reaches the
        // same reading.
        this(containerId, playerInv, new SimpleContainerData(SteamTurbineControllerBlockEntity.CONTAINER_DATA_SIZE), buf.readBlockPos());
    }

    private SteamTurbineControllerMenu(int containerId, Inventory playerInv, ContainerData data, BlockPos pos) {
        super(Tier2Steam.STEAM_TURBINE_CONTROLLER_MENU.get(), containerId);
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

    public int inletPressureTenths() { return data.get(SteamTurbineControllerBlockEntity.IDX_PRESSURE_TENTHS); }
    public int inletTempK()          { return data.get(SteamTurbineControllerBlockEntity.IDX_TEMP_K); }
    public int outputSU()            { return data.get(SteamTurbineControllerBlockEntity.IDX_OUTPUT_SU); }
    public int outputRpm()           { return data.get(SteamTurbineControllerBlockEntity.IDX_OUTPUT_RPM); }
    public boolean isOn()            { return data.get(SteamTurbineControllerBlockEntity.IDX_ON_OFF) != 0; }
    public boolean isFormed()        { return data.get(SteamTurbineControllerBlockEntity.IDX_FORMED) != 0; }
    public boolean inDisagreement()  { return data.get(SteamTurbineControllerBlockEntity.IDX_DISAGREEMENT) != 0; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button 0 toggles the machine on and off; every other id is refused.
        if (id != 0) return false;
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof SteamTurbineControllerBlockEntity turbine) {
                turbine.toggleOnOff();
                return true;
            }
            return false;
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
            if (!(be instanceof SteamTurbineControllerBlockEntity)) return false;
            // Within 8 blocks of the block centre, since 8² = 64.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
