package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.quest.event.hooks.CisternFilledHooks;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/**
 * Block entity for the T1 Cistern.
 *
 * <p>The cistern is the water producer for the fluid network. It holds up to
 * {@link #TANK_CAPACITY_MB} mB and presents as a
 * {@link com.sylenix.fluid.network.FluidNodeRole#BUFFER} node — its
 * pressure + temperature stats advertise pure water while the tank is non-empty.
 *
 * <p>While it holds water, every {@link #HYDRATE_INTERVAL_TICKS} server ticks the
 * cistern sets nearby {@link FarmlandBlock}s to MOISTURE=7.
 *
 * <h2>Slot layout</h2>
 * <pre>
 *   index 0 : FluidResource internal tank
 * </pre>
 */
public class CisternBlockEntity extends BlockEntity implements IFluidNode {

    /** Fluid id this cistern advertises. Always vanilla water. */
    private static final Identifier WATER_FLUID_ID = Identifier.parse("minecraft:water");

    /** Stratified pressure for vanilla water. */
    private static final int CISTERN_PRESSURE_TENTHS = 10;

    /** Stratified temperature for vanilla water at room temperature (K). */
    private static final int CISTERN_TEMPERATURE_K = 290;

    /** Per-tick flow ceiling (mB). */
    private static final int CISTERN_FLOW_RATE_MB = 100;

    /** Tank capacity. 4000 mB = 4 buckets. */
    public static final int TANK_CAPACITY_MB = 4000;

    /** Hydration interval + radius. */
    private static final int HYDRATE_INTERVAL_TICKS = 20;
    /**
     * The scan covers two blocks out horizontally and one block up or down. That is a 5x5x3 box of
     * 75 positions, minus the cistern itself, so 74.
     */
    private static final int HYDRATE_RADIUS = 2;

    /**
     * Counts ticks since the last hydration pass. It is reset while the tank is empty, so a
     * refilled cistern waits a full interval before its first pass.
     */
    private int hydrateTickAccumulator = 0;

    /** Fluid tank. Empty by default. Persisted under the {@code tank} key. */
    private FluidStack tankStack = FluidStack.EMPTY;

    /** Last queried fill state. Used to detect empty->filled transitions for the quest hook. */
    private boolean wasNonEmpty = false;

    /**
     * A live view over tankStack. Reads always see the current field, and set replaces it outright
     * without any capacity check here.
     */
    private final SlottedFluidHandler.Tank tank = new SlottedFluidHandler.Tank() {
        @Override
        public FluidStack stack() {
            return tankStack;
        }

        @Override
        public int capacity() {
            return TANK_CAPACITY_MB;
        }

        @Override
        public boolean canAccept(FluidStack proposed) {
            // Cistern only accepts vanilla water.
            return !proposed.isEmpty() && proposed.is(Fluids.WATER);
        }

        @Override
        public void set(FluidStack stack) {
            tankStack = stack;
        }
    };

    /**
     * The same tank is listed for both insertion and extraction, and onTankChanged is the change
     * callback for outside transfers.
     */
    private final SlottedFluidHandler externalHandler = SlottedFluidHandler.of(
        List.<SlottedFluidHandler.Tank>of(tank),
        List.<SlottedFluidHandler.Tank>of(tank),
        this::onTankChanged
    );

    public CisternBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.CISTERN_BE.get(), pos, state);
    }

    /* ------------------------------------------------------------------ */
    /* IFluidNode wiring                                                    */
    /* ------------------------------------------------------------------ */

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server has a fluid network. Marking this position dirty makes the network pick
        // up the newly loaded node.
        if (level instanceof ServerLevel sl) {
            FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    /**
     * Returns the cistern's external fluid handler. Side-agnostic — every face reflects
     * the same {@link SlottedFluidHandler.Tank}, used for both insertion and extraction.
     */
    public ResourceHandler<FluidResource> tankHandler() {
        return externalHandler;
    }

    /** Current water amount in mB. */
    public int waterAmount() {
        return tankStack.getAmount();
    }

    public boolean isEmpty() {
        return tankStack.isEmpty();
    }

    /**
     * Drains {@code amountMb} from the tank. Returns true when the cistern had at least
     * {@code amountMb} to give (or the request was non-positive).
     */
    public boolean tryDrainWater(int amountMb) {
        // A non-positive request succeeds without touching the tank or firing a change.
        if (amountMb <= 0) {
            return true;
        }
        // The drain is all or nothing. A request larger than the stored amount removes nothing.
        if (tankStack.getAmount() < amountMb) {
            return false;
        }
        int remaining = tankStack.getAmount() - amountMb;
        // Reaching zero swaps in EMPTY, so isEmpty, the ticker and produceTarget all treat the
        // tank as empty.
        tankStack = remaining <= 0 ? FluidStack.EMPTY : tankStack.copyWithAmount(remaining);
        onTankChanged();
        return true;
    }

    /** Fills the tank with water. Returns the actual amount accepted (clamped by capacity). */
    public int tryFillWater(int amountMb) {
        if (amountMb <= 0) {
            return 0;
        }
        // If 3500 mB is stored and 1000 is offered, free is 500 and 500 is accepted. A full tank
        // gives free <= 0, so the method returns 0.
        int free = TANK_CAPACITY_MB - tankStack.getAmount();
        int filled = Math.min(free, amountMb);
        if (filled <= 0) {
            return 0;
        }
        if (tankStack.isEmpty()) {
            // An empty tank starts a new water stack. A non-empty one keeps its existing stack and
            // only grows the amount.
            tankStack = new FluidStack(Fluids.WATER, filled);
        } else {
            tankStack = tankStack.copyWithAmount(tankStack.getAmount() + filled);
        }
        onTankChanged();
        return filled;
    }

    /**
     * Runs after every tank change. It persists the change and resyncs the blockstate, then fires
     * the quest hook only on an empty-to-filled edge.
     */
    private void onTankChanged() {
        setChanged();
        syncFillLevel();
        boolean nonEmpty = !tankStack.isEmpty();
        // The hook fires once per refill: only on the server, and only when the previous change
        // left the tank empty.
        if (nonEmpty && !wasNonEmpty && level instanceof ServerLevel sl) {
            CisternFilledHooks.onCisternFilled(sl, worldPosition);
        }
        // This is updated even when the hook does not fire, so a client-side or repeated change
        // cannot trigger it later.
        wasNonEmpty = nonEmpty;
    }

    /**
     * Mirror the BE's fluid level into the {@code fill_level} blockstate so players
     * see the cistern render taller as it fills. Computed against
     * {@link #TANK_CAPACITY_MB} across the fill_level states 0..4.
     */
    private void syncFillLevel() {
        // With no level yet, there is no blockstate to update.
        if (level == null) {
            return;
        }
        BlockState state = getBlockState();
        int target = computeFillLevel(tankStack.getAmount());
        int current = state.getValue(CisternBlock.FILL_LEVEL);
        // The block is rewritten only when the bucket changes, so a small fill within one band
        // causes no block update.
        if (current != target) {
            level.setBlock(worldPosition, state.setValue(CisternBlock.FILL_LEVEL, target), Block.UPDATE_ALL);
        }
    }

    /**
     * Examples: 1 -> 1, 1000 -> 1, 1500 -> (1500+999)/1000 = 2, 3999 -> 4, 4000 or more -> 4. Any
     * positive amount shows at least level 1.
     */
    private static int computeFillLevel(int amount) {
        if (amount <= 0) {
            return 0;
        }
        if (amount >= TANK_CAPACITY_MB) {
            return 4;
        }
        // Thresholds: 1..1000=1, 1001..2000=2, 2001..3000=3, 3001..3999=4
        return Math.min(4, (amount + 999) / 1000);
    }

    /* ------------------------------------------------------------------ */
    /* Tick                                                                 */
    /* ------------------------------------------------------------------ */

    public static void serverTick(Level level, BlockPos pos, BlockState state, CisternBlockEntity be) {
        // Hydration only runs while the tank holds water.
        if (be.tankStack.isEmpty()) {
            // An empty tank also restarts the interval count.
            be.hydrateTickAccumulator = 0;
            return;
        }
        be.hydrateTickAccumulator++;
        // At 20 ticks per pass, farmland is checked once every 20 ticks while water is present.
        if (be.hydrateTickAccumulator < HYDRATE_INTERVAL_TICKS) {
            return;
        }
        be.hydrateTickAccumulator = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dy = -1; dy <= 1; dy++) {
            int y = pos.getY() + dy;
            for (int dx = -HYDRATE_RADIUS; dx <= HYDRATE_RADIUS; dx++) {
                for (int dz = -HYDRATE_RADIUS; dz <= HYDRATE_RADIUS; dz++) {
                    // Skips the cistern's own position.
                    if (dx == 0 && dz == 0 && dy == 0) {
                        continue;
                    }
                    cursor.set(pos.getX() + dx, y, pos.getZ() + dz);
                    BlockState target = level.getBlockState(cursor);
                    // Only farmland below moisture 7 is rewritten. Already wet farmland causes no
                    // block update.
                    if (target.getBlock() instanceof FarmlandBlock
                        && target.getValue(FarmlandBlock.MOISTURE) < 7
                    ) {
                        // The cursor is mutated by the loop, so an immutable copy is passed.
                        // UPDATE_CLIENTS sends the change to clients without neighbour updates. No
                        // water is drained by hydrating.
                        level.setBlock(cursor.immutable(), target.setValue(FarmlandBlock.MOISTURE, 7), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /* Persistence                                                          */
    /* ------------------------------------------------------------------ */

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key loads as EMPTY. This matches saveAdditional, which writes nothing for an
        // empty tank.
        tankStack = in.read("tank", FluidStack.OPTIONAL_CODEC).orElse(FluidStack.EMPTY);
        // Restoring the edge flag from the loaded tank stops the first change after a load from
        // firing the fill hook again.
        wasNonEmpty = !tankStack.isEmpty();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // An empty tank leaves no tank key behind.
        if (!tankStack.isEmpty()) {
            out.store("tank", FluidStack.OPTIONAL_CODEC, tankStack);
        }
    }

    /* ------------------------------------------------------------------ */
    /* IFluidNode                                                          */
    /* ------------------------------------------------------------------ */

    @Override
    public FluidNodeRole role() {
        return FluidNodeRole.BUFFER;
    }

    @Override
    public int maxFlowRateMbPerTick() {
        // At 100 mB per tick, a full 4000 mB tank can empty in 40 ticks.
        return CISTERN_FLOW_RATE_MB;
    }

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        // The cistern is a single-block reservoir — every face connects so
        // adjacent pipes can attach on any side.
        return EnumSet.allOf(Direction.class);
    }

    @Override
    public Optional<ProduceTarget> produceTarget() {
        // An empty tank advertises nothing, so the network sees no water source here.
        if (tankStack.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new ProduceTarget(
            WATER_FLUID_ID,
            CISTERN_PRESSURE_TENTHS,
            CISTERN_TEMPERATURE_K,
            CISTERN_FLOW_RATE_MB
        ));
    }
}
