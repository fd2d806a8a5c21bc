/*
 * Container menu with no item slots that carries two synced ints for an Archimedes Screw at a
 * block position: index 0 is read by tankAmount and index 1 by currentRpm. The server passes the
 * live ContainerData, while the client constructor reads the position from the buffer and starts
 * from a zeroed two-entry SimpleContainerData that addDataSlots keeps filled from the server.
 */
package com.sylenix.tier.t1_mechanical.menu;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;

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
 * Thin container-menu for the Archimedes Screw. Two int slots:
 * <ul>
 *   <li>Slot 0: fluid amount in the water tank</li>
 *   <li>Slot 1: output shaft RPM</li>
 * </ul>
 */
public class ArchimedesScrewMenu extends AbstractContainerMenu {

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;

    public ArchimedesScrewMenu(int containerId, Inventory playerInv, BlockPos pos, ContainerData data) {
        super(Tier1Mechanical.ARCHIMEDES_SCREW_MENU.get(), containerId);
        this.blockPos = pos;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);
        this.data = data;
        addDataSlots(data);
    }

    /** StreamCodec path — server sends just the block position. */
    public ArchimedesScrewMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv, buf.readBlockPos(), new SimpleContainerData(2));
    }

    public BlockPos blockPos() { return blockPos; }

    public int tankAmount() {
        return data.get(0);
    }

    public int currentRpm() { return data.get(1); }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open while the player is within 8 blocks of the block centre, since 64 is
        // 8 squared: a player 7 blocks away gives 49 and passes, one 9 blocks away gives 81 and
        // fails.
        return access.evaluate((level, pos) ->
                player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0,
                true);
    }
}
