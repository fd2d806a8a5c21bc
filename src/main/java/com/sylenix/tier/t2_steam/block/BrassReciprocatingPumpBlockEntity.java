package com.sylenix.tier.t2_steam.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNetworkState;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.fluid.network.NetworkStatus;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.BrassReciprocatingPumpMenu;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Brass Reciprocating Pump BE — a dual-role component. Acts simultaneously as:
 *
 * <ul>
 *   <li><b>Shaft consumer</b> (= {@link RotationalRole#CONSUMER} at the
 *       piston input axis): draws {@link #getSURequired()} = 8 SU when
 *       powered on.</li>
 *   <li><b>Fluid-pipe segment</b> (= {@link FluidNodeRole#PIPE}): connects
 *       the two opposite faces along its piston axis, joining duct
 *       components into {@link FluidNetwork}s. A pressure boost of up to
 *       {@link #MAX_BOOST_BAR} bar is derived from the local shaft RPM.</li>
 * </ul>
 *
 * <p>Animation uses {@code pump_cycle} at speed ∝ RPM via
 * {@link com.geckolib.animation.AnimationController#setAnimationSpeed}.
 * Idle without rot payload.
 */
@SuppressWarnings("deprecation")
public class BrassReciprocatingPumpBlockEntity extends ChalkableBlockEntity
        implements IRotationalNode, IFluidNode, GeoBlockEntity, MenuProvider {

    /** Sync container-data slots. */
    public static final int CONTAINER_DATA_SIZE = 6;
    /**
     * These indices must stay in step with the dataAccess switches. CONTAINER_DATA_SIZE must
     * exceed the highest one.
     */
    public static final int IDX_RPM = 0;
    /** Boost in tenths of bar so GUI render can do "1.5 bar" without floats. */
    public static final int IDX_BOOST_TENTHS = 1;
    /** Network pressure in tenths of bar. */
    public static final int IDX_NETWORK_PRESSURE_TENTHS = 2;
    /** Network temperature in Kelvin. */
    public static final int IDX_NETWORK_TEMPERATURE_K = 3;
    /** Network status ordinal of {@link NetworkStatus}. */
    public static final int IDX_NETWORK_STATUS_ORDINAL = 4;
    /** Toggle state mirrored from server → client. */
    public static final int IDX_ON_OFF = 5;

    /** Menu button id. Slot 0 = ON/OFF toggle. */
    public static final int BUTTON_TOGGLE_ON_OFF = 0;

    /** Per-tick SU demand when ON. */
    public static final long SU_REQUIRED = 8L;

    /** Per-block minimum viable RPM. */
    public static final int MIN_RPM = 8;

    /** RPM at which boost reaches its cap. Past this RPM the boost stays at max. */
    public static final int REFERENCE_RPM = 32;

    /** Maximum boost in bar (real bar — UI multiplies by 10 for display). */
    public static final float MAX_BOOST_BAR = 1.5f;

    /** Server tick cadence for refreshing fluid-network state. */
    private static final int TICK_PERIOD = 4;

    /**
     * Runtime-only fields. Only onOff is persisted, and the rest are refilled by network ticks.
     */
    private int cachedRpm = 0;
    /** Server-side cached pressure (tenths of bar) for syncing. */
    private int networkPressureTenths = 0;
    private int networkTemperatureK = 300;
    private int networkStatusOrdinal = NetworkStatus.EMPTY.ordinal();
    /** Toggle state — default on. Toggleable via menu button. */
    private boolean onOff = true;
    private long localTick = 0;

    /**
     * Animation names must match the keys in the model's animation file.
     */
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation PUMP_CYCLE = RawAnimation.begin().thenLoop("pump_cycle");

    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    public BrassReciprocatingPumpBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.BRASS_RECIPROCATING_PUMP_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
            dirtyFluidNeighbors(sl);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Removal must also re-dirty both neighbours, or they would keep a network that still
        // includes this block.
        if (level instanceof ServerLevel sl) {
            dirtyFluidNeighbors(sl);
        }
    }

    private void dirtyFluidNeighbors(ServerLevel sl) {
        FluidNetworkManager mgr = FluidNetworkManager.get(sl);
        mgr.markDirty(worldPosition);
        // Marks this position and the two faces along FACING, which are the same pair
        // connectedFaces returns, so neighbouring pipes rejoin or split.
        Direction f = getBlockState().getValue(BrassReciprocatingPumpBlock.FACING);
        mgr.markDirty(worldPosition.relative(f));
        mgr.markDirty(worldPosition.relative(f.getOpposite()));
    }

    public int rpm() { return cachedRpm; }
    public int boostTenthsPublic() { return boostTenths(); }
    public int networkPressureTenths() { return networkPressureTenths; }
    public int networkTemperatureK() { return networkTemperatureK; }
    /**
     * Relies on networkStatusOrdinal being a valid NetworkStatus ordinal. An out-of-range value
     * throws.
     */
    public NetworkStatus networkStatus() { return NetworkStatus.values()[networkStatusOrdinal]; }
    public boolean isOn() { return onOff; }
    /** Pressure boost in tenths of bar (real bar × 10, capped at MAX_BOOST_BAR × 10). */
    public int boostTenths() {
        // Boost is zero when off or below MIN_RPM. Example: 20 RPM gives over 12 of span 24, t
        // 0.5, 0.5 × 1.5 × 10 = 7.5, which rounds to 8 tenths. 32 RPM and above gives 15.
        if (!onOff || cachedRpm < MIN_RPM) return 0;
        // Linear ramp from MIN_RPM to REFERENCE_RPM, then flat at MAX_BOOST_BAR.
        final int span = REFERENCE_RPM - MIN_RPM;
        final int over = cachedRpm - MIN_RPM;
        float t = Math.min(1f, (float) over / (float) span);
        return Math.round(t * MAX_BOOST_BAR * 10f);
    }

    /** Flips the on/off flag from the menu and re-dirties the shaft and fluid networks. */
    public void toggleOnOff() {
        onOff = !onOff;
        setChanged();
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
            dirtyFluidNeighbors(sl);
        }
        syncToClient();
    }

    // ---- Server tick — refresh from local network + sync ----

    /** Server tick — pulls fluid-network state every few ticks for diagnostics. */
    public static void tick(Level level, BlockPos pos, BlockState state,
                            BrassReciprocatingPumpBlockEntity be) {
        if (level.isClientSide()) return;
        be.localTick++;
        // Fluid state is refreshed only every TICK_PERIOD (4) ticks. localTick is not saved, so
        // the phase restarts after a reload.
        if (be.localTick % TICK_PERIOD != 0) return;

        int prevPressure = be.networkPressureTenths;
        int prevTemp = be.networkTemperatureK;
        int prevStatus = be.networkStatusOrdinal;

        Direction f = state.getValue(BrassReciprocatingPumpBlock.FACING);
        // The cast holds because client levels returned above.
        FluidNetwork network = FluidNetworkManager.get(((ServerLevel) level))
                .networkAt(pos, f);
        // No network at this face reads as FluidNetworkState.EMPTY, so the fields never hold stale
        // values from a removed network.
        FluidNetworkState fs = (network != null) ? network.state() : FluidNetworkState.EMPTY;
        be.networkPressureTenths = fs.pressure();
        be.networkTemperatureK = fs.temperatureK();
        be.networkStatusOrdinal = fs.status().ordinal();

        // Sync only on change, so steady networks send no packets every fourth tick.
        if (be.networkPressureTenths != prevPressure
                || be.networkTemperatureK != prevTemp
                || be.networkStatusOrdinal != prevStatus) {
            be.setChanged();
            be.syncToClient();
        }
    }

    // ---- IRotationalNode ----

    @Override public RotationalRole getRole() { return RotationalRole.CONSUMER; }
    @Override public long getSUProvided() { return 0L; }
    /**
     * Demand drops to zero while off, so the shaft network stops loading this consumer.
     */
    @Override public long getSURequired() { return onOff ? SU_REQUIRED : 0L; }
    @Override public int getPreferredRPM() { return MIN_RPM; }

    /**
     * Requires a horizontal FACING, since getClockWise rotates about the Y axis. Example: NORTH
     * (Z) turns to EAST, giving the X axis.
     */
    @Override
    public Direction.Axis getInputAxis() {
        // The piston takes shaft power on the axis perpendicular to FACING.
        return getBlockState().getValue(BrassReciprocatingPumpBlock.FACING)
                .getClockWise().getAxis();
    }

    /**
     * The shaft passes straight through on the same axis it enters.
     */
    @Override public Direction.Axis getOutputAxis() { return getInputAxis(); }

    @Override public void onNetworkTick(NetworkState state) {
        if (level == null || level.isClientSide()) return;
        int prevRpm = cachedRpm;
        // RPM reads as zero when switched off, when there is no state, or when the shaft network
        // is frozen. This zeroes boost and stops the animation in one place.
        cachedRpm = (onOff && state != null && !state.frozen()) ? state.rpm() : 0;
        // The fluid network is re-dirtied only when RPM actually changes, because the boost is
        // derived from cachedRpm.
        if (prevRpm != cachedRpm) {
            if (level instanceof ServerLevel sl) {
                FluidNetworkManager.get(sl).markDirty(worldPosition);
            }
            syncToClient();
        }
        updateDisagreementFromTick(state);
    }

    // ---- IFluidNode ----

    @Override public FluidNodeRole role() { return FluidNodeRole.PIPE; }

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        Direction f = state.getValue(BrassReciprocatingPumpBlock.FACING);
        return EnumSet.of(f, f.getOpposite());
    }

    @Override public boolean isInsulated(BlockState state) { return false; }

    // ---- Save / load / sync ----

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Defaults to on when the key is absent, matching the field default.
        onOff = in.getIntOr("on_off", 1) != 0;
        // Live network fields arrive only in the update tag; keep current values when absent.
        cachedRpm = in.getIntOr("rpm", cachedRpm);
        networkPressureTenths = in.getIntOr("network_pressure", networkPressureTenths);
        networkTemperatureK = in.getIntOr("network_temp", networkTemperatureK);
        networkStatusOrdinal = in.getIntOr("network_status", networkStatusOrdinal);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("on_off", onOff ? 1 : 0);
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // Carries the saved data plus the live network fields for the client.
        CompoundTag tag = saveCustomOnly(registries);
        tag.putInt("rpm", cachedRpm);
        tag.putInt("network_pressure", networkPressureTenths);
        tag.putInt("network_temp", networkTemperatureK);
        tag.putInt("network_status", networkStatusOrdinal);
        tag.putInt("on_off", onOff ? 1 : 0);
        return tag;
    }

    // ---- MenuProvider ----

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("block.sylenix.brass_reciprocating_pump");
    }

    @Override
    @Nullable
    @SuppressWarnings("deprecation")
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int containerId,
            net.minecraft.world.entity.player.Inventory playerInv,
            net.minecraft.world.entity.player.Player player) {
        return new BrassReciprocatingPumpMenu(containerId, playerInv, this, dataAccess);
    }

    /** ContainerData — server-authoritative fields the menu mirrors per tick. */
    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case IDX_RPM -> cachedRpm;
                case IDX_BOOST_TENTHS -> boostTenths();
                case IDX_NETWORK_PRESSURE_TENTHS -> networkPressureTenths;
                case IDX_NETWORK_TEMPERATURE_K -> networkTemperatureK;
                case IDX_NETWORK_STATUS_ORDINAL -> networkStatusOrdinal;
                case IDX_ON_OFF -> onOff ? 1 : 0;
                default -> 0;
            };
        }
        @Override
        public void set(int i, int v) {
            // There is no boost case because boost is recomputed from the mirrored cachedRpm and
            // onOff.
            switch (i) {
                case IDX_RPM -> cachedRpm = v;
                case IDX_NETWORK_PRESSURE_TENTHS -> networkPressureTenths = v;
                case IDX_NETWORK_TEMPERATURE_K -> networkTemperatureK = v;
                case IDX_NETWORK_STATUS_ORDINAL -> networkStatusOrdinal = v;
                case IDX_ON_OFF -> onOff = v != 0;
                default -> { }
            }
        }
        // Must equal the number of indices handled by get and set.
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };

    // ---- Animations ----

    @Override
    public void registerControllers(com.geckolib.animatable.manager.AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("main", test -> {
            BrassReciprocatingPumpBlockEntity be = (BrassReciprocatingPumpBlockEntity) test.animatable();
            // Same condition that makes boostTenths return zero, so the animation and the boost
            // agree.
            if (!be.onOff || be.cachedRpm < MIN_RPM) {
                test.controller().setAnimationSpeed(1.0);
                return test.setAndContinue(IDLE_ANIM);
            }
            // Animation speed scales with locally-cached RPM (factor = max(0.25, rpm/REF)).
            test.controller().setAnimationSpeed(Math.max(0.25, be.cachedRpm / (double) REFERENCE_RPM));
            // At MIN_RPM 8 the speed is 8/32 = 0.25, so the 0.25 floor only matters if MIN_RPM is
            // lowered. Unlike boost, speed keeps rising past REFERENCE_RPM; for example, 64 RPM
            // plays at 2.0.
            return test.setAndContinue(PUMP_CYCLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

}
