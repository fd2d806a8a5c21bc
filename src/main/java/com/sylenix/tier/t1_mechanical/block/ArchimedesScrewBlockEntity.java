/*
 * Acts as a consumer on the shaft network and a producer on the fluid network. Each network tick,
 * onNetworkTick caches RPM and sense for the animation and menu. If the shaft turns at MIN_RPM or
 * more and a water source lies below, it adds up to 50 mB to a 1000 mB tank. It then pushes the
 * tank into a fluid handler above inside a transaction, or, with no handler there, places a water
 * block once a full bucket is stored. The tank is exposed through a SlottedFluidHandler that
 * accepts only water. The saved data doubles as the client update tag, so the client-side GeckoLib
 * controller sees the synced RPM and sense.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.compat.geckolib.GeckoLibBridge;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.menu.ArchimedesScrewMenu;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * BE for {@link ArchimedesScrewBlock}.
 * <p>
 * While the shaft network turns at {@code MIN_RPM} or faster and a water source
 * sits directly below, the screw lifts water into its internal tank. The tank
 * is pushed into the fluid handler above; with no handler above, a full bucket
 * is placed as a water block instead. The {@code spin} animation speed follows
 * the signed RPM.
 */
public class ArchimedesScrewBlockEntity extends ChalkableBlockEntity
        implements IRotationalNode, IFluidNode, GeoBlockEntity, MenuProvider {

    /** Fluid id reported to the fluid network. */
    private static final Identifier WATER_FLUID_ID = Identifier.parse("minecraft:water");

    /** 2.0 bar -> 20 tenths of a bar. */
    private static final int SCREW_PRESSURE_TENTHS = 20;
    /** 290 K, roughly 17C. */
    private static final int SCREW_TEMPERATURE_K = 290;

    /** SU load drawn from the shaft network. */
    private static final long SU_REQUIRED = 6;
    /** Minimum RPM for a lift tick to fire. */
    private static final int MIN_RPM = 8;
    /** mB/tick lifted. */
    private static final int LIFT_PER_TICK_MB = 50;
    /** Internal tank capacity. */
    public static final int TANK_CAPACITY_MB = 1000;

    /** Amount drained from the tank when a water block is placed above. */
    private static final int FALLBACK_PLACE_AMOUNT_MB = 1000;

    /**
     * The loop's playback speed is not fixed here; registerControllers sets it each frame from the
     * signed RPM.
     */
    private static final RawAnimation SPIN_LOOP =
            RawAnimation.begin().thenLoop("spin");

    private final AnimatableInstanceCache cache = GeckoLibBridge.createInstanceCache(this);

    /**
     * This is the only storage for the tank. The adapter, lifting, pushing, block placement and
     * saving all read or replace this field. It is reset to FluidStack.EMPTY when drained to zero
     * or below.
     */
    private FluidStack tankStack = FluidStack.EMPTY;

    /** Last RPM and sense seen from the shaft network; drive the spin animation. */
    private int cachedRpm = 0;
    /**
     * The sign multiplies cachedRpm into the signed RPM. It becomes 0 only when the network state
     * is null. Unlike the RPM, it is not clamped on load.
     */
    private int cachedSense = 0;

    /**
     * The adapter reads and replaces tankStack directly. canAccept rejects empty stacks and
     * anything other than water, so outside fills can only add water.
     */
    private final SlottedFluidHandler.Tank tank = new SlottedFluidHandler.Tank() {
        @Override public FluidStack stack() { return tankStack; }
        @Override public int capacity() { return TANK_CAPACITY_MB; }
        @Override public boolean canAccept(FluidStack proposed) {
            if (proposed.isEmpty()) return false;
            return proposed.is(Fluids.WATER);
        }
        @Override public void set(FluidStack stack) { tankStack = stack; }
    };

    /**
     * onTankChanged is given as the change callback, so tank changes made through this handler are
     * marked for saving and synced like internal changes.
     */
    private final SlottedFluidHandler externalHandler = SlottedFluidHandler.of(
            List.of(),      // no item slots
            List.of(tank),
            this::onTankChanged);

    public ArchimedesScrewBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.ARCHIMEDES_SCREW_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only on the server: marks this position dirty in both the shaft and the fluid network
        // managers so they take this node into account after it loads.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
            FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // On the server, only the fluid network manager is marked dirty at this position when the
        // entity is removed.
        if (level instanceof ServerLevel sl) {
            FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    // ---- IRotationalNode ------------------------------------------------

    @Override
    public RotationalRole getRole() { return RotationalRole.CONSUMER; }
    @Override
    public long getSUProvided() { return 0L; }
    @Override
    public long getSURequired() { return SU_REQUIRED; }
    @Override
    public int getPreferredRPM() { return MIN_RPM; }
    @Override
    public Direction.Axis getInputAxis() {
        // The shaft runs perpendicular to facing: facing NORTH turns clockwise to EAST, giving the
        // X axis. Input and output share this axis.
        return getFacing().getClockWise().getAxis();
    }
    @Override
    public Direction.Axis getOutputAxis() {
        return getFacing().getClockWise().getAxis();
    }

    // ---- IFluidNode ------------------------------------------------------

    /**
     * Offers stored water to the fluid network through the top face.
     */
    @Override
    public FluidNodeRole role() { return FluidNodeRole.PRODUCER; }

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        // Only the top face links to the fluid network.
        return EnumSet.of(Direction.UP);
    }

    @Override
    public Optional<IFluidNode.ProduceTarget> produceTarget() {
        // Nothing is offered while the tank is empty. Otherwise the advertised rate is always
        // LIFT_PER_TICK_MB, whatever amount is stored.
        if (tankStack.isEmpty()) return Optional.empty();
        return Optional.of(new IFluidNode.ProduceTarget(
                WATER_FLUID_ID,
                SCREW_PRESSURE_TENTHS,
                SCREW_TEMPERATURE_K,
                LIFT_PER_TICK_MB));
    }

    private Direction getFacing() {
        // Requires the block state to carry ArchimedesScrewBlock.FACING.
        return getBlockState().getValue(ArchimedesScrewBlock.FACING);
    }

    // ---- Tank accessor ----------------------------------------------------

    public ResourceHandler<FluidResource> tankHandler() { return externalHandler; }
    public int tankAmount() { return tankStack.getAmount(); }
    public int currentRpm() { return cachedRpm; }
    /**
     * For example, 16 RPM with sense -1 gives -16, which reverses the spin animation.
     */
    public int currentSignedRpm() { return cachedRpm * cachedSense; }

    /**
     * Two-slot container data for the menu. Slot 0 = tank amount, 1 = rpm.
     */
    public final ContainerData dataAccess = new ContainerData() {
        // Slot 0 is derived live from tankStack and slot 1 from cachedRpm. Any other index reads
        // 0.
        @Override public int get(int i) {
            return switch (i) {
                case 0 -> tankStack.getAmount();
                case 1 -> cachedRpm;
                default -> 0;
            };
        }
        @Override public void set(int i, int v) {
            // Writes only affect slot 1. A write to slot 0 is dropped because the tank amount
            // always comes from tankStack.
            switch (i) {
                case 1 -> cachedRpm = v;
                default -> {}
            }
        }
        // Must stay at 2 to match the slots handled in get and set.
        @Override public int getCount() { return 2; }
    };

    private void onTankChanged() {
        setChanged();
        syncToClient();
    }

    // ---- Rotational network tick ------------------------------------------

    @Override
    public void onNetworkTick(NetworkState state) {
        // The block only simulates on the server; clients get results through block updates.
        if (level == null || level.isClientSide()) return;
        // A frozen or missing state reads as 0 RPM. The sense is kept while frozen, so the signed
        // RPM is still 0.
        int newRpm = state == null || state.frozen() ? 0 : state.rpm();
        int newSense = state == null ? 0 : state.sense();
        // Updates are sent only when a value changes, not on every tick. Flag 2 sends the new data
        // to clients.
        if (newRpm != cachedRpm || newSense != cachedSense) {
            cachedRpm = newRpm;
            cachedSense = newSense;
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }

        // Only lift when the network is spinning up to preferred RPM.
        if (state == null || state.frozen() || state.rpm() < MIN_RPM) return;

        // Lift only while a water source block sits directly below.
        BlockPos below = worldPosition.below();
        BlockState belowState = level.getBlockState(below);
        // Only a water source counts; flowing water below does not lift anything.
        boolean hasWaterBelow = belowState.getFluidState().is(Fluids.WATER)
                && belowState.getFluidState().isSource();
        if (!hasWaterBelow) return;

        // Move 50 mB/tick from the world into the tank up to capacity.
        int free = TANK_CAPACITY_MB - tankStack.getAmount();
        // Filling stops at capacity: with 980 mB stored, free is 20, so only 20 mB is added.
        if (free > 0) {
            int filled = Math.min(LIFT_PER_TICK_MB, free);
            // An empty stack has no fluid to copy, so a new water stack is built. Otherwise
            // copyWithAmount keeps the existing fluid.
            if (tankStack.isEmpty()) {
                tankStack = new FluidStack(Fluids.WATER, filled);
            } else {
                tankStack = tankStack.copyWithAmount(tankStack.getAmount() + filled);
            }
            setChanged();
            syncToClient();
        }

        // Push tank water upward into the fluid handler above.
        if (!tankStack.isEmpty()) {
            // Looks up a fluid handler in the block above, reached through its bottom face.
            ResourceHandler<FluidResource> upstream = level.getCapability(
                    Capabilities.Fluid.BLOCK, worldPosition.above(), Direction.DOWN);
            if (upstream != null) {
                // The transaction is committed only when something was inserted; closing it
                // uncommitted rolls back the insert. Example: 300 mB stored and 120 accepted
                // leaves 180.
                try (Transaction tx = Transaction.openRoot()) {
                    int pushed = upstream.insert(
                            FluidResource.of(Fluids.WATER),
                            tankStack.getAmount(), tx);
                    if (pushed > 0) {
                        int remaining = tankStack.getAmount() - pushed;
                        tankStack = remaining <= 0 ? FluidStack.EMPTY
                                : tankStack.copyWithAmount(remaining);
                        setChanged();
                        syncToClient();
                        tx.commit();
                    }
                }
                // If a handler is present, no water is ever placed, even when it accepts nothing.
                // The tank then fills to capacity and lifting adds nothing more.
                return; // a handler sits above, so never place a block
            }
        }

        // No handler above: once the tank holds a bucket, place a water
        // block directly above if that spot is free.
        if (tankStack.getAmount() >= FALLBACK_PLACE_AMOUNT_MB) {
            BlockPos above = worldPosition.above();
            BlockState aboveState = level.getBlockState(above);
            // Requires a replaceable spot with no fluid, so any water already above, source or
            // flowing, prevents placement.
            if (aboveState.canBeReplaced() && aboveState.getFluidState().isEmpty()) {
                // Flag 3 updates neighbours and notifies clients. Taking FALLBACK_PLACE_AMOUNT_MB
                // from a 1000 mB tank leaves 0, which resets tankStack to EMPTY.
                level.setBlock(above, Fluids.WATER.defaultFluidState().createLegacyBlock(), 3);
                int remaining = tankStack.getAmount() - FALLBACK_PLACE_AMOUNT_MB;
                tankStack = remaining <= 0 ? FluidStack.EMPTY : tankStack.copyWithAmount(remaining);
                setChanged();
                syncToClient();
            }
        }
    }

    // ---- Sync / NBT ----------------------------------------------------

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the same fields as saveAdditional, so the client receives the tank, the RPM and
        // the sense. Fields left out because they hold default values load back as those defaults.
        return saveCustomOnly(registries);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing "tank" key loads as an empty tank, matching saveAdditional, which skips an
        // empty tank.
        tankStack = in.read("tank", FluidStack.OPTIONAL_CODEC).orElse(FluidStack.EMPTY);
        // The RPM is clamped to 0 or above; the sense keeps its sign.
        cachedRpm = Math.max(0, in.getIntOr("cached_rpm", 0));
        cachedSense = in.getIntOr("cached_sense", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Default values are not written; loadAdditional supplies the same defaults when a key is
        // absent.
        if (!tankStack.isEmpty()) {
            out.store("tank", FluidStack.OPTIONAL_CODEC, tankStack);
        }
        if (cachedRpm > 0) out.putInt("cached_rpm", cachedRpm);
        if (cachedSense != 0) out.putInt("cached_sense", cachedSense);
    }

    // ---- GeckoLib plumbing ----------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("spin", test -> {
            ArchimedesScrewBlockEntity be = (ArchimedesScrewBlockEntity) test.animatable();
            // Speed is the signed RPM divided by 60: 30 RPM with sense -1 gives -0.5. At 0 RPM the
            // loop stands still.
            test.controller().setAnimationSpeed(be.currentSignedRpm() / 60.0);
            return test.setAndContinue(SPIN_LOOP);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    // ---- MenuProvider ---------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.archimedes_screw");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu receives dataAccess and reads the tank amount and RPM through its two slots.
        return new ArchimedesScrewMenu(containerId, playerInv, worldPosition, dataAccess);
    }
}
