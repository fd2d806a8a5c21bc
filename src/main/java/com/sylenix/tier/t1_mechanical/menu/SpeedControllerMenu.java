package com.sylenix.tier.t1_mechanical.menu;

import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.SpeedControllerBlockEntity;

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
 * Thin container-menu for the Speed Controller. The menu has no item slots;
 * it exposes a {@code clickMenuButton(Player, int)} handler that clamps the
 * new RPM into {@code 1..500} and writes it back to the BE.
 *
 * <p>Target RPM is surfaced via the {@link #targetSlot} {@link DataSlot}
 * so the client can read the current value.
 */
public class SpeedControllerMenu extends AbstractContainerMenu {

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final DataSlot targetSlot = DataSlot.standalone();

    public SpeedControllerMenu(int containerId, Inventory playerInv, BlockPos pos) {
        super(Tier1Mechanical.SPEED_CONTROLLER_MENU.get(), containerId);
        this.blockPos = pos;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);
        addDataSlot(targetSlot);
        if (playerInv.player.level().getBlockEntity(pos) instanceof SpeedControllerBlockEntity be) {
            // Seeds the slot with the controller's current target so the first sync shows it. If
            // no controller is at pos, the slot stays 0.
            targetSlot.set(be.targetRpm());
        }
    }

    /** StreamCodec path — server sends only the block position. */
    public SpeedControllerMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv, buf.readBlockPos());
    }

    /** Current target RPM. Reads from the synced data slot on the client. */
    public int targetRpm() { return targetSlot.get(); }

    public BlockPos blockPos() { return blockPos; }

    /**
     * Set target RPM. {@code newTarget} is clamped to {@code 1..500}, then
     * the shaft network is marked dirty around the controller.
     */
    @Override
    public boolean clickMenuButton(Player player, int newTarget) {
        // Out-of-range values are clamped rather than refused. For example, 0 or -5 become 1, 750
        // becomes 500, and 120 stays 120.
        int clamped = Math.max(1, Math.min(500, newTarget));
        return access.evaluate((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof SpeedControllerBlockEntity be) {
                be.setTargetRpm(clamped);
                // The block entity and slot always receive the same clamped value, so the client
                // sees what was actually stored.
                targetSlot.set(clamped);
                // Network bookkeeping happens only on the server. On the client, only the block
                // entity and slot change.
                if (level instanceof ServerLevel sl) {
                    ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
                    mgr.markDirty(pos);
                    // Marks the controller and all six neighbours, so every network touching it is
                    // marked.
                    for (Direction d : Direction.values()) mgr.markDirty(pos.relative(d));
                }
                return true;
            }
            // The block at pos is no longer a speed controller, so nothing is changed.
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
