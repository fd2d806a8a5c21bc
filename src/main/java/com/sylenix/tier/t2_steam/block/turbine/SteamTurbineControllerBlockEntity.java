package com.sylenix.tier.t2_steam.block.turbine;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.fluid.SylenixFluids;
import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNetworkState;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.multiblock.pattern.MatchResult;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.quest.event.hooks.MultiblockFormedHooks;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.turbine.SteamTurbineControllerMenu;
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Controller BlockEntity for the steam turbine multiblock.
 *
 * <h3>Capacity-poll demand model (Fed/Starved)</h3>
 * {@link #serverTick} reads the pressure and temperature of the fluid network
 * on the input face and declares the ceiling {@link TurbineSteamRegime.Regime}'s
 * appetite as {@link #steamDemandMb} (0 when off or unassembled). That demand is
 * exposed as {@code steamInTank.capacity()}; each delivery into the tank is
 * recorded in {@link #lastDeliveredMb}, and {@link TurbineSteamRegime#decide}
 * picks the output regime from the inlet state and the recent delivery.
 *
 * <h3>Reporting</h3>
 * Every TICK_INTERVAL ticks the controller publishes new SU/RPM into its
 * producer registration via {@link IRotationalNode#getSUProvided} +
 * {@link IRotationalNode#getPreferredRPM}; on change it dirties the shaft
 * network manager. {@link #onDisassembled()} zeroes the reported output.
 */
public class SteamTurbineControllerBlockEntity extends AbstractMultiblockController
        implements MenuProvider, IRotationalNode, IFluidNode, GeoBlockEntity {

    /**
     * Used both for pattern matching and as the id passed to the research and quest hooks on
     * formation.
     */
    public static final Identifier PATTERN_ID = Identifier.parse("sylenix:steam_turbine");
    public static final Identifier STEAM_ID = Identifier.parse("sylenix:steam");

    /**
     * Pressures are in tenths, so 15 means 1.5 and 30 means 3.0.
     */
    public static final int LOW_PRESSURE_TENTHS = 15;
    public static final int HIGH_PRESSURE_TENTHS = 30;
    public static final int LOW_PRESSURE_TEMP_K = 450;
    public static final int HIGH_PRESSURE_TEMP_K = 600;
    public static final long LOW_PRESSURE_SU = 64L;
    public static final long HIGH_PRESSURE_SU = 96L;
    /** Low-pressure preferred RPM. */
    public static final int LOW_PRESSURE_RPM = 90;
    /** High-pressure preferred RPM. */
    public static final int HIGH_PRESSURE_RPM = 120;

    public static final double TURBINE_EFFICIENCY = 0.7;

    private static final int TICK_INTERVAL = 4;

    /** Sync-data slot indices. */
    public static final int IDX_PRESSURE_TENTHS = 0;
    /**
     * Indices must stay distinct and within 0..CONTAINER_DATA_SIZE-1, because dataAccess switches
     * on them and the menu reads them by slot.
     */
    public static final int IDX_TEMP_K = 1;
    public static final int IDX_OUTPUT_SU = 2;
    public static final int IDX_OUTPUT_RPM = 3;
    public static final int IDX_ON_OFF = 4;
    public static final int IDX_FORMED = 5;
    public static final int IDX_DISAGREEMENT = 6;
    /** Wet-steam consume per tick. */
    public static final int IDX_STEAM_CONSUME_MB = 7;
    /**
     * Must be one past the highest IDX_ value, since getCount() reports it to the menu.
     */
    public static final int CONTAINER_DATA_SIZE = 8;

    public static final int BUTTON_TOGGLE_ON_OFF = 0;

    /**
     * Starts on; loadAdditional defaults a missing key to on as well.
     */
    private boolean onOff = true;
    private long currentOutputSU = 0L;
    private int currentOutputRpm = 0;
    private int currentInletPressureTenths = 0;
    private int currentInletTempK = 0;
    /** Last consumed wet-steam rate (mB/t); zero when unassembled or OFF. */
    private long currentSteamConsumeMb = 0L;
    private int tickCounter = 0;

    /**
     * Steam appetite declared through {@link #steamInTank}'s capacity.
     * {@link #serverTick} recomputes this every update cadence: the ceiling
     * regime's {@code appetiteMb} at the inlet (P, T), or {@code 0} when OFF /
     * unassembled.
     */
    private int steamDemandMb = 0;

    /**
     * mB the turbine actually received in the most recent delivery.
     * Stamped when a set through {@link #steamInTank} commits; passed to
     * {@link TurbineSteamRegime#decide}.
     */
    private int lastDeliveredMb = 0;
    /** Amount set in the open transaction; recorded as delivered when it commits. */
    private int pendingDeliveredMb = 0;

    /**
     * Server game-time of the most recent delivery ({@link #lastDeliveredMb}'
     * stamp). A delivery only counts toward the Fed/Starved decision when it
     * arrived within the last {@link #TICK_INTERVAL} ticks — older stamps
     * decay to 0 so a one-off burst doesn't latch stale full-rate output.
     */
    private long lastDeliveryGameTick = Long.MIN_VALUE;

    // outputRegime + fedStreak persist across decide() calls. They are not
    // saved, so they reset to their defaults on BE reload.

    /** Regime the most recent Fed/Starved gate produced. Default IDLE. */
    private TurbineSteamRegime.Regime outputRegime = TurbineSteamRegime.Regime.IDLE;

    /** Streak counter carried between decide() calls. */
    private int fedStreak = 0;

    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    /** Receive-only steam lane: holds nothing, records each delivery. */
    private final SlottedFluidHandler.Tank steamInTank = new SlottedFluidHandler.Tank() {
        @Override public FluidStack stack() { return FluidStack.EMPTY; }
        /** Declared demand; zero when unassembled or off. */
        @Override public int capacity() {
            // Capacity is the only demand signal the fluid network sees, so off or unassembled
            // means no steam is offered. max(0, …) keeps a negative appetite from turning into a
            // negative capacity.
            return isAssembled() && onOff ? Math.max(0, steamDemandMb) : 0;
        }
        @Override public boolean canAccept(FluidStack proposed) {
            // Accepts only steam source; empty proposals are refused.
            return !proposed.isEmpty() && proposed.is(SylenixFluids.STEAM_SOURCE.get());
        }
        @Override public void set(FluidStack stack) {
            // Nothing is stored, so stack() stays EMPTY. This only notes the amount; the commit
            // records it with the game time for serverTick. Empty stacks are ignored so they don't
            // overwrite the last amount.
            if (level == null || stack.isEmpty()) return;
            pendingDeliveredMb = stack.getAmount();
        }
    };
    private final SlottedFluidHandler steamInHandler =
            SlottedFluidHandler.of(java.util.List.of(steamInTank), java.util.List.of(), () -> {
                lastDeliveredMb = pendingDeliveredMb;
                lastDeliveryGameTick = level.getGameTime();
            });

    public SteamTurbineControllerBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.STEAM_TURBINE_CONTROLLER_BE.get(), pos, state);
    }

    /** Fluid handler exposing the steam inlet lane. */
    public SlottedFluidHandler steamInHandler() { return steamInHandler; }

    @Override
    public Identifier patternId() { return PATTERN_ID; }

    public boolean isOn() { return onOff; }
    public long outputSU() { return currentOutputSU; }
    public int outputRpm() { return currentOutputRpm; }
    public int inletPressureTenths() { return currentInletPressureTenths; }
    public int inletTempK() { return currentInletTempK; }
    public long steamConsumeMb() { return currentSteamConsumeMb; }

    /** Read the placed controller's horizontal FACING; default NORTH. */
    public Direction facing() {
        BlockState s = getBlockState();
        // Falls back to NORTH when the state lacks FACING, matching connectedFaces.
        return s.hasProperty(HorizontalDirectionalBlock.FACING)
                ? s.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
    }

    public void toggleOnOff() {
        onOff = !onOff;
        setChanged();
        // Pushes the new state immediately so the client menu and animation reflect the toggle.
        syncToClient();
    }

    /** Server-tick loop. Recomputes output and forwards to the shaft. */
    public static void tick(Level level, BlockPos pos, BlockState state, SteamTurbineControllerBlockEntity be) {
        be.serverTick();
    }

    public void serverTick() {
        // Runs only on the server; client-side calls return here.
        if (!(level instanceof ServerLevel sl)) return;

        if (!isAssembled()) {
            // Formation is retried every tick until it succeeds.
            tryForm(sl);
        }
        // Off state zeroes the demand before the TICK_INTERVAL gate so the
        // declared capacity drops to 0 immediately on toggle-off.
        if (!isAssembled() || !onOff) {
            // Clears the delivery stamp and the decide() state, so switching back on starts from
            // IDLE with no streak.
            steamDemandMb = 0;
            lastDeliveredMb = 0;
            outputRegime = TurbineSteamRegime.Regime.IDLE;
            fedStreak = 0;
            // Zeroes only on the transition, so the shaft network isn't marked dirty every tick
            // while off.
            if (currentOutputSU != 0L || currentOutputRpm != 0) {
                zeroOutput(sl);
            }
            return;
        }

        // With TICK_INTERVAL 4, calls 1–3 return and the 4th runs the update. The counter isn't
        // reset while off, so it resumes from its last value.
        if (++tickCounter < TICK_INTERVAL) return;
        tickCounter = 0;

        Direction inputFace = facing();
        FluidNetwork fluidNet = FluidNetworkManager.get(sl).networkAt(worldPosition, inputFace);
        // A missing network on the input face reads as FluidNetworkState.EMPTY rather than null.
        FluidNetworkState fs = fluidNet == null ? FluidNetworkState.EMPTY : fluidNet.state();
        int pressure = fs.pressure();
        int tempK = fs.temperatureK();
        currentInletPressureTenths = pressure;
        currentInletTempK = tempK;

        // Declare demand for the ceiling regime at this (P, T); decide()
        // below weighs the actual delivery to pick Fed vs Starved.
        TurbineSteamRegime.Regime ceil = TurbineSteamRegime.ceiling(pressure, tempK);
        // Demand is set before decide() runs, so the next delivery is sized to the ceiling regime,
        // not to the current output regime.
        steamDemandMb = ceil.appetiteMb;

        // Evaluate the Fed/Starved state machine. lastDelivered is honoured
        // only while the stamp is within one update cadence; older stamps
        // decay to 0 so a one-off burst doesn't latch stale full-rate output.
        long now = sl.getGameTime();
        // Example: a delivery stamped at tick 100 counts at an evaluation on tick 104 (4 ≤ 4) but
        // not at tick 108 (8 > 4).
        int delivered = (now - lastDeliveryGameTick) <= TICK_INTERVAL ? lastDeliveredMb : 0;
        TurbineSteamRegime.Decision d = TurbineSteamRegime.decide(
                outputRegime, fedStreak, pressure, tempK, delivered);
        outputRegime = d.regime();
        fedStreak = d.fedStreak();

        // Output follows the decided regime, which can fall below the ceiling when deliveries are
        // short.
        long newSU = outputRegime.su;
        int newRpm = outputRegime.rpm;
        long newConsume = outputRegime.appetiteMb;

        // SU, RPM and consumption are compared together, so any one changing triggers a shaft
        // update and a client sync.
        boolean changed = newSU != currentOutputSU
                || newRpm != currentOutputRpm
                || newConsume != currentSteamConsumeMb;
        currentOutputSU = newSU;
        currentOutputRpm = newRpm;
        currentSteamConsumeMb = newConsume;

        if (changed) {
            // Marks the shaft network so it re-reads getSUProvided and getPreferredRPM.
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
            setChanged();
            syncToClient();
        }

        // Cosmetic pulse so the world visibly responds to running state.
        if (newSU > 0 && level.getGameTime() % 20L < TICK_INTERVAL) {
            sl.sendParticles(ParticleTypes.CLOUD,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1.05, worldPosition.getZ() + 0.5,
                    2, 0.1, 0.05, 0.1, 0.01);
        }
    }

    /**
     * Also clears the inlet readings so the menu shows zeros while off or unassembled.
     */
    private void zeroOutput(ServerLevel sl) {
        currentOutputSU = 0L;
        currentOutputRpm = 0;
        currentInletPressureTenths = 0;
        currentInletTempK = 0;
        currentSteamConsumeMb = 0L;
        ShaftNetworkManager.get(sl).markDirty(worldPosition);
        setChanged();
        syncToClient();
    }

    @Override
    protected void onFormed(MatchResult match) {
        // Server only. The null player in playSound sends the sound to every nearby player.
        if (level == null || level.isClientSide()) return;
        level.playSound(null, worldPosition, SoundEvents.IRON_GOLEM_REPAIR, SoundSource.BLOCKS, 0.5F, 1.0F);
        syncToClient();
        if (level instanceof ServerLevel sl) {
            ResearchTriggerDispatcher.INSTANCE.fireMultiblockFormed(sl, worldPosition, PATTERN_ID);
            MultiblockFormedHooks.fire(sl, worldPosition, PATTERN_ID);
        }
    }

    @Override
    protected void onDisassembled() {
        // Clears the same values as zeroOutput but calls only syncToClient; it neither marks the
        // shaft network nor calls setChanged.
        if (level == null || level.isClientSide()) return;
        currentOutputSU = 0L;
        currentOutputRpm = 0;
        currentInletPressureTenths = 0;
        currentInletTempK = 0;
        currentSteamConsumeMb = 0L;
        syncToClient();
    }

    // -- IRotationalNode ---------------------------------------------------

    @Override
    public RotationalRole getRole() { return RotationalRole.PRODUCER; }

    @Override
    public long getSUProvided() { return currentOutputSU; }

    @Override
    public long getSURequired() { return 0L; }

    @Override
    public int getPreferredRPM() { return currentOutputRpm; }

    /**
     * Sense 1 while spinning, 0 when stopped.
     */
    @Override
    public int getProducedSense() { return currentOutputRpm > 0 ? 1 : 0; }

    @Override
    public boolean isTransform() { return false; }

    /**
     * Input and output share the facing axis, so the shaft runs straight through the controller.
     */
    @Override
    public Direction.Axis getInputAxis() { return facing().getAxis(); }

    @Override
    public Direction.Axis getOutputAxis() { return facing().getAxis(); }

    @Override
    public void onNetworkTick(NetworkState state) {
        // Publish control-unit disagreement from the network tick.
        updateDisagreementFromTick(state);
    }

    @Override
    public FluidNodeRole role() { return FluidNodeRole.CONSUMER; }

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        // Single fluid-active face — the input face.
        Direction front = state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        // Only the front face joins a fluid network, the same face serverTick queries with
        // networkAt.
        return EnumSet.of(front);
    }

    // -- Persistence -------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Only on_off is written by saveAdditional. The other keys arrive through getUpdateTag on
        // the client and otherwise default to 0.
        onOff = in.getIntOr("on_off", 1) != 0;
        currentOutputSU = in.getIntOr("output_su", 0);
        currentOutputRpm = in.getIntOr("output_rpm", 0);
        currentInletPressureTenths = in.getIntOr("inlet_pressure_tenths", 0);
        currentInletTempK = in.getIntOr("inlet_temp_k", 0);
        currentSteamConsumeMb = in.getIntOr("steam_consume_mb", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Output and inlet values are not saved; they are recomputed on the first update after
        // load.
        out.putInt("on_off", onOff ? 1 : 0);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Builds the update tag from saved custom data plus the live readings, under the same keys
        // loadAdditional reads.
        CompoundTag tag = saveCustomOnly(registries);
        // Narrowed to int to match getIntOr on load.
        tag.putInt("output_su", (int) currentOutputSU);
        tag.putInt("output_rpm", currentOutputRpm);
        tag.putInt("inlet_pressure_tenths", currentInletPressureTenths);
        tag.putInt("inlet_temp_k", currentInletTempK);
        tag.putInt("steam_consume_mb", (int) currentSteamConsumeMb);
        return tag;
    }

    // -- MenuProvider ------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.steam_turbine_controller");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // Passes dataAccess so the menu can sync these slots to the client.
        return new SteamTurbineControllerMenu(containerId, playerInv, this, dataAccess);
    }

    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int i) {
            // Unknown indices return 0.
            return switch (i) {
                case IDX_PRESSURE_TENTHS -> currentInletPressureTenths;
                case IDX_TEMP_K -> currentInletTempK;
                // ContainerData carries ints, so the long values are narrowed here.
                case IDX_OUTPUT_SU -> (int) currentOutputSU;
                case IDX_OUTPUT_RPM -> currentOutputRpm;
                case IDX_ON_OFF -> onOff ? 1 : 0;
                case IDX_FORMED -> isAssembled() ? 1 : 0;
                case IDX_DISAGREEMENT -> isInDisagreement() ? 1 : 0;
                case IDX_STEAM_CONSUME_MB -> (int) currentSteamConsumeMb;
                default -> 0;
            };
        }
        @Override
        public void set(int i, int v) {
            // Read-only; values are server-driven.
        }
        @Override
        public int getCount() { return CONTAINER_DATA_SIZE; }
    };

    // -- GeckoLib animation ------------------------------------------------

    private static final RawAnimation SPIN_LOOP = RawAnimation.begin().thenLoop("running");
    private static final RawAnimation IDLE_LOOP = RawAnimation.begin().thenLoop("idle");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("spin", test -> {
            SteamTurbineControllerBlockEntity be = (SteamTurbineControllerBlockEntity) test.animatable();
            if (be.currentOutputRpm > 0) {
                // Speed scales with RPM: 90 RPM plays at 1.5×, 120 RPM at 2.0×. This reads the
                // client copy of currentOutputRpm filled from the update tag.
                test.controller().setAnimationSpeed(be.currentOutputRpm / 60.0);
                return test.setAndContinue(SPIN_LOOP);
            }
            test.controller().setAnimationSpeed(1.0);
            return test.setAndContinue(IDLE_LOOP);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
