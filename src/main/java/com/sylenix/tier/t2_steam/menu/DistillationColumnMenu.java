package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.DistillationColumnControllerBlockEntity;
import com.sylenix.tier.t2_steam.block.ColumnMode;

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
 * Distillation column controller menu — 12-value ContainerData for the gauges and three kinds of
 * button (ids from the block entity):
 * {@link DistillationColumnControllerBlockEntity#BUTTON_TOGGLE_ON_OFF} on/off,
 * {@link DistillationColumnControllerBlockEntity#BUTTON_MODE_BASE} + mode ordinal selects the
 * {@link ColumnMode}, {@link DistillationColumnControllerBlockEntity#BUTTON_DRAIN} empties all
 * four tanks.
 * <p>Data: 0 progressTicks, 1 progressTotal, 2 fluid in, 3 pitch out, 4 creosote out,
 * 5 benzene out (mB), 6 steam pressure ×10, 7 trays, 8 recipe matched, 9 on/off,
 * 10 research blocked, 11 column mode ordinal.
 */
public class DistillationColumnMenu extends AbstractContainerMenu {

    private static final int INV_X = 43, INV_Y = 127;
    private static final int HOTBAR_Y = 185;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;

    /** Server-side constructor. */
    public DistillationColumnMenu(int containerId, Inventory playerInv, DistillationColumnControllerBlockEntity be, ContainerData data) {
        this(containerId, playerInv, data, be.getBlockPos());
    }

    /** Client-side constructor — reads the block position from the buffer. */
    public DistillationColumnMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The size must equal the server's ContainerData count so each synced index reaches the
        // same reading.
        this(containerId, playerInv, new SimpleContainerData(DistillationColumnControllerBlockEntity.CONTAINER_DATA_SIZE), buf.readBlockPos());
    }

    private DistillationColumnMenu(int containerId, Inventory playerInv, ContainerData data, BlockPos pos) {
        super(Tier2Steam.DISTILLATION_COLUMN_CONTROLLER_MENU.get(), containerId);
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

    public int progressTicks()         { return data.get(DistillationColumnControllerBlockEntity.IDX_PROGRESS_TICKS); }
    public int progressTotal()         { return data.get(DistillationColumnControllerBlockEntity.IDX_PROGRESS_TOTAL); }
    public int fluidInLevel()          { return data.get(DistillationColumnControllerBlockEntity.IDX_FLUID_IN_LEVEL); }
    public int pitchOutLevel()         { return data.get(DistillationColumnControllerBlockEntity.IDX_PITCH_OUT_LEVEL); }
    public int creosoteOutLevel()      { return data.get(DistillationColumnControllerBlockEntity.IDX_CREOSOTE_OUT_LEVEL); }
    public int benzeneOutLevel()       { return data.get(DistillationColumnControllerBlockEntity.IDX_BENZENE_OUT_LEVEL); }
    public int steamPressureTimes10()  { return data.get(DistillationColumnControllerBlockEntity.IDX_STEAM_PRESSURE_TIMES_10); }
    public int trayCount()             { return data.get(DistillationColumnControllerBlockEntity.IDX_TRAY_COUNT); }
    public boolean recipeMatched()     { return data.get(DistillationColumnControllerBlockEntity.IDX_RECIPE_MATCHED) != 0; }
    public boolean isOn()              { return data.get(DistillationColumnControllerBlockEntity.IDX_ON_OFF) != 0; }
    public boolean researchBlocked()   { return data.get(DistillationColumnControllerBlockEntity.IDX_RESEARCH_BLOCKED) != 0; }
    public ColumnMode columnMode()     { return ColumnMode.byOrdinal(data.get(DistillationColumnControllerBlockEntity.IDX_COLUMN_MODE)); }
    /** True while any of the four tanks holds fluid (the mode chips are locked then). */
    public boolean anyTankNonEmpty() {
        return fluidInLevel() > 0 || pitchOutLevel() > 0 || creosoteOutLevel() > 0 || benzeneOutLevel() > 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        final int modeEnd = DistillationColumnControllerBlockEntity.BUTTON_MODE_BASE + ColumnMode.values().length;
        boolean known = id == DistillationColumnControllerBlockEntity.BUTTON_TOGGLE_ON_OFF
                || id == DistillationColumnControllerBlockEntity.BUTTON_DRAIN
                || (id >= DistillationColumnControllerBlockEntity.BUTTON_MODE_BASE && id < modeEnd);
        if (!known) return false;
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof DistillationColumnControllerBlockEntity column)) return false;
            if (id == DistillationColumnControllerBlockEntity.BUTTON_TOGGLE_ON_OFF) {
                column.toggleOnOff();
                return true;
            }
            if (id == DistillationColumnControllerBlockEntity.BUTTON_DRAIN) {
                column.drainAllTanks();
                return true;
            }
            return column.setMode(ColumnMode.byOrdinal(id - DistillationColumnControllerBlockEntity.BUTTON_MODE_BASE));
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
            if (!(be instanceof DistillationColumnControllerBlockEntity)) return false;
            // Within 8 blocks of the block centre, since 8² = 64.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
