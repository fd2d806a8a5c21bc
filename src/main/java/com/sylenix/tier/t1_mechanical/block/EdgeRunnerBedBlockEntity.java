package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalLoadDisplay;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.multiblock.pattern.MatchResult;
import com.sylenix.npc.profession.station.MachineWear;
import com.sylenix.npc.profession.station.MachineWearHolder;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.menu.EdgeRunnerMenu;
import com.sylenix.tier.t1_mechanical.recipe.EdgeRunnerRecipe;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * EdgeRunner bed runtime: the controller of the edge runner mill multiblock.
 *
 * <p>Implements {@link IRotationalNode} in the {@code CONSUMER} role: each network
 * tick reports a {@link NetworkState} whose {@link NetworkState#rpm()} advances
 * recipe progress once the cached recipe's minimum RPM is met.
 *
 * <p>Slots:
 * <ul>
 *   <li>{@code SLOT_INPUT} — recipe input, reachable through the ITEM_IN endpoint.</li>
 *   <li>{@code SLOT_OUTPUT} — result, reachable through the ITEM_OUT endpoint.</li>
 * </ul>
 *
 * <p>Wet recipes draw water from a horizontally adjacent cistern via
 * {@link #hasAdjacentCisternWithWater(int)} and {@link #tryDrainAdjacentCistern(int)}.
 */
public class EdgeRunnerBedBlockEntity extends AbstractMultiblockController
        implements IRotationalNode, MenuProvider, WorldlyContainer, GeoBlockEntity, MachineWearHolder,
            RotationalLoadDisplay {

    public static final Identifier PATTERN_ID =
            Identifier.parse("sylenix:edge_runner_mill");

    /** SU the assembled mill requests from the rotation network. */
    private static final long SU_REQUIRED = 6L;
    /** Preferred RPM reported while no recipe is cached. */
    private static final int MIN_RPM = 6;

    /** Rated RPM used to scale progress and wear. */
    private static final int RATED_RPM = 8;

    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_COUNT = 2;

    private ItemStack input = ItemStack.EMPTY;
    private ItemStack output = ItemStack.EMPTY;

    @Nullable private EdgeRunnerRecipe cachedRecipe = null;

    /** Progress counter advanced each network tick by an amount scaled off the drive's speed. */
    private int progressTicks = 0;
    private int progressTotal = 0;

    /** Set when the structure must be re-validated on the next network tick. */
    private boolean revalidatePending = false;

    /** Latest rpm reported by the rotation network. */
    private int cachedRpm = 0;
    /** Bogging flag latched from the network (1 = bogging). */
    private int cachedBogging = 0;

    public EdgeRunnerBedBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.EDGE_RUNNER_BED_BE.get(), pos, state);
        // Per-placement side-config seed relative to the block's facing. OnChange fans a
        // save + capability invalidation + client sync.
        net.minecraft.core.Direction defaultFacing = state.hasProperty(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)
                ? state.getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)
                : net.minecraft.core.Direction.NORTH;
        // Field initializers have already run at this point, so sideConfig exists and is seeded
        // from the placed facing, falling back to NORTH.
        this.sideConfig.resetToDefaults(defaultFacing);
        this.sideConfig.setOnChange(() -> {
            this.setChanged();
            // Capabilities are invalidated on the server only. The save and the sync run on both
            // sides.
            if (this.level != null && !this.level.isClientSide()) this.level.invalidateCapabilities(this.worldPosition);
            this.syncToClient();
        });
    }

    @Override public Identifier patternId() { return PATTERN_ID; }

    /** Marks this position dirty in the shaft network once the block entity is loaded server-side. */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof net.minecraft.server.level.ServerLevel sl) {
            // Registers this position with the shaft network so the node is picked up after load.
            com.sylenix.energy.rotational.network.ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    /** Flags the structure for re-validation; the next network tick performs it. */
    public void markDirtyForRevalidate() {
        this.revalidatePending = true;
    }

    // --- Slot views (see SlottedItemHandler) ---

    private final com.sylenix.platform.transfer.SlottedItemHandler.Slot inputSlotView = new com.sylenix.platform.transfer.SlottedItemHandler.Slot() {
        @Override public net.minecraft.world.item.ItemStack stack() { return EdgeRunnerBedBlockEntity.this.input; }
        @Override public int capacity(net.minecraft.world.item.ItemStack proposed) { return 64; }
        @Override public boolean canAccept(net.minecraft.world.item.ItemStack proposed) {
            // The input is checked without a cistern probe. Wet availability is applied later by
            // recomputeCachedRecipe.
            return EdgeRunnerRecipe.findMatch(proposed) != null;
        }
        @Override public void set(net.minecraft.world.item.ItemStack stack) {
            EdgeRunnerBedBlockEntity.this.input = stack;
            // Every write to the input re-runs recipe matching, which can reset progress.
            EdgeRunnerBedBlockEntity.this.recomputeCachedRecipe();
        }
    };
    private final com.sylenix.platform.transfer.SlottedItemHandler.Slot outputSlotView = new com.sylenix.platform.transfer.SlottedItemHandler.Slot() {
        @Override public net.minecraft.world.item.ItemStack stack() { return EdgeRunnerBedBlockEntity.this.output; }
        @Override public int capacity(net.minecraft.world.item.ItemStack proposed) { return 64; }
        // The output slot refuses all insertion; it is filled only by completed recipes.
        @Override public boolean canAccept(net.minecraft.world.item.ItemStack proposed) { return false; }
        @Override public void set(net.minecraft.world.item.ItemStack stack) {
            EdgeRunnerBedBlockEntity.this.output = stack;
        }
    };

    public com.sylenix.platform.transfer.SlottedItemHandler.Slot inputSlotView() { return inputSlotView; }
    public com.sylenix.platform.transfer.SlottedItemHandler.Slot outputSlotView() { return outputSlotView; }

    /* ============================ Side config ============================ */

    private final com.sylenix.platform.transfer.sideconfig.SideConfig sideConfig =
            new com.sylenix.platform.transfer.sideconfig.SideConfig(EdgeRunnerBedEndpoints.spec());

    public com.sylenix.platform.transfer.sideconfig.SideConfig sideConfig() { return sideConfig; }

    public java.util.function.Supplier<com.sylenix.platform.transfer.SlottedItemHandler.Slot> slotForEndpoint(
            com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint endpoint) {
        // Endpoints other than ITEM_IN and ITEM_OUT map to no slot.
        if (endpoint == EdgeRunnerBedEndpoints.ITEM_IN) return this::inputSlotView;
        if (endpoint == EdgeRunnerBedEndpoints.ITEM_OUT) return this::outputSlotView;
        return null;
    }

    /** Server-side auto-push of outputs through the configured side endpoints. */
    public static void tick(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                             net.minecraft.world.level.block.state.BlockState state, EdgeRunnerBedBlockEntity be) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel sl)) return;
        // pushOutputs reports whether anything moved, and only then is the block saved and synced.
        if (com.sylenix.platform.transfer.sideconfig.SideConfigItemPusher.pushOutputs(
                sl, be.worldPosition, be.sideConfig, be::slotForEndpoint)) {
            be.setChanged();
            be.syncToClient();
        }
    }

    /** Latest rpm reported by the rotation network. */
    public int cachedRpm() { return cachedRpm; }

    public void onSlotChanged() {
        this.setChanged();
        this.syncToClient();
    }

    /* ============================ Recipe lookup ============================ */

    private void recomputeCachedRecipe() {
        // Wet variants only match while an adjacent cistern holds water; the network tick
        // re-matches before advancing progress.
        boolean wetAvail = hasAdjacentCisternWithWater(1);
        // Only 1 mB is required here to unlock wet variants. The recipe's full water cost is
        // checked on each network tick and paid at completion.
        EdgeRunnerRecipe r = EdgeRunnerRecipe.findMatch(input, wetAvail);
        if (r == null) {
            cachedRecipe = null;
            progressTicks = 0;
            progressTotal = 0;
        } else if (cachedRecipe == null || !r.equals(cachedRecipe)) {
            cachedRecipe = r;
            progressTicks = 0;
            progressTotal = r.ticks();
        }
    }

    private boolean canMergeIntoOutput(ItemStack outStack) {
        if (this.output.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(this.output, outStack)) return false;
        // The sum must fit one stack. For example, 60 held plus 8 produced exceeds 64 and stalls.
        return this.output.getCount() + outStack.getCount() <= this.output.getMaxStackSize();
    }

    /**
     * Probe the four horizontal neighbours for a {@link CisternBlockEntity} with at least
     * {@code amountMb} of water.
     */
    private boolean hasAdjacentCisternWithWater(int amountMb) {
        if (level == null) return false;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            net.minecraft.world.level.block.entity.BlockEntity neighbour =
                    level.getBlockEntity(worldPosition.relative(d));
            // One neighbour must hold the whole amount on its own; water is not summed across
            // cisterns. Two cisterns with 500 each still fail an 800 mB check.
            if (neighbour instanceof CisternBlockEntity c && c.waterAmount() >= amountMb) return true;
        }
        return false;
    }

    /**
     * Try to drain {@code amountMb} from any horizontally-adjacent cistern.
     * Returns {@code true} on first successful drain.
     */
    private boolean tryDrainAdjacentCistern(int amountMb) {
        if (level == null) return false;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            net.minecraft.world.level.block.entity.BlockEntity neighbour =
                    level.getBlockEntity(worldPosition.relative(d));
            // The cost is taken from a single cistern, the first in horizontal order that accepts
            // the drain, and is never split between neighbours.
            if (neighbour instanceof CisternBlockEntity c && c.tryDrainWater(amountMb)) return true;
        }
        return false;
    }

    /* ============================ Item top-feed ============================ */

    public boolean tryInsert(ItemStack stack) {
        // Top-feed works only into an empty input slot.
        if (!input.isEmpty()) return false;
        if (EdgeRunnerRecipe.findMatch(stack) == null) return false;
        // Only a one-item copy is stored. This method does not shrink the passed stack.
        setItem(SLOT_INPUT, stack.copyWithCount(1));
        return true;
    }

    /* ============================ Lifecycle ============================ */

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this.level != null && !this.level.isClientSide()) {
            // Copies are dropped before clearContent empties the fields, so nothing is lost or
            // dropped twice.
            if (!this.input.isEmpty()) Block.popResource(this.level, pos, this.input.copy());
            if (!this.output.isEmpty()) Block.popResource(this.level, pos, this.output.copy());
            clearContent();
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void onFormed(MatchResult match) {
        // Formation effects, research triggers and quest hooks fire on the server only.
        if (this.level != null && !this.level.isClientSide()) {
            this.level.playSound(null, this.worldPosition,
                    SoundEvents.IRON_GOLEM_REPAIR, SoundSource.BLOCKS, 0.5f, 1.2f);
            syncToClient();
            if (level instanceof net.minecraft.server.level.ServerLevel sl) {
                com.sylenix.research.trigger.ResearchTriggerDispatcher.INSTANCE
                        .fireMultiblockFormed(sl, this.worldPosition, PATTERN_ID);
                com.sylenix.quest.event.hooks.MultiblockFormedHooks
                        .fire(sl, this.worldPosition, PATTERN_ID);
                com.sylenix.energy.rotational.network.ShaftNetworkManager.get(sl).markDirty(worldPosition);
            }
        }
    }

    @Override
    protected void onDisassembled() {
        if (this.level != null && !this.level.isClientSide()) syncToClient();
        if (level instanceof net.minecraft.server.level.ServerLevel sl) {
            com.sylenix.energy.rotational.network.ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    /* ============================ IRotationalNode ============================ */

    @Override public RotationalRole getRole() { return RotationalRole.CONSUMER; }
    @Override public long getSUProvided() { return 0L; }
    /**
     * An unassembled bed asks the network for no SU.
     */
    @Override public long getSURequired() { return isAssembled() ? SU_REQUIRED : 0L; }
    @Override public int getPreferredRPM() {
        // The minimum RPM of the cached recipe, or the default when none is cached.
        return cachedRecipe != null ? cachedRecipe.minRPM() : MIN_RPM;
    }
    @Override public int getRatedRPM() { return RATED_RPM; }
    @Override public Direction.Axis getInputAxis() { return Direction.Axis.Y; }
    @Override public Direction.Axis getOutputAxis() { return Direction.Axis.Y; }

    /* ============================ RotationalLoadDisplay ============================ */

    @Override public int displayRpm() { return cachedRpm; }
    @Override public int displayRatedRpm() { return RATED_RPM; }
    @Override public boolean displayBogging() { return cachedBogging != 0; }

    @Override
    public void onNetworkTick(NetworkState state) {
        if (this.level == null || this.level.isClientSide()) return;
        // Run a pending re-validation pass first.
        if (revalidatePending) {
            // A pending request is served before the formation check, and the flag is cleared only
            // after the pass runs.
            revalidate(this.level);
            revalidatePending = false;
        }
        if (!isAssembled()) {
            tryForm(this.level);
            // While unassembled, cachedRpm and cachedBogging are not refreshed, so the HUD keeps
            // the last reported values.
            if (!isAssembled()) return;
        } else {
            revalidate(this.level);
            if (!isAssembled()) return;
        }

        // Push the rotation-network view to the client so the HUD updates (network ticks
        // happen server-side only).
        int prevRpm = cachedRpm;
        int prevBog = cachedBogging;
        cachedRpm = state.rpm();
        cachedBogging = state.bogging() ? 1 : 0;
        // Syncs only when a value changed, so a steady network sends no packets.
        if (prevRpm != cachedRpm || prevBog != cachedBogging) syncToClient();

        if (cachedRecipe == null) {
            return;
        }
        // Frozen or slow networks return before both progress and wear, and the progress made so
        // far is kept rather than reset.
        if (state.frozen() || cachedRpm < cachedRecipe.minRPM()) {
            // Below minimum RPM — mill spins but recipe cannot fire.
            return;
        }
        // Re-match: the wet variant depends on whether an adjacent cistern currently holds water.
        boolean wetAvail = hasAdjacentCisternWithWater(1);
        EdgeRunnerRecipe picked = EdgeRunnerRecipe.findMatch(input, wetAvail);
        if (picked != null && !picked.equals(cachedRecipe)) {
            cachedRecipe = picked;
            progressTotal = picked.ticks();
            // Switching to a different variant keeps the progress already made, capped at the new
            // total. For example, 150 of 200 ticks moved onto a 100-tick variant becomes 100 of
            // 100 and completes later in this same call.
            if (progressTicks > progressTotal) progressTicks = progressTotal;
        }
        // Wet recipes pause while no adjacent cistern holds the water cost.
        if (cachedRecipe.wet() && !hasAdjacentCisternWithWater(cachedRecipe.waterCost())) {
            return;
        }
        // Throughput scaled by the network's speed factor via MachineWear.advance().
        progressTicks += machineWear.advance(state.rpmSpeedFactor(RATED_RPM));
        // The load ratio is actual over rated RPM. For example, 12 RPM gives 12 / 8 = 1.5 and 4
        // RPM gives 0.5.
        machineWear.tickWear(state.rpm() / (double) RATED_RPM, state.overload());

        if (progressTicks >= progressTotal) {
            // Snapshot recipe identity + output before mutation.
            Identifier completedRecipeId = cachedRecipe.recipeId();
            ItemStack outStack = cachedRecipe.resolveOutput();
            // Stalled-output guard.
            if (!canMergeIntoOutput(outStack)) {
                // The output cannot take the result, so progress is pinned at the total instead of
                // growing without limit. Completion is retried on each later tick until the output
                // slot has room.
                progressTicks = progressTotal;
                return;
            }
            // Wet recipes drain the water cost at the moment of completion; if that fails
            // the mill holds at full progress and retries on a later tick.
            if (cachedRecipe.wet() && !tryDrainAdjacentCistern(cachedRecipe.waterCost())) {
                // Water is drained only at completion, never up front. If no cistern can pay now,
                // progress holds at the total and nothing is consumed.
                progressTicks = progressTotal;
                return;
            }
            if (output.isEmpty()) output = outStack;
            else output.grow(outStack.getCount());
            // Each completion consumes exactly one input item, whatever the stack size.
            input.shrink(1);
            if (input.isEmpty()) {
                // An emptied input drops the recipe, so the next insert starts from zero through
                // recomputeCachedRecipe.
                cachedRecipe = null;
                progressTicks = 0;
                progressTotal = 0;
            } else {
                progressTicks = 0;
            }
            onSlotChanged();
            if (level instanceof net.minecraft.server.level.ServerLevel sl) {
                com.sylenix.research.trigger.ResearchTriggerDispatcher.INSTANCE
                        .fireRecipeCompleted(sl, this.worldPosition, "edge_runner", completedRecipeId);
                com.sylenix.quest.event.hooks.RecipeCompletedHooks.fire(
                        sl, this.worldPosition, "edge_runner", completedRecipeId);
            }
        }
    }

    /* ============================ Container ============================ */

    @Override public int getContainerSize() { return SLOT_COUNT; }
    @Override public boolean isEmpty() { return input.isEmpty() && output.isEmpty(); }
    @Override public ItemStack getItem(int slot) {
        return switch (slot) {
            case SLOT_INPUT -> input; case SLOT_OUTPUT -> output;
            default -> ItemStack.EMPTY;
        };
    }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = ContainerHelper.removeItem(asListView(), slot, amount);
        if (!taken.isEmpty()) {
            // The recipe is recomputed only when input was actually removed. Empty takes cause no
            // sync.
            if (slot == SLOT_INPUT) recomputeCachedRecipe();
            onSlotChanged();
        }
        return taken;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = ContainerHelper.takeItem(asListView(), slot);
        if (!taken.isEmpty()) {
            if (slot == SLOT_INPUT) recomputeCachedRecipe();
            onSlotChanged();
        }
        return taken;
    }
    /**
     * Unknown slot indices change nothing but still mark the block changed and sync.
     */
    @Override public void setItem(int slot, ItemStack stack) {
        switch (slot) {
            case SLOT_INPUT -> { input = stack; recomputeCachedRecipe(); }
            case SLOT_OUTPUT -> output = stack;
        }
        onSlotChanged();
    }
    @Override public boolean stillValid(Player player) {
        // 64.0 is a squared distance, so players must be within 8 blocks of the block centre.
        if (this.level == null || this.level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(
                this.worldPosition.getX() + 0.5,
                this.worldPosition.getY() + 0.5,
                this.worldPosition.getZ() + 0.5) < 64.0;
    }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        // Input-only; sealed by recipe match.
        return slot == SLOT_INPUT && EdgeRunnerRecipe.findMatch(stack) != null;
    }
    @Override public void clearContent() {
        input = ItemStack.EMPTY; output = ItemStack.EMPTY;
        cachedRecipe = null; progressTicks = 0; progressTotal = 0;
    }

    private static final int[] NO_SLOTS = new int[0];
    @Override public int[] getSlotsForFace(Direction face) {
        // Expose any slot that any endpoint at this face grants. Max 2 slots per call.
        int[] buf = new int[2];
        int n = 0;
        for (var e : sideConfig.endpointsAt(face)) {
            if (e == EdgeRunnerBedEndpoints.ITEM_IN) buf[n++] = SLOT_INPUT;
            else if (e == EdgeRunnerBedEndpoints.ITEM_OUT) buf[n++] = SLOT_OUTPUT;
        }
        return n == 0 ? NO_SLOTS : java.util.Arrays.copyOf(buf, n);
    }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction face) {
        // The side-config endpoint gates the action (ITEM_IN endpoint = can place).
        // canPlaceItem enforces the slot invariants — recipe-match for the input slot.
        if (face == null || slot != SLOT_INPUT) return false;
        for (var e : sideConfig.endpointsAt(face)) {
            if (e == EdgeRunnerBedEndpoints.ITEM_IN) return canPlaceItem(slot, stack);
        }
        return false;
    }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction face) {
        // Only the output slot can be extracted, and only from a face carrying ITEM_OUT.
        if (slot != SLOT_OUTPUT) return false;
        for (var e : sideConfig.endpointsAt(face)) {
            if (e == EdgeRunnerBedEndpoints.ITEM_OUT) return true;
        }
        return false;
    }

    /** Bridge to ContainerHelper's list-based helpers without copying state. */
    private List<ItemStack> asListView() {
        // Lightweight wrapper. {@code ContainerHelper.removeItem} / {@code takeItem}
        // accept a {@code List<ItemStack>}; this view delegates straight to the BE
        // fields, so mutation through the view persists.
        return new java.util.AbstractList<>() {
            @Override public ItemStack get(int idx) { return EdgeRunnerBedBlockEntity.this.getItem(idx); }
            // This writes the fields directly, with no recipe recompute and no sync. removeItem
            // and removeItemNoUpdate do both after using the view.
            @Override public ItemStack set(int idx, ItemStack v) {
                ItemStack prev = EdgeRunnerBedBlockEntity.this.getItem(idx);
                switch (idx) {
                    case SLOT_INPUT -> EdgeRunnerBedBlockEntity.this.input = v;
                    case SLOT_OUTPUT -> EdgeRunnerBedBlockEntity.this.output = v;
                }
                return prev;
            }
            @Override public int size() { return SLOT_COUNT; }
        };
    }

    /* ============================ MenuProvider ============================ */

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.sylenix.edge_runner_mill");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new EdgeRunnerMenu(containerId, playerInv, this, this.dataAccess);
    }

    /** Index map for {@link #dataAccess} / {@link EdgeRunnerMenu}.
     *
     *  Layout (9 slots):
     *   0  IDX_PROGRESS_TICKS   — current progress on the active recipe.
     *   1  IDX_PROGRESS_TOTAL   — recipe tick budget.
     *   2  IDX_CACHED_RPM       — last RPM reported by the rotation network.
     *   3  IDX_WET_AVAILABLE    — 1 if the cached recipe is wet and an adjacent cistern holds its water cost.
     *   4  IDX_SIDE_CFG_BASE+0  — first endpoint direction (sentinel -1 = NONE).
     *   5  IDX_SIDE_CFG_BASE+1  — second endpoint direction (sentinel -1 = NONE).
     *   6  IDX_RATED_RPM        — rated RPM.
     *   7  IDX_BOGGING          — 1 if network reported bogging.
     *   8  IDX_WEAR             — accumulated machine wear.
     */
    public static final int IDX_PROGRESS_TICKS = 0;
    public static final int IDX_PROGRESS_TOTAL = 1;
    public static final int IDX_CACHED_RPM = 2;
    public static final int IDX_WET_AVAILABLE = 3;
    public static final int IDX_SIDE_CFG_BASE = 4;
    public static final int IDX_SIDE_CFG_COUNT = 2;
    public static final int IDX_RATED_RPM = 6;
    public static final int IDX_BOGGING = 7;
    public static final int IDX_WEAR = 8;
    public static final int CONTAINER_DATA_SIZE = 9;

    private final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int idx) {
            return switch (idx) {
                case IDX_PROGRESS_TICKS -> progressTicks;
                case IDX_PROGRESS_TOTAL -> progressTotal;
                case IDX_CACHED_RPM -> cachedRpm;
                // Neighbouring cisterns are probed on every read, so this value follows the
                // cistern live rather than being cached.
                case IDX_WET_AVAILABLE -> (cachedRecipe != null
                        && cachedRecipe.wet() && hasAdjacentCisternWithWater(cachedRecipe.waterCost())) ? 1 : 0;
                case IDX_RATED_RPM -> RATED_RPM;
                case IDX_BOGGING -> cachedBogging;
                case IDX_WEAR -> machineWear.wear();
                default -> {
                    if (idx >= IDX_SIDE_CFG_BASE && idx < IDX_SIDE_CFG_BASE + IDX_SIDE_CFG_COUNT) {
                        var endpoint = EdgeRunnerBedEndpoints.spec().byOrdinal(idx - IDX_SIDE_CFG_BASE);
                        var dir = sideConfig.directionFor(endpoint);
                        // The index is offset into endpoint ordinals 0 and 1. -1 marks an endpoint
                        // with no assigned direction.
                        yield dir == null ? -1 : dir.ordinal();
                    }
                    yield 0;
                }
            };
        }
        // Writes are ignored, so the menu cannot change machine state through this data.
        @Override public void set(int idx, int value) { /* read-only from client */ }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };

    /* ============================ Persistence ============================ */

    /** Machine-agnostic wear accumulator; see {@link #machineWear()}. */
    private final MachineWear machineWear = new MachineWear();

    @Override
    public MachineWear machineWear() { return machineWear; }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        machineWear.load(in);
        input = in.read("input", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        output = in.read("output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        progressTicks = in.getIntOr("progress_ticks", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        cachedRpm = in.getIntOr("cached_rpm", 0);
        // Negative saved values are clamped to 0, so the flag stays 0 or positive.
        cachedBogging = Math.max(0, in.getIntOr("cached_bogging", 0));
        if (!input.isEmpty()) {
            // The recipe is re-matched from the saved input without a cistern probe. progressTotal
            // comes from the save, and the network tick re-matches with the wet flag before
            // advancing. An empty input leaves cachedRecipe as it was.
            cachedRecipe = EdgeRunnerRecipe.findMatch(input);
        }
        // Side config loads relative to the current facing.
        net.minecraft.core.Direction loadedFacing = getBlockState().hasProperty(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)
                ? getBlockState().getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)
                : net.minecraft.core.Direction.NORTH;
        this.sideConfig.load(in, loadedFacing);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        machineWear.save(out);
        // Empty stacks are not written. Loading falls back to ItemStack.EMPTY for a missing key,
        // so both cases round-trip.
        if (!input.isEmpty()) out.store("input", ItemStack.CODEC, input);
        if (!output.isEmpty()) out.store("output", ItemStack.CODEC, output);
        out.putInt("progress_ticks", progressTicks);
        out.putInt("progress_total", progressTotal);
        out.putInt("cached_rpm", cachedRpm);
        // Written only when set. Load defaults the missing key to 0.
        if (cachedBogging != 0) out.putInt("cached_bogging", cachedBogging);
        this.sideConfig.save(out);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the full custom save: items, progress, RPM, bogging and side config.
        return saveCustomOnly(registries);
    }

    /* ============================ GeckoLib ============================ */

    private static final RawAnimation HIDDEN_LOOP = RawAnimation.begin().thenLoop("hidden");
    private static final RawAnimation IDLE_LOOP = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation RUNNING_LOOP = RawAnimation.begin().thenLoop("running");

    private final AnimatableInstanceCache geoCache =
            com.sylenix.compat.geckolib.GeckoLibBridge.createInstanceCache(this);

    /** Single controller "main": hidden while unassembled, idle below 6 RPM, running otherwise. */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar regs) {
        regs.add(new AnimationController<>("main", state -> {
            EdgeRunnerBedBlockEntity be = (EdgeRunnerBedBlockEntity) state.animatable();
            // Hidden when the machine is not bound to a multiblock formation.
            if (!be.isAssembled()) {
                return state.setAndContinue(HIDDEN_LOOP);
            }
            // Below 6 RPM the idle loop plays at normal speed.
            if (be.cachedRpm < 6) {
                state.controller().setAnimationSpeed(1.0);
                return state.setAndContinue(IDLE_LOOP);
            }
            // RPM-proportional anim speed.
            state.controller().setAnimationSpeed(be.cachedRpm / 60.0);
            return state.setAndContinue(RUNNING_LOOP);
        })
        );
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }
}
