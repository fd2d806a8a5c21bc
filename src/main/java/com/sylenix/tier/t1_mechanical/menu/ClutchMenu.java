/*
 * Container menu with no item slots that mirrors a clutch's ENGAGED blockstate into one synced
 * int, 1 for engaged and 0 for not, and toggles it on request. Both constructors seed the slot
 * from the block state at the position. clickMenuButton with id 0 flips the blockstate, updates
 * the slot, and on the server marks the clutch and its six neighbours dirty in the
 * ShaftNetworkManager.
 */
package com.sylenix.tier.t1_mechanical.menu;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.ClutchBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Thin container-menu for the {@link ClutchBlock}. One synced boolean
 * counterpart of the {@link ClutchBlock#ENGAGED} blockstate — same pattern as
 * {@link GearboxMenu} / {@link BrakeMenu}. The menu has no item slots.
 * The click handler flips the blockstate and marks the shaft network dirty
 * around the clutch.
 */
public class ClutchMenu extends AbstractContainerMenu {

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final DataSlot engagedSlot = DataSlot.standalone();

    public ClutchMenu(int containerId, Inventory playerInv, BlockPos pos) {
        super(Tier1Mechanical.CLUTCH_MENU.get(), containerId);
        this.blockPos = pos;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);
        addDataSlot(engagedSlot);
        BlockState state = playerInv.player.level().getBlockState(pos);
        // If the block at the position lacks ENGAGED, the slot keeps its initial 0, which
        // engaged() reads as disengaged.
        if (state.hasProperty(ClutchBlock.ENGAGED)) {
            engagedSlot.set(state.getValue(ClutchBlock.ENGAGED) ? 1 : 0);
        }
    }

    /** Client constructor — server sends only the block position. */
    public ClutchMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv, buf.readBlockPos());
    }

    public boolean engaged() { return engagedSlot.get() != 0; }

    public BlockPos blockPos() { return blockPos; }

    /** Engage / disengage handler. Button id 0 toggles {@link ClutchBlock#ENGAGED}. */
    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Any id other than 0 is refused before the world is touched.
        if (buttonId != 0) return false;
        return access.evaluate((level, pos) -> {
            BlockState state = level.getBlockState(pos);
            // Returns false when the block has been replaced by one without the property, so
            // nothing is written.
            if (!state.hasProperty(ClutchBlock.ENGAGED)) return false;
            boolean nowEngaged = !state.getValue(ClutchBlock.ENGAGED);
            // UPDATE_CLIENTS sends the new state to clients without notifying neighbouring blocks.
            level.setBlock(pos, state.setValue(ClutchBlock.ENGAGED, nowEngaged), Block.UPDATE_CLIENTS);
            engagedSlot.set(nowEngaged ? 1 : 0);
            if (level instanceof ServerLevel sl) {
                ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
                mgr.markDirty(pos);
                // Seven positions in all: the clutch itself plus one per Direction, so the shafts
                // on each side of the clutch are marked as well.
                for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
            }
            return true;
        }, false);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) ->
                player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0,
                true);
    }
}
