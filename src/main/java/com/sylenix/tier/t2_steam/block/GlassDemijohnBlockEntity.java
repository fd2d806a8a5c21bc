package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.tier.t2_steam.Tier2Steam;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/**
 * Glass Demijohn BE — single-tank fluid storage node. One 4000-mB tank;
 * switching contents requires draining first, since the tank's
 * {@code canAccept} predicate refuses to mix different fluids.
 */
public class GlassDemijohnBlockEntity extends BlockEntity implements IFluidNode {

    /** Tank capacity in mB. */
    public static final int TANK_CAPACITY_MB = 4000;

    /** Stored fluid. Empty stack = empty tank. Single-tank — demijohn keeps one fluid. */
    private FluidStack tankStack = FluidStack.EMPTY;

    /** Internal `Tank` view consumed by {@link SlottedFluidHandler}. */
    private final SlottedFluidHandler.Tank tank = new SlottedFluidHandler.Tank() {
        @Override public FluidStack stack()              { return tankStack; }
        @Override public int capacity()                 { return TANK_CAPACITY_MB; }
        @Override public boolean canAccept(FluidStack proposed) {
            // An empty stack is never accepted as a fill.
            if (proposed.isEmpty()) return false;
            if (tankStack.isEmpty()) return true;
            // A non-empty tank only takes the same fluid with the same components. A different
            // fluid is refused until the tank is drained.
            return FluidStack.isSameFluidSameComponents(tankStack, proposed);
        }
        // Stores the new stack directly. Change notification comes from SlottedFluidHandler
        // calling onTankChanged.
        @Override public void set(FluidStack stack)     { tankStack = stack; }
    };

    /** Composed external view; bucket / pipe automation talks to this. */
    private final SlottedFluidHandler externalHandler
            = SlottedFluidHandler.of(List.of(tank), List.of(tank), this::onTankChanged);

    public GlassDemijohnBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.GLASS_DEMIJOHN_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            // Flags this position so the fluid network rebuilds and includes the buffer after a
            // chunk load.
            FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
        // Reconciles the fill_level blockstate with the loaded amount in case the two disagree.
        syncFillLevel();
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public ResourceHandler<FluidResource> tankHandler() { return externalHandler; }
    public int fluidAmount() { return tankStack.getAmount(); }
    public FluidStack fluidStack() { return tankStack; }
    public boolean isEmpty() { return tankStack.isEmpty(); }

    /** Single sink for tank-state notifications. Marks dirty, recomputes the
     *  in-world fill level on the blockstate (0..4), and pushes
     *  {@code sendBlockUpdated} on the server so clients re-read the BE data
     *  via {@link #getUpdatePacket}. */
    private void onTankChanged() {
        setChanged();
        syncFillLevel();
        // Only the server broadcasts, so clients receive the new tank through getUpdatePacket.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(),
                    Block.UPDATE_CLIENTS);
        }
    }

    /** Map current fluid amount to a 0..4 fill_level blockstate index. Idempotent
     *  — no-op when the index already matches. */
    private void syncFillLevel() {
        // The blockstate is only changed on the server. Clients receive it through the normal
        // block update.
        if (level == null || level.isClientSide()) return;
        BlockState state = getBlockState();
        int target = computeFillLevel(tankStack.getAmount());
        int current = state.getValue(GlassDemijohnBlock.FILL_LEVEL);
        if (current != target) {
            // UPDATE_ALL notifies neighbours as well as clients of the new fill level.
            level.setBlock(worldPosition,
                    state.setValue(GlassDemijohnBlock.FILL_LEVEL, target),
                    Block.UPDATE_ALL);
        }
    }

    /** Empty → 0, full → 4; otherwise rounded up in 1000-mB steps, capped at 4. */
    private static int computeFillLevel(int amount) {
        if (amount <= 0)         return 0;
        if (amount >= TANK_CAPACITY_MB) return 4;
        // Each level covers 1000 mB, rounded up. For example: 1 → 1, 1000 → 1, 1001 → 2, 3999 → 4.
        return Math.min(4, (amount + 999) / 1000);
    }

    // -------------------------------------------------------------------------
    // ValueInput / ValueOutput I/O
    // -------------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing "tank" key means an empty tank, matching saveAdditional, which skips the empty
        // case.
        tankStack = in.read("tank", FluidStack.OPTIONAL_CODEC).orElse(FluidStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // An empty tank writes nothing. loadAdditional treats the absent key as EMPTY.
        if (!tankStack.isEmpty()) out.store("tank", FluidStack.OPTIONAL_CODEC, tankStack);
    }

    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client sync tag carries the saved tank contents.
        return saveCustomOnly(registries);
    }

    // =========================================================================
    // === IFluidNode ==========================================================
    // =========================================================================

    /** Demijohn is a buffer. */
    @Override
    public FluidNodeRole role() { return FluidNodeRole.BUFFER; }

    /**
     * At 100 mB per tick, a full 4000 mB tank needs at least 40 ticks to drain.
     */
    @Override
    public int maxFlowRateMbPerTick() { return DEMIJOHN_FLOW_RATE_MB; }

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        // Connects on every face.
        return EnumSet.allOf(Direction.class);
    }

    @Override
    public Optional<ProduceTarget> produceTarget() {
        // An empty tank offers nothing to the network.
        if (tankStack.isEmpty()) return Optional.empty();
        Identifier fluidId = BuiltInRegistries.FLUID
                .getKey(tankStack.getFluid());
        // The fluid is reported by its registry id, with the fixed demijohn conditions below.
        return Optional.of(new ProduceTarget(fluidId,
                DEMIJOHN_PRESSURE_TENTHS, DEMIJOHN_TEMPERATURE_K, DEMIJOHN_FLOW_RATE_MB));
    }

    /** Fixed pressure, temperature and flow rate reported to the fluid network. */
    private static final int DEMIJOHN_PRESSURE_TENTHS = 10;
    /**
     * 290 K is about 17 °C. Pressure 10 in tenths means 1.0.
     */
    private static final int DEMIJOHN_TEMPERATURE_K   = 290;
    private static final int DEMIJOHN_FLOW_RATE_MB    = 100;
}
