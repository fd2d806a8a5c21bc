/*
 * Opens a slotless container view onto a vacuum pump head block entity. Its four synced integers
 * are pool, max pool, RPM and status, and the pump head screen reads them through the accessors
 * each frame. The buffer constructor reads a block position and delegates to the position
 * constructor. That constructor picks the block entity's data or a zeroed fallback, and registers
 * it for syncing.
 */
package com.sylenix.pneumatic.menu;

import com.sylenix.pneumatic.Pneumatic;
import com.sylenix.pneumatic.block.VacuumPumpHeadBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public class VacuumPumpHeadMenu extends AbstractContainerMenu {

    /**
     * These are indices into the ContainerData, and DATA_SIZE is their count, sizing the fallback
     * array.
     */
    public static final int DATA_POOL     = 0;
    public static final int DATA_MAX_POOL = 1;
    public static final int DATA_RPM      = 2;
    public static final int DATA_STATUS   = 3;
    public static final int DATA_SIZE     = 4;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;

    public VacuumPumpHeadMenu(int containerId, Inventory playerInv, BlockPos pos) {
        super(Pneumatic.VACUUM_PUMP_HEAD_MENU.get(), containerId);
        this.blockPos = pos;
        this.access   = ContainerLevelAccess.create(playerInv.player.level(), pos);
        this.data     = resolveData(playerInv, pos);
        // Registering the data lets the container sync these four integers. With the fallback, all
        // of them read 0 unless values arrive.
        addDataSlots(this.data);
    }

    public VacuumPumpHeadMenu(int containerId, Inventory playerInv,
                              RegistryFriendlyByteBuf buf) {
        // The opening buffer must start with the block position.
        this(containerId, playerInv, buf.readBlockPos());
    }

    private static ContainerData resolveData(Inventory playerInv, BlockPos pos) {
        if (playerInv.player.level().getBlockEntity(pos)
                instanceof VacuumPumpHeadBlockEntity be) {
            return be.containerData();
        }
        // A zeroed fallback makes maxPool read 0. The screen clamps that to 1 before dividing.
        return new SimpleContainerData(DATA_SIZE);
    }

    public int capsulePool() { return data.get(DATA_POOL); }
    public int maxPool()     { return data.get(DATA_MAX_POOL); }
    public int rpm()         { return data.get(DATA_RPM); }
    public int statusCode()  { return data.get(DATA_STATUS); }
    public BlockPos blockPos() { return blockPos; }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the player's squared distance to the block centre reaches 64, which
        // is 8 blocks.
        return access.evaluate(
                (level, pos) -> player.distanceToSqr(
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0,
                true);
    }
}
