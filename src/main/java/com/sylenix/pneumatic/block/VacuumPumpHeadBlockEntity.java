/*
 * Holds a capsule pool of up to 16 for a vacuum head that joins a rotational shaft network as a
 * consumer and a pneumatic network as a head reachable only through its front face. The shaft
 * network calls onNetworkTick, which caches the RPM and a derived status code. The pool changes
 * through tryAddCapsuleToPool, consumeFromPool and returnToPool. Pool, max pool, RPM and status
 * are mirrored into a four-slot ContainerData for the menu, while pool and RPM are saved to NBT
 * and sent to clients in the update tag.
 */
package com.sylenix.pneumatic.block;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.pneumatic.Pneumatic;
import com.sylenix.pneumatic.capability.IPneumaticHead;
import com.sylenix.pneumatic.capability.IPneumaticNode;
import com.sylenix.pneumatic.menu.VacuumPumpHeadMenu;
import com.sylenix.pneumatic.network.PneumaticNetworkManager;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class VacuumPumpHeadBlockEntity extends ChalkableBlockEntity
        implements IRotationalNode, IPneumaticNode, IPneumaticHead, MenuProvider {

    /**
     * Upper bound on capsulePool; loading clamps stored values into 0..MAX_POOL.
     */
    public static final int MAX_POOL = 16;
    /** Tube segments reachable ahead of the head. */
    public static final int RANGE_SEGMENTS = 16;
    /**
     * Threshold for both STATUS_ACTIVE and isPoweredHead, and also the RPM reported to the shaft
     * network as preferred.
     */
    public static final int MIN_RPM = 16;
    /** SU drawn from the rotational network. */
    public static final long SU_REQUIRED = 4L;

    private static final String NBT_POOL = "capsule_pool";
    private static final String NBT_RPM  = "current_rpm";

    /**
     * Slot indices into data; DATA_SIZE must stay one past the highest index so every set has a
     * slot.
     */
    private static final int DATA_POOL     = 0;
    private static final int DATA_MAX_POOL = 1;
    private static final int DATA_RPM      = 2;
    private static final int DATA_STATUS   = 3;
    private static final int DATA_SIZE     = 4;

    /** Status sent to the menu. Computed server-side. */
    public static final int STATUS_IDLE_NO_RPM   = 0;
    public static final int STATUS_IDLE_NO_POOL  = 1;
    public static final int STATUS_ACTIVE        = 2;

    private int capsulePool = 0;
    private int currentRpm  = 0;
    /**
     * Synced view for the menu; onNetworkTick compares the DATA_STATUS slot with a fresh status,
     * so that slot also acts as the last published status.
     */
    private final ContainerData data = new SimpleContainerData(DATA_SIZE);

    public VacuumPumpHeadBlockEntity(BlockPos pos, BlockState state) {
        super(Pneumatic.VACUUM_PUMP_HEAD_BE.get(), pos, state);
        // The max pool never changes, so its slot is filled once here.
        data.set(DATA_MAX_POOL, MAX_POOL);
    }

    // === Capsule pool ===

    public int capsulePool() { return capsulePool; }
    public int maxPool() { return MAX_POOL; }
    public int rangeSegments() { return RANGE_SEGMENTS; }
    public int currentRpm() { return currentRpm; }

    /** Try to insert one capsule into the pool. Returns false at capacity. */
    public boolean tryAddCapsuleToPool() {
        // At 16 the call is refused and nothing is marked changed.
        if (capsulePool >= MAX_POOL) return false;
        capsulePool++;
        data.set(DATA_POOL, capsulePool);
        setChanged();
        // Only the server pushes a block update, which makes clients read getUpdateTag and see the
        // new count.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        return true;
    }

    /**
     * The decrement stops at zero, so calling this on an empty pool does nothing.
     */
    @Override public void consumeFromPool() {
        if (capsulePool > 0) {
            capsulePool--;
            data.set(DATA_POOL, capsulePool);
            setChanged();
        }
    }

    /**
     * The increment is capped at MAX_POOL, so a return into a full pool is dropped without a
     * signal.
     */
    @Override public void returnToPool() {
        if (capsulePool < MAX_POOL) {
            capsulePool++;
            data.set(DATA_POOL, capsulePool);
            setChanged();
        }
    }

    /**
     * Both rotational axes come from this horizontal facing, so the shaft runs along the
     * front-to-back axis.
     */
    public Direction facing() {
        return getBlockState().getValue(HorizontalDirectionalBlock.FACING);
    }

    // === IRotationalNode ===

    @Override public RotationalRole getRole() { return RotationalRole.CONSUMER; }
    @Override public long getSUProvided() { return 0L; }
    @Override public long getSURequired() { return SU_REQUIRED; }
    @Override public int getPreferredRPM() { return MIN_RPM; }
    @Override public Direction.Axis getInputAxis() { return facing().getAxis(); }
    @Override public Direction.Axis getOutputAxis() { return facing().getAxis(); }

    @Override
    public void onNetworkTick(NetworkState state) {
        if (level == null || level.isClientSide()) return;
        // A frozen network counts as 0 RPM, so the head reports STATUS_IDLE_NO_RPM while frozen.
        int rpm = state.frozen() ? 0 : state.rpm();
        int newStatus = computeStatus(rpm);
        // Only a change in RPM or status marks the entity changed and sends a block update, so a
        // steady network sends no packets each tick.
        if (rpm != currentRpm || data.get(DATA_STATUS) != newStatus) {
            currentRpm = rpm;
            data.set(DATA_RPM, rpm);
            data.set(DATA_STATUS, newStatus);
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Order matters because low RPM wins over an empty pool. Example: rpm 20 with pool 0 gives
     * STATUS_IDLE_NO_POOL, while rpm 12 gives STATUS_IDLE_NO_RPM whatever the pool.
     */
    private int computeStatus(int rpm) {
        if (rpm < MIN_RPM) return STATUS_IDLE_NO_RPM;
        if (capsulePool <= 0) return STATUS_IDLE_NO_POOL;
        return STATUS_ACTIVE;
    }

    // === IPneumaticNode ===

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        // Connects only through the front face.
        return Set.of(state.getValue(HorizontalDirectionalBlock.FACING));
    }

    @Override
    public int rangeSegments(BlockState state) { return RANGE_SEGMENTS; }

    @Override
    public boolean isPoweredHead(BlockState state, BlockEntity be) {
        // Same conditions as STATUS_ACTIVE, read from the cached currentRpm and the live pool
        // rather than the status slot; both parameters are ignored.
        return currentRpm >= MIN_RPM && capsulePool > 0;
    }

    @Override
    public IPneumaticNode.Role role(BlockState state) { return IPneumaticNode.Role.HEAD; }

    // === Lifecycle ===

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs on the server only; the same position is flagged with both managers on load and on
        // removal, so each network is told when the head appears and when it goes away.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
            PneumaticNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
            PneumaticNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    // === NBT ===

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // The stored pool is clamped: 20 loads as 16, -3 loads as 0, and a missing key loads as 0.
        capsulePool = Math.max(0, Math.min(MAX_POOL, in.getIntOr(NBT_POOL, 0)));
        currentRpm = Math.max(0, in.getIntOr(NBT_RPM, 0));
        data.set(DATA_POOL, capsulePool);
        data.set(DATA_RPM, currentRpm);
        // Status is rebuilt from the loaded values rather than stored, so it always matches pool
        // and RPM.
        data.set(DATA_STATUS, computeStatus(currentRpm));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt(NBT_POOL, capsulePool);
        // A zero RPM is left out; loading a missing key gives 0, so the round trip is unchanged.
        if (currentRpm > 0) out.putInt(NBT_RPM, currentRpm);
    }

    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
    /**
     * The update tag carries the same custom fields as the save, so clients receive pool and RPM
     * through loadAdditional.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    // === MenuProvider ===

    @Override
    public AbstractContainerMenu createMenu(int containerId,
                                            Inventory playerInv,
                                            Player player) {
        // The menu receives only the position, not this entity or its data.
        return new VacuumPumpHeadMenu(containerId, playerInv, worldPosition);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.vacuum_pump_head");
    }

    /**
     * Returns the same ContainerData instance this entity writes, so readers see live values.
     */
    public ContainerData containerData() { return data; }
}
