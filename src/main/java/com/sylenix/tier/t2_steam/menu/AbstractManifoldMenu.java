/*
 * Base container menu for multiblock manifolds that has no item slots and only mirrors manifold
 * state through integer data slots. On the server it is built around a manifold block entity and
 * registers that entity's ContainerData, so the values sync to the client. On the client it reads
 * the block position from the open buffer and registers a blank data array of the same size, which
 * the sync fills in. A button click carries a role ordinal that is turned back into the subclass's
 * enum and written to the block entity at the stored position.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity;
import com.sylenix.multiblock.manifold.ManifoldRole;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Generic menu for multiblock manifolds. State is synced through 10 integer
 * data slots; button ids select the manifold's role by enum ordinal.
 */
public abstract class AbstractManifoldMenu<R extends Enum<R> & ManifoldRole> extends AbstractContainerMenu {

    protected final ContainerLevelAccess access;
    protected final BlockPos blockPos;
    protected final ContainerData data;

    /** Server constructor — uses the given block entity's container data. */
    protected AbstractManifoldMenu(MenuType<?> type, int containerId, Inventory playerInv,
                                   AbstractMultiblockManifoldBlockEntity<R> be, ContainerData data) {
        super(type, containerId);
        this.blockPos = be.getBlockPos();
        this.access = ContainerLevelAccess.create(playerInv.player.level(), blockPos);
        this.data = data;
        // Registering the data slots is what makes them sync, so both constructors must register
        // the same number of slots in the same order for the indices to line up.
        addDataSlots(data);
    }

    /** Client constructor — reads position from the buffer. */
    protected AbstractManifoldMenu(MenuType<?> type, int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        super(type, containerId);
        // The position must be the first value the server wrote into the open buffer, because it
        // is read before anything else.
        this.blockPos = buf.readBlockPos();
        this.access = ContainerLevelAccess.create(playerInv.player.level(), blockPos);
        // Sized by CONTAINER_DATA_SIZE to match the server's data slot for slot; every getter
        // returns 0 until the first sync arrives.
        this.data = new SimpleContainerData(AbstractMultiblockManifoldBlockEntity.CONTAINER_DATA_SIZE);
        addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }

    public int roleOrdinal()       { return data.get(AbstractMultiblockManifoldBlockEntity.IDX_ROLE_ORDINAL); }
    public int throughputMbps()    { return data.get(AbstractMultiblockManifoldBlockEntity.IDX_THROUGHPUT_MBPS); }
    public int pressureTenths()    { return data.get(AbstractMultiblockManifoldBlockEntity.IDX_PRESSURE_TENTHS); }
    public int temperatureK()      { return data.get(AbstractMultiblockManifoldBlockEntity.IDX_TEMPERATURE_K); }
    public int statusOrdinal()     { return data.get(AbstractMultiblockManifoldBlockEntity.IDX_STATUS_ORDINAL); }
    public int requiredLiftM()     { return data.get(AbstractMultiblockManifoldBlockEntity.IDX_REQUIRED_LIFT_M); }
    public int maxLiftM()          { return data.get(AbstractMultiblockManifoldBlockEntity.IDX_MAX_LIFT_M); }
    public int storedMb()          { return data.get(AbstractMultiblockManifoldBlockEntity.IDX_STORED_MB); }
    public int capacityMb()        { return data.get(AbstractMultiblockManifoldBlockEntity.IDX_CAPACITY_MB); }
    public boolean linked()        { return data.get(AbstractMultiblockManifoldBlockEntity.IDX_LINKED) != 0; }

    /** Subclasses supply the enum role class for decoding buttons back to enum. */
    protected abstract Class<R> roleClass();

    /** All valid roles for this manifold family. */
    public R[] validRoles() { return roleClass().getEnumConstants(); }

    /** Current role as an enum, with the synced ordinal clamped to the valid range. */
    public R currentRole() {
        R[] roles = validRoles();
        int ord = roleOrdinal();
        // Clamp example: with three roles, ordinal 5 picks index 2 and −1 picks index 0. This
        // relies on the enum having at least one constant.
        return roles[Math.max(0, Math.min(ord, roles.length - 1))];
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        R[] roles = validRoles();
        // Button ids are role ordinals, so an out-of-range id is refused before the world is
        // touched.
        if (id < 0 || id >= roles.length) return false;
        R newRole = roles[id];
        return access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof AbstractMultiblockManifoldBlockEntity<?> manifoldBe) {
                // The instanceof test only checks the raw class, so this cast assumes that the
                // manifold at this position uses role type R.
                @SuppressWarnings("unchecked")
                var typed = (AbstractMultiblockManifoldBlockEntity<R>) manifoldBe;
                typed.setRole(newRole);
                return true;
            }
            return false;
        }, false);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no item slots, shift-click never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is a squared distance, so the player must stay within 8 blocks of the block's
        // centre.
        return access.evaluate(
                (level, pos) -> player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0,
                false);
    }
}
