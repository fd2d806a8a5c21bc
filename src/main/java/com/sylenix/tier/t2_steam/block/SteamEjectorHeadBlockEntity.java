package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNetworkState;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.pneumatic.capability.IPneumaticHead;
import com.sylenix.pneumatic.capability.IPneumaticNode;
import com.sylenix.pneumatic.network.PneumaticNetworkManager;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.SteamEjectorHeadMenu;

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
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * BE for {@link SteamEjectorHeadBlock}. Implements {@link IPneumaticHead} so the
 * pneumatic network can query and use this head.
 *
 * <p>Capsule pool: stores up to {@link #MAX_POOL} capsules
 * (see {@link #tryAddCapsuleToPool()}).
 *
 * <p>Power: this head is a consumer fluid node. It is powered when the input
 * pressure ≥ {@link #MIN_PRESSURE_MILLIBAR}, the temperature ≥
 * {@link #MIN_TEMPERATURE_K} and the pool is not empty; while powered it reports a
 * consumption of {@link #STEAM_PER_TICK_MB} per tick. The result is exposed through
 * {@link #isPoweredHead}.
 *
 * <p>Steam network reading: read the OPPOSITE face from FACING (the steam input).
 */
public class SteamEjectorHeadBlockEntity extends ChalkableBlockEntity
        implements IFluidNode, IPneumaticNode, IPneumaticHead, MenuProvider {

    /** Per-head capsule pool cap. */
    public static final int MAX_POOL = 16;
    /** Range in segments reported to the pneumatic network. */
    public static final int RANGE_SEGMENTS = 64;
    /** Pressure floor below which the head is not powered — 0.8 MPa. */
    public static final int MIN_PRESSURE_TENTHS = 8;
    /**
     * Derived for display only: 8 tenths × 100 = 800 mb. The power check compares the raw tenths
     * against MIN_PRESSURE_TENTHS, not this value.
     */
    public static final int MIN_PRESSURE_MILLIBAR = MIN_PRESSURE_TENTHS * 100;
    /** Temperature floor — 380K matches the engine's low regime threshold. */
    public static final int MIN_TEMPERATURE_K = 380;
    /** Steam consumption rate reported while the head is powered. */
    public static final int STEAM_PER_TICK_MB = 4;

    /** Server tick cadence. */
    private static final int TICK_PERIOD = 4;

    /**
     * The capsule pool is the only persisted field. Pressure, temperature and the powered flag are
     * recomputed from the steam network on the next cadence tick after load.
     */
    private static final String NBT_POOL = "capsule_pool";

    /**
     * Slot layout shared with SteamEjectorHeadMenu. Indices must stay 0..CONTAINER_DATA_SIZE-1,
     * and changing them needs a matching change on the menu side.
     */
    public static final int CONTAINER_DATA_SIZE = 5;
    public static final int IDX_INPUT_PRESSURE_MILLIBAR = 0;
    public static final int IDX_INPUT_TEMPERATURE_K = 1;
    public static final int IDX_CAPSULE_POOL = 2;
    public static final int IDX_MAX_POOL = 3;
    public static final int IDX_POWERED = 4;

    // Server state.
    private int capsulePool = 0;
    private int inputPressureMillibar = 0;
    /**
     * Starts below MIN_TEMPERATURE_K, so the head stays unpowered until the first steam read.
     */
    private int inputTemperatureK = 300;
    /** 0 = unpowered; otherwise STEAM_PER_TICK_MB. */
    private int steamConsumeRateMbPerTick = 0;
    private boolean poweredHead = false;
    /**
     * Not saved, so the 4-tick cadence restarts from zero after each load.
     */
    private long localTick = 0;

    public SteamEjectorHeadBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.STEAM_EJECTOR_HEAD_BE.get(), pos, state);
    }

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    @Override
    public void onLoad() {
        super.onLoad();
        // Marking both networks dirty makes them rebuild with this node included. This is
        // server-only because client levels hold no network managers.
        if (level instanceof ServerLevel sl) {
            FluidNetworkManager.get(sl).markDirty(worldPosition);
            PneumaticNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Same dirty marks on removal, so both networks drop this head from their topology.
        if (level instanceof ServerLevel sl) {
            FluidNetworkManager.get(sl).markDirty(worldPosition);
            PneumaticNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    // ---------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------

    public Direction facing() {
        return getBlockState().getValue(SteamEjectorHeadBlock.FACING);
    }

    @Override
    public int capsulePool() {
        return capsulePool;
    }

    public int maxPool() {
        return MAX_POOL;
    }

    public int rangeSegments() {
        return RANGE_SEGMENTS;
    }

    public int inputPressureMillibar() {
        return inputPressureMillibar;
    }

    public int inputTemperatureK() {
        return inputTemperatureK;
    }

    public int steamConsumeRateMbPerTick() {
        return steamConsumeRateMbPerTick;
    }

    public boolean isPoweredHead() {
        return poweredHead;
    }

    /** Adds one capsule to the pool; returns false when the pool is full. */
    public boolean tryAddCapsuleToPool() {
        if (capsulePool >= MAX_POOL) return false;
        capsulePool++;
        setChanged();
        // Flag 2 sends the block update to clients. The pneumatic network is marked dirty so it
        // sees the new pool count.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
            if (level instanceof ServerLevel sl) {
                PneumaticNetworkManager.get(sl).markDirty(worldPosition);
            }
        }
        return true;
    }

    /** Takes one capsule from the pool, if any. */
    @Override
    public void consumeFromPool() {
        // Only persistence is flagged here. The powered flag follows on the next cadence tick,
        // which is when capsulePool > 0 is checked again.
        if (capsulePool > 0) {
            capsulePool--;
            setChanged();
        }
    }

    /** Puts one capsule back; silently dropped when the pool is full. */
    @Override
    public void returnToPool() {
        // A capsule returned to a full pool is discarded, so the count never exceeds MAX_POOL.
        if (capsulePool < MAX_POOL) {
            capsulePool++;
            setChanged();
        }
    }

    // ---------------------------------------------------------------------
    // Server tick — read steam input, publish powered state.
    // ---------------------------------------------------------------------

    public void serverTick() {
        if (level == null || level.isClientSide()) return;
        localTick++;
        // Work runs on every 4th server tick only. For example, ticks 4, 8 and 12 do work and the
        // rest return here.
        if (localTick % TICK_PERIOD != 0L) return;

        // Values are snapshotted before recomputing so that updates and dirty marks fire only on
        // real changes.
        boolean prevPowered = poweredHead;
        int prevPressure = inputPressureMillibar;
        int prevTemp = inputTemperatureK;
        int prevConsume = steamConsumeRateMbPerTick;

        readSteamInputAndComputePower((ServerLevel) level);

        // Only powered transitions push a client update and a pneumatic rebuild. Pressure or
        // temperature changes that keep the same powered state only save.
        if (poweredHead != prevPowered) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
            // Let the pneumatic network pick up the new powered state.
            PneumaticNetworkManager.get((ServerLevel) level).markDirty(worldPosition);
        }
        if (inputPressureMillibar != prevPressure || inputTemperatureK != prevTemp
                || steamConsumeRateMbPerTick != prevConsume) {
            setChanged();
        }
    }

    /** Reads the steam network at the rear face (opposite FACING) and updates the powered-head flag. */
    private void readSteamInputAndComputePower(ServerLevel sl) {
        // Steam is read only at the rear, even though both faces join the fluid network.
        Direction rear = facing().getOpposite();
        com.sylenix.fluid.network.FluidNetwork network =
                FluidNetworkManager.get(sl).networkAt(worldPosition, rear);
        // A face with no network reads as FluidNetworkState.EMPTY instead of null.
        FluidNetworkState fs = network == null ? FluidNetworkState.EMPTY : network.state();
        // Network pressure is tenths-MPa; 0.8 MPa = 8 tenths.
        int pressureTenths = fs.pressure();
        // The network reports tenths of a MPa. For example, 12 tenths → 1200 mb.
        inputPressureMillibar = pressureTenths * 100;
        inputTemperatureK = fs.temperatureK();

        // All three conditions must hold. For example, 8 tenths at 380 K with 1 capsule is
        // powered, but the same steam with an empty pool is not.
        boolean canDrive = pressureTenths >= MIN_PRESSURE_TENTHS
                && inputTemperatureK >= MIN_TEMPERATURE_K
                && capsulePool > 0;
        poweredHead = canDrive;
        // Steam use is only reported as a rate here and is never drained in this class.
        steamConsumeRateMbPerTick = canDrive ? STEAM_PER_TICK_MB : 0;
    }

    // ---------------------------------------------------------------------
    // BlockEntity tick method
    // ---------------------------------------------------------------------

    public static void tick(Level level, BlockPos pos, BlockState state, SteamEjectorHeadBlockEntity be) {
        be.serverTick();
    }

    // ---------------------------------------------------------------------
    // IFluidNode — consumer (the head reads the steam network).
    // ---------------------------------------------------------------------

    @Override public FluidNodeRole role() { return FluidNodeRole.CONSUMER; }

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        Direction front = state.getValue(SteamEjectorHeadBlock.FACING);
        // Both front and rear join the fluid network, so steam can also reach the head through its
        // front face.
        return EnumSet.of(front, front.getOpposite());
    }

    @Override public boolean isPipe(BlockState state) { return false; }
    @Override public int rangeSegments(BlockState state) { return RANGE_SEGMENTS; }

    // ---------------------------------------------------------------------
    // IPneumaticHead
    // ---------------------------------------------------------------------

    @Override
    public boolean isPoweredHead(BlockState state, BlockEntity be) {
        // Returns the flag cached at the last cadence tick and ignores both arguments.
        return poweredHead;
    }

    // ---------------------------------------------------------------------
    // IPneumaticNode
    // ---------------------------------------------------------------------

    @Override
    public IPneumaticNode.Role role(BlockState state) {
        return IPneumaticNode.Role.HEAD;
    }

    // ---------------------------------------------------------------------
    // NBT (ValueInput / ValueOutput API)
    // ---------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Clamped to [0, MAX_POOL], and a missing key reads as 0. For example, a stored 20 loads
        // as 16 and -3 loads as 0.
        capsulePool = Math.max(0, Math.min(MAX_POOL, in.getIntOr(NBT_POOL, 0)));
        // Live readings arrive only through the client update tag; keep current values when absent.
        inputPressureMillibar = in.getIntOr("input_pressure_mb", inputPressureMillibar);
        inputTemperatureK = in.getIntOr("input_temp_k", inputTemperatureK);
        steamConsumeRateMbPerTick = in.getIntOr("consume_rate", steamConsumeRateMbPerTick);
        poweredHead = in.getIntOr("powered", poweredHead ? 1 : 0) != 0;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt(NBT_POOL, capsulePool);
    }

    // ---------------------------------------------------------------------
    // Client sync
    // ---------------------------------------------------------------------

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Saved data plus the live readings, so clients can show pressure, temperature, rate and
        // power without a menu open. The powered flag travels as 0/1.
        CompoundTag tag = saveCustomOnly(registries);
        tag.putInt("input_pressure_mb", inputPressureMillibar);
        tag.putInt("input_temp_k", inputTemperatureK);
        tag.putInt("consume_rate", steamConsumeRateMbPerTick);
        tag.putInt("powered", poweredHead ? 1 : 0);
        return tag;
    }

    // ---------------------------------------------------------------------
    // MenuProvider
    // ---------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.steam_ejector_head");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new SteamEjectorHeadMenu(containerId, playerInv, this, dataAccess);
    }

    /**
     * Server-side get feeds the menu. set writes the synced values into the client copy.
     */
    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case IDX_INPUT_PRESSURE_MILLIBAR -> inputPressureMillibar;
                case IDX_INPUT_TEMPERATURE_K -> inputTemperatureK;
                case IDX_CAPSULE_POOL -> capsulePool;
                case IDX_MAX_POOL -> MAX_POOL;
                case IDX_POWERED -> poweredHead ? 1 : 0;
                default -> 0;
            };
        }
        @Override
        public void set(int i, int v) {
            switch (i) {
                case IDX_INPUT_PRESSURE_MILLIBAR -> inputPressureMillibar = v;
                case IDX_INPUT_TEMPERATURE_K -> inputTemperatureK = v;
                case IDX_CAPSULE_POOL -> capsulePool = v;
                // IDX_MAX_POOL has no case because the cap is a constant, so writes to it are
                // ignored.
                case IDX_POWERED -> poweredHead = (v != 0);
                default -> {}
            }
        }
        @Override
        public int getCount() {
            return CONTAINER_DATA_SIZE;
        }
    };
}
