/*
 * Container menu with no item slots that mirrors a gearbox's MODE blockstate into one synced int,
 * 1 for TORQUEUP and 0 for anything else, and advances the mode on request. Both constructors seed
 * the slot from the block state at the position, and mode() decodes the int for the screen.
 * clickMenuButton with id 0 writes the next mode to the blockstate, updates the slot, and on the
 * server marks the gearbox and its six neighbours dirty in the ShaftNetworkManager.
 */
package com.sylenix.tier.t1_mechanical.menu;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.GearboxBlock;
import com.sylenix.tier.t1_mechanical.block.GearboxMode;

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
 * Thin container-menu for the {@link GearboxBlock}. The server-side mode lives
 * on the blockstate; this menu bridges it to the client via a {@link DataSlot}
 * and exposes a single {@link #clickMenuButton(Player, int)} handler that
 * switches the blockstate to the next mode.
 */
public class GearboxMenu extends AbstractContainerMenu {

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final DataSlot modeSlot = DataSlot.standalone();

    public GearboxMenu(int containerId, Inventory playerInv, BlockPos pos) {
        super(Tier1Mechanical.GEARBOX_MENU.get(), containerId);
        this.blockPos = pos;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);
        addDataSlot(modeSlot);
        BlockState state = playerInv.player.level().getBlockState(pos);
        if (state.hasProperty(GearboxBlock.MODE)) {
            // Example: a TORQUEUP gearbox stores 1 and mode() returns TORQUEUP; any other mode
            // stores 0 and reads back as SPEEDUP.
            modeSlot.set(state.getValue(GearboxBlock.MODE) == GearboxMode.TORQUEUP ? 1 : 0);
        }
    }

    /** Client constructor — server sends only the block position. */
    public GearboxMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv, buf.readBlockPos());
    }

    public GearboxMode mode() {
        return modeSlot.get() == 1 ? GearboxMode.TORQUEUP : GearboxMode.SPEEDUP;
    }

    public BlockPos blockPos() { return blockPos; }

    /** Mode-cycle handler. Button id 0 switches to the next {@link GearboxMode}. */
    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Any id other than 0 is refused before the world is touched.
        if (buttonId != 0) return false;
        return access.evaluate((level, pos) -> {
            BlockState state = level.getBlockState(pos);
            if (!state.hasProperty(GearboxBlock.MODE)) return false;
            // The following mode comes from GearboxMode.next(), so the cycle order is defined
            // there.
            GearboxMode next = state.getValue(GearboxBlock.MODE).next();
            // UPDATE_ALL both notifies neighbouring blocks and sends the new state to clients.
            level.setBlock(pos, state.setValue(GearboxBlock.MODE, next), Block.UPDATE_ALL);
            modeSlot.set(next == GearboxMode.TORQUEUP ? 1 : 0);
            if (level instanceof ServerLevel sl) {
                ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
                mgr.markDirty(pos);
                // Seven positions are marked: the gearbox itself plus one per Direction.
                for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
            }
            return true;
        }, false);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) {
        // Same reach test as the other menus: the squared distance to the block centre must stay
        // under 64, which means within 8 blocks.
        return access.evaluate((level, pos) ->
                player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0,
                true);
    }
}
