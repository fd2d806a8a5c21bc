/*
 * Slot-less menu that exposes the debug generator's nine telemetry values. Both constructors
 * resolve the ContainerData at the block position and register it as data slots, so the server's
 * values are copied into the client's menu. rpmFor, capacityFor and loadFor index that buffer by
 * axis ordinal.
 */
package com.sylenix.energy.rotational.debug;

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
 * Menu for the debug generator. No item slots — pure data UI; the screen reads
 * three-axis (RPM / capacity / load) values via the {@link ContainerData} mirror of
 * the block entity's data buffer.
 */
public class DebugSuGeneratorMenu extends AbstractContainerMenu {

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;

    public DebugSuGeneratorMenu(int containerId, Inventory playerInventory, BlockPos blockPos) {
        super(RotationalDebug.DEBUG_SU_GENERATOR_MENU.get(), containerId);
        this.blockPos = blockPos;
        this.access = ContainerLevelAccess.create(playerInventory.player.level(), blockPos);

        // When no generator is at the position, a zero-filled buffer of the same size is used, so
        // nine data slots are registered either way.
        ContainerData d = resolveData(playerInventory, blockPos);
        this.data = d;
        addDataSlots(d);
    }

    /** Network path — the {@link BlockPos} is read from the extra data. */
    public DebugSuGeneratorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The extra data must begin with the block position.
        this(containerId, playerInventory, buf.readBlockPos());
    }

    private static ContainerData resolveData(Inventory playerInventory, BlockPos blockPos) {
        if (playerInventory.player.level().getBlockEntity(blockPos) instanceof DebugSuGeneratorBlockEntity be) {
            return be.containerData();
        }
        return new SimpleContainerData(DebugSuGeneratorBlockEntity.DATA_SIZE);
    }

    public BlockPos blockPos() { return blockPos; }

    /**
     * axisOrdinal is expected in 0..2; Y (1), for example, reads RPM slot 1, capacity slot 4 and
     * load slot 7.
     */
    public int rpmFor(int axisOrdinal)  { return data.get(DebugSuGeneratorBlockEntity.DATA_RPM_X + axisOrdinal); }
    public int capacityFor(int axisOrdinal) { return data.get(DebugSuGeneratorBlockEntity.DATA_CAP_X + axisOrdinal); }
    public int loadFor(int axisOrdinal)     { return data.get(DebugSuGeneratorBlockEntity.DATA_LOAD_X + axisOrdinal); }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared, so the menu stays valid while the player is within 8 blocks of the
        // block centre; true is returned when the access has no level.
        return access.evaluate((level, pos) ->
                player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0,
                true);
    }
}
