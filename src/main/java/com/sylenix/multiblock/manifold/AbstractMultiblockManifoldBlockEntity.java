package com.sylenix.multiblock.manifold;

import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNetworkState;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.fluid.network.NetworkStatus;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jetbrains.annotations.Nullable;

/**
 * Shared manifold BE logic. Stores a typed {@link ManifoldRole}, owns the
 * {@link ManifoldThroughputTracker}, and exposes per-role resource handlers
 * via the abstract {@link #handlerForRole()} hook.
 *
 * <p>{@link #role()} maps the manifold role down to a binary
 * {@link FluidNodeRole}: {@link ManifoldRole#isInput()} → CONSUMER,
 * else PRODUCER.</p>
 */
public abstract class AbstractMultiblockManifoldBlockEntity<R extends Enum<R> & ManifoldRole>
        extends BlockEntity implements IFluidNode, MenuProvider {

    /** Indices into {@link #containerData()}. */
    public static final int IDX_ROLE_ORDINAL      = 0;
    public static final int IDX_THROUGHPUT_MBPS   = 1;
    public static final int IDX_PRESSURE_TENTHS   = 2;
    public static final int IDX_TEMPERATURE_K     = 3;
    public static final int IDX_STATUS_ORDINAL    = 4;
    public static final int IDX_REQUIRED_LIFT_M   = 5;
    public static final int IDX_MAX_LIFT_M        = 6;
    public static final int IDX_STORED_MB         = 7;
    public static final int IDX_CAPACITY_MB       = 8;
    public static final int IDX_LINKED            = 9;
    /**
     * Must equal the number of IDX_* slots above; containerData is sized from it.
     */
    public static final int CONTAINER_DATA_SIZE   = 10;

    protected R role;
    protected final ManifoldThroughputTracker throughput = new ManifoldThroughputTracker();

    /** Position of the formed multiblock's controller this manifold is linked to,
     *  or {@code null} if standalone. */
    @Nullable protected BlockPos cachedControllerPos = null;
    /**
     * Kept in step with cachedControllerPos: onFormed sets both, and onDisassembled clears both.
     */
    protected boolean linked = false;

    /** mB moved during the current tick. {@link #recordThroughput(int)} adds to
     *  it; the server tick drains it into {@link #throughput}. */
    protected int tickThroughputMb = 0;

    /** Status values published each server tick for the menu. */
    protected final SimpleContainerData containerData = new SimpleContainerData(CONTAINER_DATA_SIZE);

    protected AbstractMultiblockManifoldBlockEntity(
            BlockEntityType<?> teType, BlockPos pos, BlockState state, R defaultRole) {
        super((BlockEntityType<? extends BlockEntity>) teType, pos, state);
        this.role = defaultRole;
    }

    public R manifoldRole() {
        return role;
    }

    public ManifoldThroughputTracker throughput() { return throughput; }

    /** Status data laid out by the {@code IDX_*} constants, refreshed by
     *  {@link #serverTick}. */
    public ContainerData containerData() {
        return containerData;
    }

    /** Adds moved mB to the per-tick counter; non-positive amounts are ignored. */
    public void recordThroughput(int mb) {
        if (mb > 0) tickThroughputMb += mb;
    }

    /** Switches the role, marks the BE dirty, invalidates capabilities, marks
     *  the network dirty, refreshes neighbours and syncs to the client. */
    public void setRole(R newRole) {
        // Same role: no dirty marking, network refresh or client sync.
        if (newRole == this.role) return;
        this.role = newRole;
        this.setChanged();
        if (level != null && !level.isClientSide()) {
            // handlerForRole depends on the role, so cached capabilities must be dropped for
            // neighbours to re-query.
            level.invalidateCapabilities(getBlockPos());
            if (level instanceof ServerLevel sl) {
                FluidNetworkManager.get(sl).markDirty(getBlockPos());
                refreshAdjacentBlockShapes(sl);
            }
            syncToClient();
        }
    }

    public boolean isLinkedToFormedMultiblock() { return linked; }
    @Nullable public BlockPos cachedControllerPos() { return cachedControllerPos; }

    /** Binds this manifold to a formed multiblock controller. */
    public void onFormed(BlockPos controllerPos) {
        // Stores an immutable copy, so a mutable position passed in can't change the link later.
        this.cachedControllerPos = controllerPos.immutable();
        this.linked = true;
        this.setChanged();
        if (level != null && !level.isClientSide()) {
            level.invalidateCapabilities(getBlockPos());
            if (level instanceof ServerLevel sl) {
                FluidNetworkManager.get(sl).markDirty(getBlockPos());
                refreshAdjacentBlockShapes(sl);
            }
            syncToClient();
        }
    }

    /** Clears the link to the multiblock controller. */
    public void onDisassembled() {
        this.cachedControllerPos = null;
        this.linked = false;
        this.setChanged();
        if (level != null && !level.isClientSide()) {
            level.invalidateCapabilities(getBlockPos());
            if (level instanceof ServerLevel sl) {
                FluidNetworkManager.get(sl).markDirty(getBlockPos());
                refreshAdjacentBlockShapes(sl);
            }
            syncToClient();
        }
    }

    /** Schedules a 1-tick update on each of the six neighbours. */
    private void refreshAdjacentBlockShapes(ServerLevel sl) {
        BlockPos myPos = getBlockPos();
        for (Direction d : Direction.values()) {
            BlockPos n = myPos.relative(d);
            // Each neighbour gets a tick one game tick later, whatever its block is.
            sl.scheduleTick(n, sl.getBlockState(n).getBlock(), 1);
        }
    }

    /** Returns the resource handler appropriate for the current role. */
    @Nullable public abstract ResourceHandler<FluidResource> handlerForRole();

    /** Subclasses supply the legal roles for that manifold kind. */
    public abstract R[] validRoles();

    protected abstract Class<R> roleClass();

    // ---- MenuProvider ----

    @Override
    public Component getDisplayName() {
        return Component.translatable(
                getBlockState().getBlock().getDescriptionId());
    }

    // ---- IFluidNode ----

    @Override
    public FluidNodeRole role() {
        // Every role that is not an input maps to PRODUCER.
        return role.isInput() ? FluidNodeRole.CONSUMER : FluidNodeRole.PRODUCER;
    }

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        // Connects only through the FACING face.
        Direction face = state.getValue(
                HorizontalDirectionalBlock.FACING);
        // Connects only through FACING, so a wrench rotation moves the connection face.
        return EnumSet.of(face);
    }

    // ---- Sync ----

    protected void syncToClient() {
        if (level != null && !level.isClientSide()) {
            // Flag 2 sends the block update to clients without notifying neighbours.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same fields as the save: role, linked and controller_pos.
        return saveCustomOnly(registries);
    }

    // ---- NBT round-trip ----

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key keeps the current role.
        String roleName = in.getStringOr("role", role.name());
        try {
            this.role = Enum.valueOf(roleClass(), roleName);
        } catch (IllegalArgumentException e) {
            // Unknown role name — keep the current role.
        }
        this.linked = in.getBooleanOr("linked", false);
        // Long.MIN_VALUE stands for "no key"; saveAdditional omits the key when the position is
        // null.
        long packed = in.getLongOr("controller_pos", Long.MIN_VALUE);
        this.cachedControllerPos = packed == Long.MIN_VALUE ? null : BlockPos.of(packed);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Stored by enum constant name, so renaming a constant makes old saves keep the default
        // role.
        out.putString("role", role.name());
        out.putBoolean("linked", linked);
        if (cachedControllerPos != null) {
            out.putLong("controller_pos", cachedControllerPos.asLong());
        }
    }

    // ---- Server tick ----

    public static <R extends Enum<R> & ManifoldRole> void serverTick(
            Level level, BlockPos pos, BlockState state,
            AbstractMultiblockManifoldBlockEntity<R> be) {
        if (level.isClientSide()) return;
        // Roll this tick's mB counter into the tracker, then publish the live
        // fields to the container data.
        be.throughput.record(be.tickThroughputMb);
        be.tickThroughputMb = 0;
        be.containerData.set(IDX_ROLE_ORDINAL, be.role.ordinal());
        be.containerData.set(IDX_THROUGHPUT_MBPS, be.throughput.mbPerSecond());
        be.containerData.set(IDX_LINKED, be.linked ? 1 : 0);
        // Mirror the state of the network at this position; EMPTY when there is none.
        if (level instanceof ServerLevel sl) {
            FluidNetwork network =
                    FluidNetworkManager.get(sl).networkAt(pos);
            FluidNetworkState s =
                    network == null ? FluidNetworkState.EMPTY
                                    : network.state();
            be.containerData.set(IDX_PRESSURE_TENTHS, s.pressure());
            be.containerData.set(IDX_TEMPERATURE_K,   s.temperatureK());
            be.containerData.set(IDX_STATUS_ORDINAL,
                    s.status() == null
                            ? NetworkStatus.EMPTY.ordinal()
                            : s.status().ordinal());
            int maxLift = s.maxLiftM();
            // Unlimited lift is shown as 9999.
            if (maxLift == Integer.MAX_VALUE) maxLift = 9999;
            be.containerData.set(IDX_REQUIRED_LIFT_M, s.requiredLiftM());
            be.containerData.set(IDX_MAX_LIFT_M, maxLift);
            be.containerData.set(IDX_STORED_MB, s.storedMB());
            be.containerData.set(IDX_CAPACITY_MB, s.capacityMB());
        }
    }
}
