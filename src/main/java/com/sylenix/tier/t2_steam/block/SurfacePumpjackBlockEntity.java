package com.sylenix.tier.t2_steam.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.fluid.SylenixFluids;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.quest.event.hooks.OilExtractionHooks;
import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.SurfacePumpjackMenu;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * T2 Surface Pumpjack — extraction consumer that draws SU/RPM from the
 * shaft network and pulls crude oil from the {@link OilSeepBlockEntity}
 * straight beneath it into a 10 B internal tank, which is flushed into the
 * neighbor on the back face.
 *
 * <p><b>Consumer behavior:</b>
 * <ul>
 *   <li>{@link IRotationalNode#getRole()} {@code == CONSUMER}</li>
 *   <li>{@link IRotationalNode#getSURequired()} 8 SU</li>
 *   <li>{@link IRotationalNode#getPreferredRPM()} 16</li>
 *   <li>{@link IRotationalNode#onNetworkTick} caches RPM and SU availability via
 *       setChanged + sendBlockUpdated only when either changes.</li>
 * </ul>
 */
public class SurfacePumpjackBlockEntity extends BlockEntity implements MenuProvider, GeoBlockEntity, IRotationalNode {

    /* ─── Mod-specific constants ────────────────────────────────────────── */
    private static final long SU_REQUIRED = 8L;
    /**
     * Also the threshold for suAvailable in onNetworkTick; below 16 RPM the pump does not extract.
     */
    private static final int MIN_RPM = 16;
    /**
     * This is 10 B. Extraction is capped by free space, so the tank never holds more than this.
     */
    public static final int OUTPUT_BUFFER_CAPACITY_MB = 10_000;
    /**
     * Pulled once per TICK_INTERVAL run, so at most 25 mB every 4 game ticks. The same figure is
     * advertised as the producer rate.
     */
    public static final int EXTRACT_PER_TICK_MB = 25;
    public static final int TICK_INTERVAL = 4;
    /** Output tank pressure = 1.0 MPa. */
    private static final int OUTPUT_PRESSURE_TENTHS = 10;
    /** Output tank temperature = 295 K (~ambient). */
    private static final int OUTPUT_TEMPERATURE_K = 295;

    /* ─── ContainerData indices ─────────────────────────────────────────── */
    public static final int IDX_RUNNING = 0;
    public static final int IDX_OUTPUT_MB = 1;
    public static final int IDX_RPM = 2;
    public static final int IDX_BELOW_SEEP_REMAINING_MB_X10 = 3;
    /** 0 = idle / disabled, 1 = running, 2 = no seep below, 3 = no SU, 4 = seep depleted. */
    public static final int IDX_PUMPJACK_STATUS = 4;
    /** 0 = off, 1 = on (read from the player-controlled ON/OFF switch). */
    public static final int IDX_ON_OFF = 5;
    public static final int CONTAINER_DATA_SIZE = 6;

    /** Status codes for {@link #IDX_PUMPJACK_STATUS}. */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_NO_SEEP = 2;
    public static final int STATUS_NO_SU = 3;
    public static final int STATUS_DEPLETED = 4;

    /** Menu button IDs. */
    public static final int BUTTON_TOGGLE_ON_OFF = 0;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation RUNNING = RawAnimation.begin().thenLoop("running");

    /* ─── State ─────────────────────────────────────────────────────────── */
    private FluidStack tankStack = FluidStack.EMPTY;
    /**
     * Only non-empty crude oil stacks are accepted from outside.
     */
    private final SlottedFluidHandler.Tank tank = new SlottedFluidHandler.Tank() {
        @Override public FluidStack stack() { return tankStack; }
        @Override public int capacity() { return OUTPUT_BUFFER_CAPACITY_MB; }
        @Override public boolean canAccept(FluidStack proposed) {
            return !proposed.isEmpty() && proposed.is(SylenixFluids.CRUDE_OIL_SOURCE.get());
        }
        @Override public void set(FluidStack stack) { tankStack = stack; }
    };
    private final SlottedFluidHandler externalHandler = SlottedFluidHandler.of(
            List.of(), List.of(tank), this::onTankChanged);

    /**
     * Exposes the output tank as a {@link FluidNodeRole#PRODUCER} on the back
     * face of the fluid network.
     */
    private final IFluidNode extractNode = new IFluidNode() {
        @Override public FluidNodeRole role() { return FluidNodeRole.PRODUCER; }
        // Only the back face (opposite FACING) joins the fluid network; it is the same face
        // pushOutputDownstream targets.
        @Override public Set<Direction> connectedFaces(BlockState state) {
            Direction facing = state.getValue(SurfacePumpjackBlock.FACING);
            return EnumSet.of(facing.getOpposite());
        }
        @Override public java.util.Optional<IFluidNode.ProduceTarget> produceTarget() {
            // With an empty tank, the node offers no producer target until oil arrives.
            if (tankStack.isEmpty()) return java.util.Optional.empty();
            return java.util.Optional.of(new IFluidNode.ProduceTarget(
                    net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(tankStack.getFluid()),
                    OUTPUT_PRESSURE_TENTHS,
                    OUTPUT_TEMPERATURE_K,
                    EXTRACT_PER_TICK_MB));
        }
    };

    private int cachedRpm = 0;
    private boolean suAvailable = false;
    private boolean onOff = true;
    /**
     * This counter is not persisted, so the 4-tick phase restarts from zero after a reload.
     */
    private int tickCounter = 0;
    private int statusCode = STATUS_IDLE;
    /** Set the first time the pump successfully extracts crude oil. Server-only. */
    private boolean firstCrudeOilFired = false;

    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    public SurfacePumpjackBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.SURFACE_PUMPJACK_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Both managers are marked dirty so the pump is picked up as a shaft consumer and as a
        // fluid producer after a chunk load.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
            // Also mark the fluid network dirty so the pumpjack's extractNode gets
            // picked up as a producer.
            FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    /* ─── Read accessors ────────────────────────────────────────────────── */

    public int currentRpm() { return cachedRpm; }
    public boolean isOn() { return onOff; }
    public int statusCode() { return statusCode; }
    public boolean isRunning() { return statusCode == STATUS_RUNNING; }
    public FluidStack outputBuffer() { return tankStack; }
    public int outputBufferMb() { return tankStack.getAmount(); }
    /** True after the pump's first successful crude oil extraction. */
    public boolean firstCrudeOilFired() { return firstCrudeOilFired; }

    /** mB remaining in the seep directly below; 0 if the pump is misplaced. */
    public int belowSeepRemainingMb() {
        // The level is null before the entity is placed in a world.
        if (level == null) return 0;
        BlockPos below = worldPosition.below();
        if (level.getBlockEntity(below) instanceof OilSeepBlockEntity seep) {
            return seep.getRemainingMb();
        }
        return 0;
    }

    public ResourceHandler<FluidResource> outputHandler() { return externalHandler; }

    /** Producer-side fluid node for the FluidNetwork graph. */
    public IFluidNode extractNode() { return extractNode; }

    private void onTankChanged() {
        setChanged();
        syncToClient();
    }

    /* ─── Mutate / toggle ───────────────────────────────────────────────── */

    public void setOnOff(boolean value) {
        if (this.onOff != value) {
            this.onOff = value;
            setChanged();
            syncToClient();
        }
    }

    /** Inverts the current state. Tied to {@link #BUTTON_TOGGLE_ON_OFF}. */
    public void toggleOnOff() { setOnOff(!onOff); }

    /**
     * A block update is sent only on an actual change, not on every run that repeats the same
     * status.
     */
    void setStatus(int code) {
        if (this.statusCode != code) {
            this.statusCode = code;
            setChanged();
            syncToClient();
        }
    }

    /* ─── Per-tick logic ────────────────────────────────────────────────── */

    /**
     * Server-side tick body. Throttled to once every {@link #TICK_INTERVAL} ticks.
     * Flushes the tank into the back-face neighbor, pulls crude oil from the seep
     * directly below into the internal tank, and fires the {@link RecipeCompletedHooks}
     * first-fire trigger on the first successful extraction.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, SurfacePumpjackBlockEntity be) {
        // The counter is advanced only on the server.
        if (level.isClientSide()) return;
        be.tickCounter++;
        if (be.tickCounter < TICK_INTERVAL) return;
        be.tickCounter = 0;

        // Producer-side: flush the tank into the neighbor on the back face.
        be.pushOutputDownstream(level, pos, state);

        // The order of these checks sets which status wins: off, then no SU, then no seep, then
        // depleted.
        if (!be.onOff) { be.setStatus(STATUS_IDLE); return; }
        if (!be.suAvailable) { be.setStatus(STATUS_NO_SU); return; }

        BlockPos seepPos = pos.below();
        if (!(level.getBlockEntity(seepPos) instanceof OilSeepBlockEntity seep)) {
            be.setStatus(STATUS_NO_SEEP);
            return;
        }
        if (seep.isDepleted()) {
            be.setStatus(STATUS_DEPLETED);
            return;
        }
        // For example, a tank at 9,990 mB gives free 10 and wanted 10; a full tank gives wanted 0.
        int free = OUTPUT_BUFFER_CAPACITY_MB - be.tankStack.getAmount();
        int wanted = Math.min(free, EXTRACT_PER_TICK_MB);
        if (wanted <= 0) {
            // Buffer is full. Keep status RUNNING (we're functioning) but don't touch the seep.
            be.setStatus(STATUS_RUNNING);
            return;
        }
        // Only the amount the seep reports as consumed goes into the tank. Zero or less is treated
        // as a dry seep and marked depleted.
        int consumed = seep.decrement(wanted);
        if (consumed <= 0) {
            seep.markDepleted(level.getBlockState(seepPos));
            be.setStatus(STATUS_DEPLETED);
            return;
        }
        be.fillBufferInternal(consumed);
        be.setStatus(STATUS_RUNNING);
        // Report the extracted amount to the oil extraction hooks.
        if (level instanceof net.minecraft.server.level.ServerLevel yieldLevel) {
            OilExtractionHooks.fire(yieldLevel, pos, consumed);
        }
        // First-fire research + quest completion.
        if (!be.firstCrudeOilFired && level instanceof ServerLevel sl) {
            // The flag is set and saved before the triggers fire, and it persists, so they fire
            // once per pump even across reloads.
            be.firstCrudeOilFired = true;
            be.setChanged();
            Identifier crudeOilId = Identifier.parse("sylenix:crude_oil");
            ResearchTriggerDispatcher.INSTANCE.fireRecipeCompleted(
                    sl, pos, "surface_pumpjack_extraction", crudeOilId);
            RecipeCompletedHooks.fire(
                    sl, pos, "surface_pumpjack_extraction", crudeOilId);
        }
        // If the seep just ran dry, mark it depleted.
        if (seep.isDepleted()) {
            // If this extraction emptied the seep, it is marked depleted now rather than on the
            // next run.
            seep.markDepleted(level.getBlockState(seepPos));
        }
    }

    /**
     * Keeps the existing fluid and adds to it; the caller has already limited mb to the free
     * space.
     */
    private void fillBufferInternal(int mb) {
        if (mb <= 0) return;
        if (tankStack.isEmpty()) {
            tankStack = new FluidStack(SylenixFluids.CRUDE_OIL_SOURCE.get(), mb);
        } else {
            tankStack = tankStack.copyWithAmount(tankStack.getAmount() + mb);
        }
        setChanged();
        syncToClient();
    }

    /**
     * Pushes the tank's contents into the neighbor on the back face (the "connection
     * point" of the pumpjack). If the neighbor doesn't expose a fluid capability
     * the tank is left intact.
     */
    private void pushOutputDownstream(Level level, BlockPos pos, BlockState state) {
        if (tankStack.isEmpty()) return;
        Direction outputFace = state.getValue(SurfacePumpjackBlock.FACING).getOpposite();
        BlockPos targetPos = pos.relative(outputFace);
        ResourceHandler<FluidResource> downstream =
                level.getCapability(Capabilities.Fluid.BLOCK, targetPos, outputFace.getOpposite());
        if (downstream == null) return;
        // The transaction is committed only if something was inserted; otherwise it closes
        // uncommitted. For example, 100 mB with the neighbor taking 60 leaves 40.
        try (Transaction tx = Transaction.openRoot()) {
            int pushed = downstream.insert(FluidResource.of(tankStack.getFluid()), tankStack.getAmount(), tx);
            if (pushed > 0) {
                int remaining = tankStack.getAmount() - pushed;
                tankStack = (remaining <= 0) ? FluidStack.EMPTY : tankStack.copyWithAmount(remaining);
                setChanged();
                syncToClient();
                tx.commit();
            }
        }
    }

    /* ─── IRotationalNode (consumer side) ───────────────────────────────── */

    @Override public RotationalRole getRole() { return RotationalRole.CONSUMER; }
    @Override public long getSUProvided() { return 0L; }
    @Override public long getSURequired() { return SU_REQUIRED; }
    @Override public int getPreferredRPM() { return MIN_RPM; }

    @Override
    public Direction.Axis getInputAxis() {
        // Input and output share one axis, perpendicular to FACING; for example, facing NORTH
        // turns clockwise to EAST, which is the X axis.
        return getBlockState().getValue(SurfacePumpjackBlock.FACING).getClockWise().getAxis();
    }

    @Override
    public Direction.Axis getOutputAxis() {
        return getBlockState().getValue(SurfacePumpjackBlock.FACING).getClockWise().getAxis();
    }

    /**
     * Network tick callback.
     * When the network is missing or {@code net.frozen()} is true, the pump freezes
     * (cachedRpm = 0, suAvailable = false) and extracts nothing.
     */
    @Override
    public void onNetworkTick(NetworkState net) {
        if (level == null || level.isClientSide()) return;
        // A missing or frozen network reads as 0 RPM with no SU. SU counts as available only at 16
        // RPM or more.
        int newRpm = (net == null || net.frozen()) ? 0 : net.rpm();
        boolean newSuAvailable = (net != null) && !net.frozen() && (net.rpm() >= MIN_RPM);
        // The sync is skipped when neither value changed, avoiding a block update every network
        // tick.
        if (newRpm != cachedRpm || newSuAvailable != suAvailable) {
            cachedRpm = newRpm;
            suAvailable = newSuAvailable;
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    /* ─── Persistence ──────────────────────────────────────────────────── */

    private static final String NBT_OUTPUT = "output_buffer";
    private static final String NBT_ON_OFF = "on_off";
    private static final String NBT_STATUS = "status_code";
    private static final String NBT_FIRST_OIL = "first_crude_oil_fired";
    private static final String NBT_RPM = "rpm";

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing or unreadable tank entry loads as empty; on/off defaults to on.
        this.tankStack = in.read(NBT_OUTPUT, FluidStack.OPTIONAL_CODEC).orElse(FluidStack.EMPTY);
        this.onOff = in.getBooleanOr(NBT_ON_OFF, true);
        this.statusCode = in.getIntOr(NBT_STATUS, STATUS_IDLE);
        this.firstCrudeOilFired = in.getBooleanOr(NBT_FIRST_OIL, false);
        this.cachedRpm = in.getIntOr(NBT_RPM, cachedRpm);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.store(NBT_OUTPUT, FluidStack.OPTIONAL_CODEC, tankStack);
        out.putBoolean(NBT_ON_OFF, onOff);
        out.putInt(NBT_STATUS, statusCode);
        out.putBoolean(NBT_FIRST_OIL, firstCrudeOilFired);
    }

    private void syncToClient() {
        // Calls made on the client are ignored; only the server sends block updates.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = saveCustomOnly(registries);
        tag.putInt(NBT_RPM, cachedRpm);
        return tag;
    }

    /* ─── MenuProvider ─────────────────────────────────────────────────── */

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.surface_pumpjack");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new SurfacePumpjackMenu(containerId, playerInv, this, dataAccess);
    }

    public final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int index) {
            return switch (index) {
                // Derived from statusCode rather than stored separately.
                case IDX_RUNNING -> isRunning() ? 1 : 0;
                case IDX_OUTPUT_MB -> tankStack.getAmount();
                case IDX_RPM -> cachedRpm;
                case IDX_BELOW_SEEP_REMAINING_MB_X10 -> belowSeepRemainingMbX10();
                case IDX_PUMPJACK_STATUS -> statusCode;
                case IDX_ON_OFF -> onOff ? 1 : 0;
                default -> 0;
            };
        }
        // Writes are ignored; the menu only mirrors the entity's state.
        @Override public void set(int index, int value) { /* read-only */ }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };

    /** Remaining seep mB divided by 10 so it fits a 16-bit ContainerData cell. */
    private int belowSeepRemainingMbX10() {
        if (level == null) return 0;
        BlockPos below = worldPosition.below();
        if (level.getBlockEntity(below) instanceof OilSeepBlockEntity seep) {
            // For example, 123,456 mB remaining is sent as 12,345.
            return seep.getRemainingMb() / 10;
        }
        return 0;
    }

    /* ─── GeckoLib ─────────────────────────────────────────────────────── */

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("pumpjack", test -> {
            SurfacePumpjackBlockEntity be = (SurfacePumpjackBlockEntity) test.animatable();
            // The speed is RPM/60 with a floor of 1: 0 RPM plays at 1/60 speed and 16 RPM at about
            // 0.27.
            test.controller().setAnimationSpeed(Math.max(1, be.currentRpm()) / 60.0);
            return test.setAndContinue(be.isRunning() ? RUNNING : IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
