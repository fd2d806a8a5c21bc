/*
 * Opens a slotless container view onto a packager block entity. Both constructors reach the
 * position-based one. It exposes three synced integers (RPM, status, buffer count) through
 * accessors that the screen reads every frame. The view stays open while the player is within 8
 * blocks of the block centre.
 */
package com.sylenix.pneumatic.menu;

import com.sylenix.pneumatic.Pneumatic;
import com.sylenix.pneumatic.block.PneumaticPackagerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

/**
 * Menu for the Pneumatic Packager. Reads the block entity's fields
 * through {@link ContainerData}.
 */
public class PneumaticPackagerMenu extends AbstractContainerMenu {

    /**
     * These are indices into the ContainerData, and DATA_SIZE is their count. The fallback array
     * uses that count, so it must grow whenever an index is added.
     */
    public static final int DATA_RPM          = 0;
    public static final int DATA_STATUS       = 1;
    public static final int DATA_BUFFER_COUNT = 2;
    public static final int DATA_SIZE         = 3;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;

    public PneumaticPackagerMenu(int containerId, Inventory playerInv, BlockPos pos) {
        super(Pneumatic.PNEUMATIC_PACKAGER_MENU.get(), containerId);
        this.blockPos = pos;
        // The access is bound to the player's level and this position. stillValid evaluates
        // against it.
        this.access   = ContainerLevelAccess.create(playerInv.player.level(), pos);
        this.data     = resolveData(playerInv, pos);
        // Registering the data lets the container sync these integers. When no packager is
        // present, the fallback array stays at zeros unless values arrive.
        addDataSlots(this.data);
    }

    public PneumaticPackagerMenu(int containerId, Inventory playerInv,
                                 RegistryFriendlyByteBuf buf) {
        // The buffer must begin with the block position, because this is the only thing read from
        // it.
        this(containerId, playerInv, buf.readBlockPos());
    }

    private static ContainerData resolveData(Inventory playerInv, BlockPos pos) {
        // The block entity's own ContainerData is used directly, so the accessors reflect its live
        // values.
        if (playerInv.player.level().getBlockEntity(pos) instanceof PneumaticPackagerBlockEntity be) {
            return be.containerData();
        }
        // Fallback when no packager is found at the position.
        return new SimpleContainerData(DATA_SIZE);
    }

    public int rpm()         { return data.get(DATA_RPM); }
    public int statusCode()  { return data.get(DATA_STATUS); }
    public int bufferCount() { return data.get(DATA_BUFFER_COUNT); }
    public BlockPos blockPos() { return blockPos; }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // The menu has no slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is 8 squared, so the player must stay within 8 blocks of the block centre. The true
        // fallback is used only if the access has no level.
        return access.evaluate(
                (level, pos) -> player.distanceToSqr(
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0,
                true);
    }
}
