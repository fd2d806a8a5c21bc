package com.sylenix.tier.t1_mechanical.menu;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.BrakeBlockEntity;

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
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Thin container-menu for the Brake. The menu has no item slots; the
 * drain value is bridged with the server via a {@link DataSlot} that the
 * client reads through {@link #drainSU()}.
 */
public class BrakeMenu extends AbstractContainerMenu {

    /** Highest accepted drain value. */
    public static final int MAX_DRAIN = 32;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final DataSlot drainSlot = DataSlot.standalone();

    public BrakeMenu(int containerId, Inventory playerInv, BlockPos pos) {
        super(Tier1Mechanical.BRAKE_MENU.get(), containerId);
        this.blockPos = pos;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);
        addDataSlot(drainSlot);
        if (playerInv.player.level().getBlockEntity(pos) instanceof BrakeBlockEntity be) {
            // Seeds the slot with the brake's current drain, narrowed to the int the slot holds,
            // so the first sync shows it. If no brake is at pos, the slot stays 0.
            drainSlot.set((int) be.drainSU());
        }
    }

    /** StreamCodec path — server sends only the block position. */
    public BrakeMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv, buf.readBlockPos());
    }

    /** Current drain in SU. Reads from the synced data slot on the client. */
    public int drainSU() { return drainSlot.get(); }

    public BlockPos blockPos() { return blockPos; }

    /**
     * Set the brake's drain. Values outside {@code 0..}{@link #MAX_DRAIN} are
     * rejected. Writes the value to both the BE and the synced data slot, then
     * marks the shaft network dirty around the brake.
     */
    @Override
    public boolean clickMenuButton(Player player, int newDrainSU) {
        // The button id is the drain value itself, so only ids 0..32 are accepted. Anything else
        // is refused before the world is touched.
        if (newDrainSU < 0 || newDrainSU > MAX_DRAIN) return false;
        return access.evaluate((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof BrakeBlockEntity be) {
                be.setDrainSU(newDrainSU);
                // Keeps the slot in step with the block entity so the open screen shows the new
                // value on the next sync.
                drainSlot.set(newDrainSU);
                // Network bookkeeping happens only on the server. On the client, the block entity
                // and slot change but no network is marked.
                if (level instanceof ServerLevel sl) {
                    ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
                    mgr.markDirty(pos);
                    // All six neighbours are marked as well, so whatever network touches any face
                    // of the brake is marked too.
                    for (Direction d : Direction.values()) {
                        mgr.markDirty(pos.relative(d));
                    }
                }
                return true;
            }
            // The block at pos is no longer a brake, so nothing is changed.
            return false;
        }, false);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) {
        // Squared distance 64 means within 8 blocks of the block's centre.
        return access.evaluate((level, pos) ->
                player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0,
                true);
    }
}
