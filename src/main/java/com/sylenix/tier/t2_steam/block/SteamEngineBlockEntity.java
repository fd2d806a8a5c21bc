/*
 * Turns steam read from the fluid network at the block's FACING face into rotational output for
 * the shaft network. On every fourth server tick, serverTick reads pressure and temperature and
 * picks an idle, low or high regime. When SU or RPM changes it marks the shaft network dirty, so
 * the network picks up getSUProvided and getPreferredRPM again. Any change in the readings also
 * marks the entity changed and calls syncToClient. Only on/off is written to disk; live readings
 * travel in the update tag, where loadAdditional reads them back for the GeckoLib controller and
 * dataAccess exposes them to the menu.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNetworkState;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.SteamEngineMenu;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Server + client BE for the Steam Engine, T2 Steambound rotational producer.
 *
 * <p>Output regime is a function of {@code (inputPressureMillibar,
 * inputTemperatureK)} read from the {@link com.sylenix.fluid.network.FluidNetwork}
 * sitting at the FACING face:
 *
 * <ul>
 *   <li>{@code P < 500 mb} (&lt; 0.5 MPa) → idle, 0 SU / 0 RPM</li>
 *   <li>{@code 500 ≤ P < 1500 mb} AND T ≥ 380K → low regime, 32 SU / 60 RPM, 4 mb/t</li>
 *   <li>{@code 1500 ≤ P ≤ 3000 mb} AND T ≥ 450K → high regime, 64 SU / 90 RPM, 8 mb/t</li>
 *   <li>{@code P > 3000 mb} AND T ≥ 450K → stays in the high regime</li>
 *   <li>Otherwise → idle</li>
 * </ul>
 *
 * <p>The fluid input uses {@link IFluidNode} for its consumer face; the shaft
 * output uses {@link IRotationalNode}.
 */
public class SteamEngineBlockEntity extends ChalkableBlockEntity
        implements IRotationalNode, IFluidNode, GeoBlockEntity, MenuProvider {

    /** Server tick cadence. */
    private static final int TICK_PERIOD = 4;

    // ---------------------------------------------------------------------
    // Regime thresholds + outputs
    // ---------------------------------------------------------------------
    //
    // Pressure is in TENTHS of a MPa, so 0.5 MPa = 5 tenths, 1.5 MPa = 15
    // tenths, 3.0 MPa = 30 tenths. Temperature is in Kelvin. Output rates are
    // constants for the simple low/high regime.

    private static final int P_IDLE_TENTHS = 5;          // 0.5 MPa
    /**
     * The low branch uses a strict less-than, so a pressure of exactly 15 tenths skips the low
     * regime and falls to the high-regime test.
     */
    private static final int P_LOW_HIGH_TENTHS = 15;     // 1.5 MPa
    /**
     * Both the at-or-below-cap branch and the over-cap branch give the same high output, so this
     * value splits the branches but does not limit output.
     */
    private static final int P_CAP_TENTHS = 30;          // 3.0 MPa
    /**
     * Applies only below 15 tenths; from 15 tenths up, every non-idle branch needs T_HIGH_REGIME_K
     * instead.
     */
    private static final int T_LOW_REGIME_K = 380;
    private static final int T_HIGH_REGIME_K = 450;

    /**
     * Held as long but cast to int when stored in outputSU, then widened back to long by
     * getSUProvided.
     */
    private static final long LOW_OUT_SU = 32L;
    private static final int LOW_OUT_RPM = 60;
    private static final int LOW_OUT_CONSUME_MB_PER_T = 4;
    private static final long HIGH_OUT_SU = 64L;
    private static final int HIGH_OUT_RPM = 90;
    private static final int HIGH_OUT_CONSUME_MB_PER_T = 8;

    // ---------------------------------------------------------------------
    // ContainerData slot indices
    // ---------------------------------------------------------------------

    public static final int CONTAINER_DATA_SIZE = 5;
    /**
     * The get and set switches in dataAccess map these slot indices to fields, covering 0 through
     * 4 to match CONTAINER_DATA_SIZE. steamConsumeRateMbPerTick has no slot.
     */
    public static final int IDX_INPUT_PRESSURE_MILLIBAR = 0;
    public static final int IDX_INPUT_TEMPERATURE_K = 1;
    public static final int IDX_OUTPUT_SU = 2;
    public static final int IDX_RPM = 3;
    public static final int IDX_ON_OFF = 4;

    /** ONLY button. 0 = toggle on/off. */
    public static final int BUTTON_TOGGLE_ON_OFF = 0;

    // ---------------------------------------------------------------------
    // Server state (synced to client)
    // ---------------------------------------------------------------------

    private int inputPressureMillibar = 0;
    /**
     * 300 K is below both regime temperature gates, so this default can never drive output on its
     * own; the off branch of serverTick resets to it.
     */
    private int inputTemperatureK = 300;
    private int outputSU = 0;
    private int rpm = 0;
    /** Steam drained per server tick (mb). */
    private int steamConsumeRateMbPerTick = 0;
    /**
     * Starts true, and loadAdditional also defaults to on when the key is absent, so a freshly
     * placed engine runs as soon as it has steam.
     */
    private boolean onOff = true;

    /**
     * Not saved, so after a load the four-tick cadence restarts counting from zero.
     */
    private long localTick = 0;

    // ---------------------------------------------------------------------
    // GeckoLib
    // ---------------------------------------------------------------------

    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    /**
     * These names are looked up in the engine's GeckoLib animation asset, so they must match
     * animations defined there.
     */
    private static final RawAnimation RUNNING_ANIM = RawAnimation.begin().thenLoop("running");

    /**
     * One cache per block entity, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    // ---------------------------------------------------------------------

    public SteamEngineBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.STEAM_ENGINE_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only on the server: both networks are flagged at this position so their next rebuild
        // includes this node.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
            FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    // ---------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------

    public int inputPressureMillibar() { return inputPressureMillibar; }
    public int inputTemperatureK() { return inputTemperatureK; }
    public int outputSU() { return outputSU; }
    public int rpm() { return rpm; }
    public int steamConsumeRateMbPerTick() { return steamConsumeRateMbPerTick; }
    public boolean isOn() { return onOff; }

    /** Click-toggle on/off. Flips the engine off if currently on, or ON if off,
     *  and marks the shaft network dirty. */
    public void toggleOnOff() {
        // Only the flag changes here. Output keeps its old values until the next cadence tick of
        // serverTick reaches the off branch, which then zeroes SU and RPM and marks the shaft
        // network dirty again.
        onOff = !onOff;
        setChanged();
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
        syncToClient();
    }

    // ---------------------------------------------------------------------
    // Server tick — regime evaluation.
    // ---------------------------------------------------------------------

    public void serverTick() {
        // The static tick forwards on both sides, so this guard keeps the regime logic
        // server-only.
        if (level == null || level.isClientSide()) return;
        localTick++;
        // Runs the body on localTick 4, 8, 12 and so on; other ticks return early.
        if (localTick % TICK_PERIOD != 0L) return;

        // Snapshot before the update, so the change tests below can decide whether to notify the
        // shaft network or the client.
        int prevSU = outputSU;
        int prevRpm = rpm;
        int prevConsume = steamConsumeRateMbPerTick;
        int prevPressure = inputPressureMillibar;
        int prevTemp = inputTemperatureK;

        // While off, the network is not read at all; the fixed values replace the last readings,
        // so the client also shows zero pressure and 300 K.
        if (!onOff) {
            // Off: drop back to idle regardless of fluid input.
            inputPressureMillibar = 0;
            inputTemperatureK = 300;
            outputSU = 0;
            rpm = 0;
            steamConsumeRateMbPerTick = 0;
        } else {
            readSteamInputAndComputeRegime((ServerLevel) level);
        }

        // The shaft network depends only on SU and RPM, so a change in consumption or in the
        // readings alone does not trigger a rebuild.
        if (outputSU != prevSU || rpm != prevRpm) {
            ShaftNetworkManager.get((ServerLevel) level).markDirty(worldPosition);
        }
        // A broader test than the one above, since the client and the menu also show pressure,
        // temperature and consumption.
        if (outputSU != prevSU || rpm != prevRpm || steamConsumeRateMbPerTick != prevConsume
                || inputPressureMillibar != prevPressure || inputTemperatureK != prevTemp) {
            setChanged();
            syncToClient();
        }
    }

    /** Reads the steam network at the input face, computes the regime, sets outputSU/RPM/consume. */
    private void readSteamInputAndComputeRegime(ServerLevel sl) {
        // The same face that connectedFaces reports, so the face the fluid network connects to is
        // the face that gets read.
        Direction inputFace = getBlockState().getValue(SteamEngineBlock.FACING);
        com.sylenix.fluid.network.FluidNetwork network =
                FluidNetworkManager.get(sl).networkAt(worldPosition, inputFace);
        // A face with no network reads the EMPTY state instead of failing.
        FluidNetworkState fs = network == null ? FluidNetworkState.EMPTY : network.state();
        // Network pressure is in tenths-MPa.
        int pressureTenths = fs.pressure();
        // For example, 12 tenths becomes 1200 millibar.
        inputPressureMillibar = pressureTenths * 100; // UI compat: convert back to mb
        inputTemperatureK = fs.temperatureK();

        // Branches are tried in order and the first match wins. For example: 10 tenths at 400 K
        // gives the low regime (32 SU, 60 RPM, 4 mb/t). 20 tenths at 400 K fails the low branch on
        // pressure and the high branches on temperature, so it ends idle. 35 tenths at 460 K
        // reaches the over-cap branch.
        if (pressureTenths < P_IDLE_TENTHS) {
            // Idle.
            outputSU = 0;
            rpm = 0;
            steamConsumeRateMbPerTick = 0;
        } else if (pressureTenths < P_LOW_HIGH_TENTHS && inputTemperatureK >= T_LOW_REGIME_K) {
            outputSU = (int) LOW_OUT_SU;
            rpm = LOW_OUT_RPM;
            steamConsumeRateMbPerTick = LOW_OUT_CONSUME_MB_PER_T;
        } else if (pressureTenths <= P_CAP_TENTHS && inputTemperatureK >= T_HIGH_REGIME_K) {
            outputSU = (int) HIGH_OUT_SU;
            rpm = HIGH_OUT_RPM;
            steamConsumeRateMbPerTick = HIGH_OUT_CONSUME_MB_PER_T;
        } else if (pressureTenths > P_CAP_TENTHS && inputTemperatureK >= T_HIGH_REGIME_K) {
            // Over-cap: the engine keeps the high-regime output.
            outputSU = (int) HIGH_OUT_SU;
            // Same values as the previous branch.
            rpm = HIGH_OUT_RPM;
            steamConsumeRateMbPerTick = HIGH_OUT_CONSUME_MB_PER_T;
        } else {
            // Temperature too low for the pressure's regime → idle.
            outputSU = 0;
            rpm = 0;
            steamConsumeRateMbPerTick = 0;
        }
    }

    // ---------------------------------------------------------------------
    // BlockEntity tick method
    // ---------------------------------------------------------------------

    public static void tick(Level level, BlockPos pos, BlockState state, SteamEngineBlockEntity be) {
        // Called on every tick from both sides; serverTick does its own side and cadence checks.
        be.serverTick();
    }

    // ---------------------------------------------------------------------
    // IRotationalNode
    // ---------------------------------------------------------------------

    @Override public RotationalRole getRole() { return RotationalRole.PRODUCER; }
    /**
     * Widens the int field to long.
     */
    @Override public long getSUProvided() { return outputSU; }
    /**
     * As a producer the engine never asks the network for SU.
     */
    @Override public long getSURequired() { return 0L; }
    @Override public int getPreferredRPM() { return rpm; }
    /**
     * Either 1 while spinning or 0 when idle; never negative.
     */
    @Override public int getProducedSense() { return rpm > 0 ? 1 : 0; }

    @Override
    public Direction.Axis getInputAxis() {
        // Both axes come from FACING, so the shaft connects along the same axis the steam enters
        // on.
        return getBlockState().getValue(SteamEngineBlock.FACING).getAxis();
    }

    @Override
    public Direction.Axis getOutputAxis() {
        return getInputAxis();
    }

    @Override
    public void onNetworkTick(NetworkState state) {
        // All per-network-tick work is handed to the inherited updateDisagreementFromTick.
        updateDisagreementFromTick(state);
    }

    // ---------------------------------------------------------------------
    // IFluidNode — steam input face. Consumer.
    // ---------------------------------------------------------------------

    @Override public FluidNodeRole role() { return FluidNodeRole.CONSUMER; }

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        Direction inputFace = state.getValue(SteamEngineBlock.FACING);
        // A single face, unlike a pipe; steam connects only at FACING.
        return EnumSet.of(inputFace);
    }

    // ---------------------------------------------------------------------
    // NBT (ValueInput / ValueOutput API)
    // ---------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key reads as 1, so an absent entry loads as on.
        onOff = in.getIntOr("on_off", 1) != 0;
        // saveAdditional writes only on_off, so when loading from disk these keys are absent and
        // the fields take their idle defaults. When an update tag arrives, they carry the server's
        // live readings.
        rpm = in.getIntOr("rpm", 0);
        steamConsumeRateMbPerTick = in.getIntOr("consume_rate", 0);
        inputPressureMillibar = in.getIntOr("input_pressure_mb", 0);
        inputTemperatureK = in.getIntOr("input_temp_k", 300);
        outputSU = in.getIntOr("output_su", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Only on/off persists; the readings are recomputed on the first cadence tick after a
        // load.
        out.putInt("on_off", onOff ? 1 : 0);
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
        // saveCustomOnly includes on_off from saveAdditional; the live readings are added after
        // it, and their keys must match those read in loadAdditional.
        CompoundTag tag = saveCustomOnly(registries);
        tag.putInt("input_pressure_mb", inputPressureMillibar);
        tag.putInt("input_temp_k", inputTemperatureK);
        tag.putInt("output_su", outputSU);
        tag.putInt("rpm", rpm);
        tag.putInt("consume_rate", steamConsumeRateMbPerTick);
        return tag;
    }

    // ---------------------------------------------------------------------
    // MenuProvider
    // ---------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        // Translation key for the menu title.
        return Component.translatable("block.sylenix.steam_engine");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu receives both this block entity and the same dataAccess the server reads from.
        return new SteamEngineMenu(containerId, playerInv, this, dataAccess);
    }

    /**
     * get reads the live fields directly; set writes straight into them, and an index without a
     * case is ignored.
     */
    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case IDX_INPUT_PRESSURE_MILLIBAR -> inputPressureMillibar;
                case IDX_INPUT_TEMPERATURE_K -> inputTemperatureK;
                case IDX_OUTPUT_SU -> outputSU;
                case IDX_RPM -> rpm;
                case IDX_ON_OFF -> onOff ? 1 : 0;
                // An index outside 0 to 4 reads as 0.
                default -> 0;
            };
        }
        @Override
        public void set(int i, int v) {
            switch (i) {
                case IDX_INPUT_PRESSURE_MILLIBAR -> inputPressureMillibar = v;
                case IDX_INPUT_TEMPERATURE_K -> inputTemperatureK = v;
                case IDX_OUTPUT_SU -> outputSU = v;
                case IDX_RPM -> rpm = v;
                case IDX_ON_OFF -> onOff = (v != 0);
                default -> {}
            }
        }
        @Override
        public int getCount() {
            // Must stay equal to the number of slot indices handled above.
            return CONTAINER_DATA_SIZE;
        }
    };

    // ---------------------------------------------------------------------
    // GeckoLib controller + cache
    // ---------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // GeckoLib re-runs this lambda as it updates the controller, so the animation follows each
        // synced change in consumption.
        controllers.add(new AnimationController<SteamEngineBlockEntity>("main", test -> {
            SteamEngineBlockEntity be = test.animatable();
            // On the client this value comes from the update tag, so it reflects the server's last
            // synced regime.
            int rate = be.steamConsumeRateMbPerTick;
            // Idle plays at normal speed; resetting to 1.0 undoes any speed left over from
            // running.
            if (rate <= 0) {
                test.controller().setAnimationSpeed(1.0);
                return test.setAndContinue(IDLE_ANIM);
            }
            // 4 mb/t = 1.0, 8 mb/t = 2.0 — proportional speed.
            test.controller().setAnimationSpeed(rate / 4.0);
            // setAndContinue keeps the looping running animation going instead of restarting it on
            // each evaluation.
            return test.setAndContinue(RUNNING_ANIM);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the single cache created when the entity was constructed.
        return cache;
    }
}
