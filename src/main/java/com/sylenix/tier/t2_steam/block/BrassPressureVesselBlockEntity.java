package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.platform.transfer.PressureAnchor;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.BrassPressureVesselMenu;

import java.util.EnumSet;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Pressure storage tank.
 *
 * <p>Holds a {@link FluidStack} internally together with the pressure and
 * temperature it was stored at.</p>
 *
 * <h3>Pipe connections</h3>
 * <ul>
 *   <li><b>Back</b> (FACING.opposite): insertion — IFluidNode CONSUMER, SlottedFluidHandler.</li>
 *   <li><b>Left</b> (FACING.clockwise): insertion (same).</li>
 *   <li><b>Right</b> (FACING.counterClockwise): insertion (same).</li>
 *   <li><b>Top</b>: insertion (same).</li>
 *   <li><b>Front</b> (FACING): extraction — IFluidNode PRODUCER, ProduceTarget from held fluid.</li>
 *   <li><b>Bottom</b>: extraction — same producer output as front.</li>
 * </ul>
 *
 * <h3>Container menu</h3>
 * <p>The BE also implements {@link MenuProvider} so the menu screen can be opened.</p>
 */
public class BrassPressureVesselBlockEntity extends ChalkableBlockEntity
        implements MenuProvider, PressureAnchor {

    private static final int TICK_PERIOD = 4;

    /** Tank capacity in mB (2 buckets). */
    public static final int CAPACITY_MB = 2000;
    /** Max flow per tick through the vessel's fluid nodes. */
    public static final int MAX_FLOW_MB_PER_TICK = 200;

    /**
     * This counter is not saved, so the TICK_PERIOD phase restarts after a reload.
     */
    private long localTick = 0L;

    // ---- Fluid storage --------------------------------------------------

    /** The fluid currently held in the tank, or {@link net.neoforged.neoforge.fluids.FluidStack#EMPTY}. */
    private FluidStack tankStack = FluidStack.EMPTY;

    /** Pressure stored alongside the fluid (tenths). */
    private int storedPressureTenths = 0;

    /** Temperature stored alongside the fluid (Kelvin). */
    private int storedTemperatureK = 290;

    // ---- Tank as SlottedFluidHandler.Tank -------------------------------

    private final SlottedFluidHandler.Tank tank = new SlottedFluidHandler.Tank() {
        @Override public FluidStack stack()    { return tankStack; }
        @Override public int capacity()        { return CAPACITY_MB; }

        @Override
        public boolean canAccept(FluidStack proposed) {
            // Only fluid identity is checked here. An empty tank accepts any fluid, and a filled
            // one refuses a different fluid.
            return tankStack.isEmpty() || tankStack.getFluid() == proposed.getFluid();
        }

        @Override
        public void set(FluidStack s) {
            // This replaces the held stack directly. Both handlers share this tank and pass
            // onTankChanged as their change callback.
            tankStack = s;
        }
    };

    // ---- SlottedFluidHandler for insert/extract (pipe I/O) --------------

    /** Insertion-only handler: tank exposed on insert pass, not extract pass. */
    private final SlottedFluidHandler insertHandler =
            SlottedFluidHandler.of(java.util.List.of(tank), java.util.List.of(), this::onTankChanged);

    /** Extraction-only handler: same tank, opposite exposure. */
    private final SlottedFluidHandler extractHandler =
            SlottedFluidHandler.of(java.util.List.of(), java.util.List.of(tank), this::onTankChanged);

    // ---- IFluidNode instances -------------------------------------------

    /** CONSUMER on back/left/right/top faces — incoming fluid fills the tank. */
    private final IFluidNode insertNode = new IFluidNode() {
        @Override
        public FluidNodeRole role() { return FluidNodeRole.CONSUMER; }

        /**
         * Connects on all lateral faces (back, left, right) plus top.
         * Front + bottom belong to the extraction node.
         */
        @Override
        public Set<Direction> connectedFaces(BlockState state) {
            Direction front = state.getValue(BrassPressureVesselBlock.FACING);
            // These four faces and the extract node's front and bottom are disjoint and cover all
            // six faces for any horizontal FACING.
            return EnumSet.of(
                front.getOpposite(),        // back
                front.getClockWise(),       // left
                front.getCounterClockWise(),// right
                Direction.UP                // top
            );
        }

        @Override
        public Optional<SlottedFluidHandler> fluidHandler() { return Optional.of(insertHandler); }

        @Override
        public int maxFlowRateMbPerTick() { return MAX_FLOW_MB_PER_TICK; }
    };

    /** PRODUCER on front/bottom faces — stored fluid flows to downstream consumers. */
    private final IFluidNode extractNode = new IFluidNode() {
        @Override
        public FluidNodeRole role() { return FluidNodeRole.PRODUCER; }

        @Override
        public Set<Direction> connectedFaces(BlockState state) {
            return EnumSet.of(
                state.getValue(BrassPressureVesselBlock.FACING), // front = extraction
                Direction.DOWN                                    // bottom = extraction
            );
        }

        @Override
        public Optional<ProduceTarget> produceTarget() {
            // A vessel holding fluid at zero stored pressure offers no ProduceTarget, so nothing
            // flows out of the front or bottom until pressure is adopted.
            if (tankStack.isEmpty() || storedPressureTenths == 0) return Optional.empty();
            // The producer advertises the stored pressure and temperature, capped at
            // MAX_FLOW_MB_PER_TICK.
            return Optional.of(new ProduceTarget(
                tankFluidId(), storedPressureTenths, storedTemperatureK, MAX_FLOW_MB_PER_TICK
            ));
        }
    };

    // =========================================================================
    // Lifecycle
    // =========================================================================

    public BrassPressureVesselBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.BRASS_PRESSURE_VESSEL_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            // This marks the network dirty so it is re-evaluated with this vessel after a load.
            FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    private void onTankChanged() {
        setChanged();
        // When fluid is held but no pressure is stored yet, adopt the pressure and
        // temperature of the first adjacent inlet network that has any pressure.
        if (level instanceof ServerLevel sl && !tankStack.isEmpty() && storedPressureTenths == 0) {
            BlockState state = getBlockState();
            Direction facing = state.getValue(BrassPressureVesselBlock.FACING);
            // The order is left, right, back, top. The first network with positive pressure wins
            // and the rest are not read. If none has pressure, stored pressure stays 0 and the
            // extract node produces nothing.
            for (Direction face : new Direction[]{
                    facing.getClockWise(), facing.getCounterClockWise(), facing.getOpposite(), Direction.UP}) {
                com.sylenix.fluid.network.FluidNetwork net =
                    com.sylenix.fluid.network.FluidNetworkManager.get(sl)
                        .networkAt(face == Direction.UP ? worldPosition.above() : worldPosition, face);
                com.sylenix.fluid.network.FluidNetworkState fs = net != null
                    ? net.state() : com.sylenix.fluid.network.FluidNetworkState.EMPTY;
                if (fs.pressure() > 0) {
                    storedPressureTenths  = fs.pressure();
                    storedTemperatureK    = fs.temperatureK();
                    break;
                }
            }
        }
        // If the tank just emptied, reset stored pressure immediately.
        if (tankStack.isEmpty()) {
            // This covers emptying by any path, including extraction through the front or bottom.
            // Temperature is kept.
            storedPressureTenths = 0;
        }
        // Every tank change sends an update to clients, unlike the throttled decay in tick.
        syncToClient();
    }

    // =========================================================================
    // Public API — accessors for menu screen + PressureAnchor
    // =========================================================================

    public int storedMB() { return tankStack.getAmount(); }
    public boolean hasFluid() { return !tankStack.isEmpty(); }

    /** Stored {@link FluidStack} — empty when the tank is empty. */
    public FluidStack tankStack() { return tankStack; }

    /** Fluid registry ID of the stored fluid; {@code FluidNetworkState.EMPTY_FLUID} when tank is empty. */
    public net.minecraft.resources.Identifier tankFluidId() {
        // The empty tank reports EMPTY_FLUID rather than a registry lookup.
        return tankStack.isEmpty()
            ? com.sylenix.fluid.network.FluidNetworkState.EMPTY_FLUID
            : net.minecraft.core.registries.BuiltInRegistries.FLUID
                .getKey(tankStack.getFluid());
    }

    /** Pressure rating of the vessel block; 30 if the block is not a vessel. */
    public int ratingTenths() {
        // The fallback of 30 tenths covers a state whose block is not a vessel.
        return getBlockState().getBlock() instanceof BrassPressureVesselBlock b
            ? b.ratingTenths() : 30;
    }

    public IFluidNode insertNode()  { return insertNode; }
    public IFluidNode extractNode() { return extractNode; }

    public SlottedFluidHandler insertHandler()  { return insertHandler; }
    public SlottedFluidHandler extractHandler() { return extractHandler; }

    // =========================================================================
    // Tick
    // =========================================================================

    public static void tick(Level level, BlockPos pos, BlockState state, BrassPressureVesselBlockEntity be) {
        if (level.isClientSide()) return;

        be.localTick++;
        // Work below runs only every TICK_PERIOD-th server tick. Pressure loses 1 tenth per run,
        // so 50 tenths in an empty tank take 50 × 4 = 200 ticks to reach 0.
        if (be.localTick % TICK_PERIOD != 0L) return;

        // Stored pressure of an empty tank decays toward zero.
        if (be.tankStack.isEmpty() && be.storedPressureTenths > 0) {
            be.storedPressureTenths = Math.max(0, be.storedPressureTenths - 1); // decay
            // Syncs only when the value lands on a multiple of 5, which limits packets. The final
            // step to 0 is such a multiple, so the client always sees zero.
            if (be.storedPressureTenths % 5 == 0) be.syncToClient();
        }

        // Temperature drift toward ambient (290 K = 17 C)
        if (be.storedTemperatureK > 290) {
            // Temperature moves 1 K per run toward 290 whether or not fluid is held. 390 K takes
            // 100 runs, which is 400 ticks. No sync is sent here.
            be.storedTemperatureK = Math.max(290, be.storedTemperatureK - 1);
        } else if (be.storedTemperatureK < 290) {
            be.storedTemperatureK = Math.min(290, be.storedTemperatureK + 1);
        }
    }

    // =========================================================================
    // PressureAnchor
    // =========================================================================

    @Override
    public int storedPressureTenths() { return storedPressureTenths; }

    @Override
    public int storedTemperatureK() { return storedTemperatureK; }

    @Override
    public Identifier storedFluidId() { return tankFluidId(); }

    // =========================================================================
    // Purge
    // =========================================================================

    public void purgeToAtmosphere() {
        // All fluid is discarded and pressure is zeroed. Temperature is left to drift in tick.
        tankStack = FluidStack.EMPTY;
        storedPressureTenths = 0;
        setChanged();
        // Let the fluid network re-evaluate this vessel.
        if (level instanceof ServerLevel sl) {
            com.sylenix.fluid.network.FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
        syncToClient();
    }

    public boolean purgeToBucket(Player player) {
        // Every check runs before anything is changed, so a false return leaves the tank and the
        // player untouched. At least 1000 mB is needed: 1500 mB leaves 500 mB after one purge, and
        // 800 mB is refused.
        if (tankStack.isEmpty() || tankStack.getAmount() < 1000) return false;

        Item bucket = tankStack.getFluid().getBucket();
        // Fluids with no bucket item cannot be purged this way.
        if (bucket == null || bucket == Items.AIR) return false;

        ItemStack currentHand = player.getMainHandItem();
        // Only an empty bucket in the main hand counts. The off hand is not checked.
        if (!currentHand.is(Items.BUCKET)) return false;

        // Decrement tank amount and swap the empty bucket for a filled one.
        tankStack = tankStack.copyWithAmount(tankStack.getAmount() - 1000);
        ItemStack filledBucket = new ItemStack(bucket);
        currentHand.shrink(1);
        // If the hand held a single bucket, the filled one takes its place. Otherwise it goes to
        // the inventory, or is dropped if the inventory is full.
        if (currentHand.isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, filledBucket);
        } else if (!player.getInventory().add(filledBucket)) {
            player.drop(filledBucket, false);
        }

        // If tank is now empty, reset stored pressure so the gauge shows atm.
        if (tankStack.isEmpty()) storedPressureTenths = 0;
        setChanged();
        // Let the fluid network re-evaluate this vessel.
        if (level instanceof ServerLevel sl) {
            com.sylenix.fluid.network.FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
        syncToClient();
        return true;
    }

    // =========================================================================
    // Half check
    // =========================================================================

    public static boolean isLower(BlockState state) {
        // This returns false for any state without the HALF property.
        return state.hasProperty(BrassPressureVesselBlock.HALF)
            && state.getValue(BrassPressureVesselBlock.HALF) == DoubleBlockHalf.LOWER;
    }

    // =========================================================================
    // NBT persistence
    // =========================================================================

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        tankStack            = input.read("tank", FluidStack.OPTIONAL_CODEC).orElse(FluidStack.EMPTY);
        storedPressureTenths = input.getIntOr("stored_pressure", 0);
        // The default 290 matches the field initialiser and the ambient value used in tick.
        storedTemperatureK   = input.getIntOr("stored_temp", 290);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // An empty tank writes no "tank" key. Loading reads a missing key as EMPTY, so the two
        // sides agree.
        if (!tankStack.isEmpty()) {
            output.store("tank", FluidStack.OPTIONAL_CODEC, tankStack);
        }
        output.putInt("stored_pressure", storedPressureTenths);
        output.putInt("stored_temp",     storedTemperatureK);
    }

    // =========================================================================
    // Client sync
    // =========================================================================

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Custom data plus the scalar fields the client reads directly.
        CompoundTag tag = saveCustomOnly(registries);
        // These keys sit alongside the saved custom data. "stored_pressure" and "stored_temp"
        // reuse the save keys.
        tag.putInt("stored_mb",       tankStack.getAmount());
        tag.putInt("stored_pressure", storedPressureTenths);
        tag.putInt("stored_temp",     storedTemperatureK);
        tag.putBoolean("has_fluid",   !tankStack.isEmpty());
        return tag;
    }

    // =========================================================================
    // MenuProvider
    // =========================================================================

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.brass_pressure_vessel");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new BrassPressureVesselMenu(containerId, playerInv, this, dataAccess);
    }

    // =========================================================================
    // Container data — 5 fields for the menu screen
    // =========================================================================

    public static final int CONTAINER_DATA_SIZE = 5;
    public static final int IDX_STORED_MB             = 0;
    public static final int IDX_STORED_PRESSURE_TENTHS = 1;
    public static final int IDX_STORED_TEMPERATURE_K  = 2;
    public static final int IDX_RATING_TENTHS         = 3;
    public static final int IDX_HAS_FLUID             = 4;

    public static final int BUTTON_PURGE_ATM    = 0;
    public static final int BUTTON_PURGE_BUCKET = 1;

    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            // The cases must match the IDX_ constants. CONTAINER_DATA_SIZE must stay one above the
            // highest index.
            return switch (index) {
                case IDX_STORED_MB              -> tankStack.getAmount();
                case IDX_STORED_PRESSURE_TENTHS -> storedPressureTenths;
                case IDX_STORED_TEMPERATURE_K   -> storedTemperatureK;
                case IDX_RATING_TENTHS          -> ratingTenths();
                case IDX_HAS_FLUID              -> tankStack.isEmpty() ? 0 : 1;
                default -> 0;
            };
        }
        @Override
        public void set(int index, int value) {
            switch (index) {
                // Only pressure and temperature can be written. Amount, rating and has-fluid are
                // derived from live state, so writes to them are ignored.
                case IDX_STORED_PRESSURE_TENTHS -> storedPressureTenths = value;
                case IDX_STORED_TEMPERATURE_K   -> storedTemperatureK   = value;
                default -> { /* other fields are read-only */ }
            }
        }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };
}
