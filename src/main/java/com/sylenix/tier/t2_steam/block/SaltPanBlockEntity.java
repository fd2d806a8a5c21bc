package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNetworkState;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.item.Tier2FoodItems;
import com.sylenix.tier.t2_steam.menu.SaltPanMenu;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Salt Pan BlockEntity. Mode is determined each tick from context:
 *   - rear face on a pressured steam pipe ⇒ STEAM_BOOST (accumulator += 10/tick)
 *   - open-air + adjacent water           ⇒ PASSIVE (accumulator += 1/tick)
 *   - else                                 ⇒ IDLE
 *
 * Each time the accumulator reaches 6000 at any non-idle mode, one salt item is
 * deposited into the output slot (extract via extractOutput — this is a
 * passive producer, not a processor).
 *
 * The boost check uses {@code FluidNetworkState} pressure; the passive
 * check is left intentionally simple (open sky + adjacent water source).
 */
public class SaltPanBlockEntity extends ChalkableBlockEntity
        implements MenuProvider, IFluidNode {

    /**
     * Passive mode reaches this in 6000 ticks and steam boost in 600. Because 6000 is a multiple
     * of 10, boost alone lands exactly on it. A switch from passive to boost part-way through can
     * overshoot by up to 9, and production discards the overshoot by resetting to 0.
     */
    public static final int ACCUMULATOR_THRESHOLD = 6000;
    public static final int PASSIVE_PER_TICK = 1;
    public static final int STEAM_BOOST_PER_TICK = 10;
    /** Pressure (tenths of a rank) required to count as "active steam". */
    private static final int STEAM_BOOST_PRESSURE_TENTHS = 5;

    public static final int MODE_IDLE = 0;
    public static final int MODE_PASSIVE = 1;
    public static final int MODE_STEAM_BOOST = 2;

    // ContainerData indices (synced to the client for HUD).
    public static final int IDX_ACCUMULATOR = 0;
    public static final int IDX_MODE = 1;
    public static final int IDX_THRESHOLD = 2;
    public static final int CONTAINER_DATA_SIZE = 3;

    private final NonNullList<ItemStack> outputSlot = NonNullList.withSize(1, ItemStack.EMPTY);
    private int accumulator = 0;
    private int mode = MODE_IDLE;

    public SaltPanBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.SALT_PAN_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server level marks this position dirty with the fluid network manager, so
        // networkAt can later resolve the pan's rear face.
        if (level instanceof ServerLevel sl) {
            FluidNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    public int getAccumulator() { return accumulator; }
    public int getMode() { return mode; }
    public ItemStack getOutputStack() { return outputSlot.get(0); }

    public static void tick(Level level, BlockPos pos, BlockState state, SaltPanBlockEntity be) {
        if (level.isClientSide()) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel sl)) return;

        // Mode is recomputed every tick, so breaking the pipe or the water source changes it on
        // the next tick.
        int newMode = computeMode(sl);
        boolean modeChanged = (newMode != mode);
        mode = newMode;

        // Idle keeps the accumulator where it is rather than resetting it, and it syncs only on
        // the tick the mode changes.
        if (mode == MODE_IDLE) {
            if (modeChanged) { setChanged(); syncToClient(); }
            return;
        }

        // Once at or past the threshold, no further gain is added, so the accumulator cannot grow
        // without bound while the output is full.
        if (accumulator >= ACCUMULATOR_THRESHOLD) {
            // Output buffer was full — retry, otherwise pause accumulation until a slot opens.
            tryProduceSalt();
            // An accumulator of 0 here means the retry placed a salt item, so the new slot
            // contents must reach the client.
            if (modeChanged || accumulator == 0) { setChanged(); syncToClient(); }
            return;
        }

        accumulator += (mode == MODE_STEAM_BOOST) ? STEAM_BOOST_PER_TICK : PASSIVE_PER_TICK;

        if (accumulator >= ACCUMULATOR_THRESHOLD) {
            tryProduceSalt();
        }

        // Progress is otherwise pushed every 20 game ticks to limit update packets, so the HUD
        // value can lag by up to 19 ticks.
        if (modeChanged || (level.getGameTime() % 20L == 0)) {
            setChanged();
            syncToClient();
        }
    }

    /** Adds a salt item to the output slot and resets the accumulator if there is room. */
    private void tryProduceSalt() {
        ItemStack saltStack = new ItemStack(Tier2FoodItems.SALT.get());
        ItemStack current = outputSlot.get(0);
        if (current.isEmpty()) {
            outputSlot.set(0, saltStack);
            accumulator = 0;
        } else if (ItemStack.isSameItemSameComponents(current, saltStack)
                && current.getCount() < current.getMaxStackSize()) {
            current.grow(1);
            accumulator = 0;
        }
        // Otherwise hold the accumulator at threshold so it produces as soon
        // as the player empties the output slot.
    }

    private int computeMode(ServerLevel sl) {
        if (hasSteamPressureOnRear(sl)) return MODE_STEAM_BOOST;
        // Water must be a source block on one of the four horizontal sides, and the sky check is
        // made from the block above the pan.
        if (hasAdjacentWater() && sl.canSeeSky(worldPosition.above())) return MODE_PASSIVE;
        return MODE_IDLE;
    }

    /**
     * The Pan's fluid-input face is the rear (opposite of facing). If the fluid
     * network on that face has at least STEAM_BOOST_PRESSURE_TENTHS, we
     * count that as active steam.
     */
    private boolean hasSteamPressureOnRear(ServerLevel sl) {
        // This face must match connectedFaces, or the network would attach on a side this check
        // never reads.
        Direction rear = getBlockState().getValue(SaltPanBlock.FACING).getOpposite();
        FluidNetwork network = FluidNetworkManager.get(sl).networkAt(worldPosition, rear);
        // A rear face with no network never counts as boosted.
        if (network == null) return false;
        FluidNetworkState fs = network.state();
        // Pressure is in tenths, so 5 means half a rank.
        return fs.pressure() >= STEAM_BOOST_PRESSURE_TENTHS;
    }

    private boolean hasAdjacentWater() {
        if (level == null) return false;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = worldPosition.relative(dir);
            FluidState fs = level.getFluidState(neighbor);
            if (fs.is(FluidTags.WATER) && fs.isSource()) return true;
        }
        return false;
    }

    /**
     * Output-slot extraction (used by automation / unloaders). Returns the
     * stack removed (may be empty).
     */
    public ItemStack extractOutput(int max) {
        // A non-positive request returns empty without touching the slot or syncing.
        if (max <= 0) return ItemStack.EMPTY;
        ItemStack current = outputSlot.get(0);
        if (current.isEmpty()) return ItemStack.EMPTY;
        int taken = Math.min(max, current.getCount());
        // The copy is taken before shrinking the slot stack, so the returned stack holds the
        // removed count.
        ItemStack out = current.copyWithCount(taken);
        current.shrink(taken);
        // The drained stack is replaced with the EMPTY constant so the slot reads as empty.
        if (current.isEmpty()) outputSlot.set(0, ItemStack.EMPTY);
        setChanged();
        syncToClient();
        return out;
    }

    /**
     * This updates save data only and does not push a client sync.
     */
    public void setOutputStack(ItemStack stack) {
        outputSlot.set(0, stack);
        setChanged();
    }

    // ── IFluidNode ────────────────────────────────────────────────────────

    @Override
    public FluidNodeRole role() { return FluidNodeRole.CONSUMER; }

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        // The pan exposes a single fluid face: the rear (steam input).
        return EnumSet.of(state.getValue(SaltPanBlock.FACING).getOpposite());
    }

    // ── Persistence ───────────────────────────────────────────────────────

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // The defaults match the values that saveAdditional omits, so omitted keys load back
        // unchanged.
        accumulator = in.getIntOr("accumulator", 0);
        mode = in.getIntOr("mode", MODE_IDLE);
        outputSlot.set(0, in.read("output", ItemStack.CODEC).orElse(ItemStack.EMPTY));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Default values are not written, and loadAdditional restores them from its fallbacks.
        if (accumulator != 0) out.putInt("accumulator", accumulator);
        if (mode != MODE_IDLE) out.putInt("mode", mode);
        ItemStack stack = outputSlot.get(0);
        if (!stack.isEmpty()) out.store("output", ItemStack.CODEC, stack);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the same fields as the save: accumulator, mode and output.
        return saveCustomOnly(registries);
    }

    // ── Menu plumbing ─────────────────────────────────────────────────────

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.salt_pan");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new SaltPanMenu(containerId, playerInv, this, dataAccess);
    }

    /**
     * The menu reads these indices. The threshold is a constant, so set ignores it, and unknown
     * indices read as 0.
     */
    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case IDX_ACCUMULATOR -> accumulator;
                case IDX_MODE -> mode;
                case IDX_THRESHOLD -> ACCUMULATOR_THRESHOLD;
                default -> 0;
            };
        }

        @Override public void set(int i, int v) {
            if (i == IDX_ACCUMULATOR) accumulator = v;
            else if (i == IDX_MODE) mode = v;
        }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };
}
