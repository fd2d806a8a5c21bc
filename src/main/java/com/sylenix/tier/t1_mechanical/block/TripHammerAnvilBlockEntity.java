package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.capability.RotationalLoadDisplay;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.multiblock.pattern.MatchResult;
import com.sylenix.npc.profession.station.MachineWear;
import com.sylenix.npc.profession.station.MachineWearHolder;
import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.platform.transfer.sideconfig.SideConfig;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigItemPusher;
import com.sylenix.quest.event.hooks.MultiblockFormedHooks;
import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.MachineResearchGate;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.menu.TripHammerMenu;
import com.sylenix.tier.t1_mechanical.recipe.HammerMode;
import com.sylenix.tier.t1_mechanical.recipe.HammeringRecipe;
import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Controller of the trip-hammer multiblock, with one input and one output slot. Recipe progress
 * advances only in onCamTick, which the rotational network drives; the block-entity ticker only
 * pushes outputs.
 */
public class TripHammerAnvilBlockEntity extends AbstractMultiblockController implements MenuProvider, WorldlyContainer,
        GeoBlockEntity, MachineWearHolder, RotationalLoadDisplay {

    /**
     * Used as the pattern id and in the formed and research events.
     */
    public static final Identifier PATTERN_ID =
            Identifier.parse("sylenix:trip_hammer");

    /** Default minimum RPM when no recipe is currently matched. */
    private static final int MIN_RPM = 6;
    /** Rated RPM of the trip hammer. */
    private static final int RATED_RPM = 8;

    /** Container slot indices. */
    public static final int SLOT_INPUT  = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_COUNT  = 2;

    // ContainerData indices
    public static final int IDX_PROGRESS_TICKS    = 0;
    public static final int IDX_PROGRESS_TOTAL    = 1;
    public static final int IDX_CACHED_RPM        = 2;
    public static final int IDX_MODE_ORDINAL      = 3;
    public static final int IDX_WET_AVAILABLE     = 4;
    public static final int IDX_RESEARCH_BLOCKED  = 5;
    /** Slots 6..7 hold the side-config direction of each endpoint. */
    public static final int IDX_SIDE_CFG_BASE     = 6;
    /**
     * Side-config slots span indices 6 and 7, so IDX_RATED_RPM must start at 8.
     */
    public static final int IDX_SIDE_CFG_COUNT    = 2;
    public static final int IDX_RATED_RPM         = 8;
    public static final int IDX_BOGGING           = 9;
    public static final int IDX_WEAR              = 10;
    /** Total ContainerData slots. */
    public static final int CONTAINER_DATA_SIZE   = IDX_WEAR + 1;

    private ItemStack input  = ItemStack.EMPTY;
    private ItemStack output = ItemStack.EMPTY;

    /** Set when input changes; null when no recipe matches current mode. */
    @Nullable private HammeringRecipe cachedRecipe = null;
    private int progressTicks = 0;
    private int progressTotal = 0;

    /** Set by {@link #markDirtyForRevalidate}; revalidation is deferred to the next
     *  {@link #onCamTick}. */
    private boolean revalidatePending = false;

    /** Snapshot of cam RPM produced by the most recent {@link #onCamTick} call. Surfaced
     *  to the GUI via {@link #dataAccess}. */
    private int cachedRpm = 0;

    /** Snapshot of the bogging flag produced by the most recent {@link #onCamTick} call —
     *  1 when the network reports bogging, 0 otherwise. Surfaced via {@link #IDX_BOGGING}. */
    private int cachedBogging = 0;

    /** Side configuration: per-endpoint direction assignment. */
    private final SideConfig sideConfig = new SideConfig(TripHammerAnvilEndpoints.spec());

    /**
     * Side config defaults are laid out relative to the block's facing. A state without FACING
     * falls back to NORTH.
     */
    public TripHammerAnvilBlockEntity(final BlockPos pos, final BlockState state) {
        super(Tier1Mechanical.TRIP_HAMMER_ANVIL_BE.get(), pos, state);
        final Direction facing = state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING)
                : Direction.NORTH;
        sideConfig.resetToDefaults(facing);
        sideConfig.setOnChange(() -> {
            setChanged();
            if (level != null && !level.isClientSide()) {
                // Capabilities are invalidated on the server so neighbours re-query which handler
                // each face exposes after a side-config change.
                level.invalidateCapabilities(worldPosition);
            }
            syncToClient();
        });
    }

    /** Side config accessor. */
    public SideConfig sideConfig() { return sideConfig; }

    @Override
    public Identifier patternId() { return PATTERN_ID; }

    /** Flags this BE for re-validation. Idempotent — {@link #onCamTick} consumes the flag
     *  at the top of its next call. */
    public void markDirtyForRevalidate() { revalidatePending = true; }

    // --- Capability slot views ---

    private final SlottedItemHandler.Slot inputSlotView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return input; }
        @Override public int capacity(final ItemStack s) { return 64; }
        // Checks against the current mode. A later mode change can leave an input with no recipe,
        // and recomputeCachedRecipe then clears the progress.
        @Override public boolean canAccept(final ItemStack proposed) {
            // Only proposals matching a hammering recipe for the current mode.
            return HammeringRecipe.findMatch(proposed, currentMode()) != null;
        }
        // Writing the input resets progress whenever the matched recipe changes.
        @Override public void set(final ItemStack stack) { input = stack; recomputeCachedRecipe(); }
    };

    private final SlottedItemHandler.Slot outputSlotView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return output; }
        @Override public int capacity(final ItemStack s) { return 64; }
        // Output is producer-only — automation cannot write into the machine.
        @Override public boolean canAccept(final ItemStack proposed) { return false; }
        @Override public void set(final ItemStack stack) { output = stack; }
    };

    public SlottedItemHandler.Slot inputSlotView()  { return inputSlotView; }
    public SlottedItemHandler.Slot outputSlotView() { return outputSlotView; }

    /** Resolves an endpoint to its backing slot. */
    @Nullable
    public Supplier<SlottedItemHandler.Slot> slotForEndpoint(final SideConfigEndpoint endpoint) {
        // Returns method references, so each supplier call reads the current view.
        if (endpoint == TripHammerAnvilEndpoints.ITEM_IN)  return this::inputSlotView;
        if (endpoint == TripHammerAnvilEndpoints.ITEM_OUT) return this::outputSlotView;
        return null;
    }

    /** Drives item-output pushes from {@link #sideConfig}. */
    public static void tick(final Level level, final BlockPos pos, final BlockState state,
                            final TripHammerAnvilBlockEntity be) {
        // Output pushes run only on the server.
        if (!(level instanceof ServerLevel sl)) return;
        if (SideConfigItemPusher.pushOutputs(sl, be.worldPosition, be.sideConfig, be::slotForEndpoint)) {
            be.setChanged();
            be.syncToClient();
        }
    }

    // --- Read accessors ---

    /** Cam-driven RPM snapshot. */
    public int cachedRpm()    { return cachedRpm; }
    public int progressTicks() { return progressTicks; }
    public int progressTotal() { return progressTotal; }
    public HammerMode currentMode() {
        return getBlockState().getValue(TripHammerAnvilBlock.MODE);
    }

    /** Minimum RPM of the matched recipe, or {@link #MIN_RPM} when no recipe is matched. */
    public int anvilMinRpm() { return cachedRecipe != null ? cachedRecipe.minRPM() : MIN_RPM; }

    @Override public int displayRpm()       { return cachedRpm; }
    @Override public int displayRatedRpm()  { return RATED_RPM; }
    @Override public boolean displayBogging() { return cachedBogging != 0; }

    // --- Mutators ---

    public void onSlotChanged() {
        setChanged();
        syncToClient();
    }

    private void recomputeCachedRecipe() {
        final HammeringRecipe r = HammeringRecipe.findMatch(input, currentMode());
        if (r == null) {
            cachedRecipe = null;
            progressTicks = 0;
            progressTotal = 0;
        } else if (cachedRecipe == null || !r.equals(cachedRecipe)) {
            cachedRecipe = r;
            progressTicks = 0;
            progressTotal = r.ticks();
        }
        // Always marks the block changed and syncs, even when the recipe is unchanged.
        onSlotChanged();
    }

    /** Re-evaluates the recipe after the hammer mode changes. */
    public void onModeChanged() { recomputeCachedRecipe(); }

    /**
     * Whether {@code outStack} can be merged into the output slot without exceeding its
     * max stack size. A mismatched pre-existing output blocks the completion.
     */
    private boolean canMergeIntoOutput(final ItemStack outStack) {
        // For example, 60 in the output plus 8 gives 68, which is over the 64 limit and blocks the
        // completion.
        if (output.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(output, outStack)) return false;
        return output.getCount() + outStack.getCount() <= output.getMaxStackSize();
    }

    /** Whether a horizontally adjacent {@link CisternBlockEntity} stores at least
     *  {@code amountMb} of water. */
    private boolean hasAdjacentCisternWithWater(final int amountMb) {
        if (level == null) return false;
        for (final Direction d : Direction.Plane.HORIZONTAL) {
            // Each cistern is checked on its own and amounts are never summed, so two cisterns
            // with 50 mb each do not satisfy a cost of 100 mb.
            if (level.getBlockEntity(worldPosition.relative(d)) instanceof CisternBlockEntity c
                    && c.waterAmount() >= amountMb) {
                return true;
            }
        }
        return false;
    }

    /** Drains {@code amountMb} from a horizontally adjacent cistern. Returns {@code true}
     *  if a cistern had enough water and was debited. */
    private boolean tryDrainAdjacentCistern(final int amountMb) {
        if (level == null) return false;
        for (final Direction d : Direction.Plane.HORIZONTAL) {
            if (level.getBlockEntity(worldPosition.relative(d)) instanceof CisternBlockEntity c
                    && c.tryDrainWater(amountMb)) {
                return true;
            }
        }
        return false;
    }

    /** Single-item input insert; returns success. */
    public boolean tryInsert(final ItemStack stack) {
        // Accepts only into an empty input and stores a one-item copy. The caller's stack is not
        // shrunk here.
        if (!input.isEmpty()) return false;
        if (HammeringRecipe.findMatch(stack, currentMode()) == null) return false;
        // Goes through setItem so the recipe is recomputed and the change is synced.
        setItem(SLOT_INPUT, stack.copyWithCount(1));
        return true;
    }

    /** Drops the stored items before the block is removed. */
    @Override
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        // Drops copies and then empties the slots. Only the server does this.
        if (level != null && !level.isClientSide()) {
            if (!input.isEmpty())  Block.popResource(level, pos, input.copy());
            if (!output.isEmpty()) Block.popResource(level, pos, output.copy());
            clearContent();
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void onFormed(final MatchResult match) {
        if (level == null || level.isClientSide()) return;
        // Propagate the controller's facing to the two cells above it.
        final Direction formedFacing = getBlockState().hasProperty(HorizontalDirectionalBlock.FACING)
                ? getBlockState().getValue(HorizontalDirectionalBlock.FACING)
                : Direction.NORTH;
        // Only the two cells directly above the controller get the facing.
        propagateFacing(worldPosition.above(),    formedFacing);
        propagateFacing(worldPosition.above(2),   formedFacing);
        // Metallic cue on formation.
        level.playSound(null, worldPosition,
                SoundEvents.IRON_GOLEM_REPAIR,
                SoundSource.BLOCKS, 0.5F, 1.2F);
        if (level instanceof ServerLevel sl) {
            ResearchTriggerDispatcher.INSTANCE.fireMultiblockFormed(sl, worldPosition, PATTERN_ID);
            MultiblockFormedHooks.fire(sl, worldPosition, PATTERN_ID);
        }
    }

    /** Stamps the {@code FACING} property onto a single casing cell. */
    private void propagateFacing(final BlockPos pos, final Direction facing) {
        if (level == null) return;
        final BlockState st = level.getBlockState(pos);
        if (!st.hasProperty(HorizontalDirectionalBlock.FACING)) return;
        if (st.getValue(HorizontalDirectionalBlock.FACING) == facing) return;
        // Flag 3 updates neighbours and sends the new state to clients.
        level.setBlock(pos, st.setValue(HorizontalDirectionalBlock.FACING, facing), 3);
    }

    /**
     * Per cam tick: revalidates or forms the structure, snapshots RPM and bogging, and
     * advances the current recipe.
     */
    public void onCamTick(final NetworkState state) {
        if (level == null || level.isClientSide()) return;

        // Flush the pending revalidation flag before the entry branches below.
        if (revalidatePending) {
            // The pending flag is cleared only after revalidate returns.
            revalidate(level);
            revalidatePending = false;
        }

        if (!isAssembled()) {
            // Not assembled — try to form.
            tryForm(level);
            // Returns before the snapshot below, so while the structure is unassembled cachedRpm
            // and cachedBogging keep their last values.
            if (!isAssembled()) return;
        } else {
            // Was assembled — revalidate.
            revalidate(level);
            if (!isAssembled()) return;
        }

        // Snapshot RPM + bogging and sync them to the client whenever they change,
        // even if one of the gates below stops progress.
        final int prevRpm = cachedRpm;
        final int prevBog = cachedBogging;
        // A null or frozen network reads as 0 RPM and not bogging.
        cachedRpm = (state == null || state.frozen()) ? 0 : state.rpm();
        cachedBogging = (state == null || state.frozen()) ? 0
                : (state.bogging() ? 1 : 0);
        // Syncs only on a change, so a steady network does not send a packet every cam tick.
        if (prevRpm != cachedRpm || prevBog != cachedBogging) syncToClient();
        // Past this point the recipe gates run in order: research, minimum RPM, then water.
        if (cachedRecipe == null) return;
        // Research gate: a recipe locked by its research earns no progress.
        if (level instanceof ServerLevel gsl
                && !MachineResearchGate.satisfied(cachedRecipe.recipeId(), gsl, worldPosition)) return;
        if (state == null || state.frozen() || cachedRpm < cachedRecipe.minRPM()) return;

        // Water-cost recipes pause while no adjacent cistern has enough water.
        if (cachedRecipe.waterCost() > 0 && !hasAdjacentCisternWithWater(cachedRecipe.waterCost())) return;

        // Progress credit scales with rpm / ratedRpm.
        progressTicks += machineWear.advance(state.rpmSpeedFactor(RATED_RPM));

        // Accumulate wear proportional to the RPM ratio.
        machineWear.tickWear(state.rpm() / (double) RATED_RPM, state.overload());

        // Uses >= because one credit step can overshoot the total; the recipe completes on the
        // tick it is reached or passed.
        if (progressTicks >= progressTotal) {
            // The mode, recipe id and output are captured before the input is shrunk, because an
            // emptied input clears cachedRecipe while the events below still need them.
            final HammerMode completedMode = currentMode();
            final Identifier completedRecipeId = cachedRecipe.recipeId();
            final ItemStack outStack = cachedRecipe.resolveOutput();
            // Don't destroy a mismatched (or over-stack) pre-existing output. Clamp
            // progressTicks so the completion check re-fires next tick.
            if (!canMergeIntoOutput(outStack)) {
                // Holds progress at exactly 100% while blocked, so it does not keep growing and
                // the completion check runs again on the next cam tick.
                progressTicks = progressTotal;
                return;
            }
            // Water-cost recipes drain a cistern per cycle; stall at 100% if that fails.
            if (cachedRecipe.waterCost() > 0 && !tryDrainAdjacentCistern(cachedRecipe.waterCost())) {
                progressTicks = progressTotal;
                return;
            }
            if (output.isEmpty()) output = outStack;
            else                  output.grow(outStack.getCount());

            // Each cycle uses exactly one input item.
            input.shrink(1);
            if (input.isEmpty()) {
                cachedRecipe = null;
                progressTicks = 0;
                progressTotal = 0;
            } else {
                // The same recipe continues with the remaining input, so progressTotal stays as it
                // is.
                progressTicks = 0;  // start the next cycle
            }
            onSlotChanged();
            // Notify research and quest listeners of the completed recipe.
            if (level instanceof ServerLevel sl) {
                ResearchTriggerDispatcher.INSTANCE.fireHammeringCompleted(sl, worldPosition, completedMode);
                ResearchTriggerDispatcher.INSTANCE.fireRecipeCompleted(sl, worldPosition,
                        "hammering", completedRecipeId);
                RecipeCompletedHooks.fire(sl, worldPosition, "hammering", completedRecipeId);
            }
        }
    }

    // --- Container implementation ---

    @Override public int getContainerSize() { return SLOT_COUNT; }

    @Override
    public boolean isEmpty() { return input.isEmpty() && output.isEmpty(); }

    @Override
    public ItemStack getItem(final int slot) {
        // Returns the live stacks, not copies.
        return switch (slot) {
            case SLOT_INPUT  -> input;
            case SLOT_OUTPUT -> output;
            default          -> ItemStack.EMPTY;
        };
    }

    @Override
    public ItemStack removeItem(final int slot, final int amount) {
        // ContainerHelper splits the live stack in place. Only takeItem writes back through the
        // list view's set, so the recipe check has to be called here.
        final ItemStack taken = ContainerHelper.removeItem(asListView(), slot, amount);
        if (!taken.isEmpty()) {
            if (slot == SLOT_INPUT) recomputeCachedRecipe();
            else                    onSlotChanged();
        }
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(final int slot) {
        // takeItem empties the slot through asListView's set. That set writes the field directly,
        // so the recipe is recomputed here.
        final ItemStack taken = ContainerHelper.takeItem(asListView(), slot);
        if (!taken.isEmpty()) {
            if (slot == SLOT_INPUT) recomputeCachedRecipe();
            else                    onSlotChanged();
        }
        return taken;
    }

    @Override
    public void setItem(final int slot, final ItemStack stack) {
        // Unknown slot indices are ignored.
        switch (slot) {
            case SLOT_INPUT  -> { input = stack; recomputeCachedRecipe(); }
            case SLOT_OUTPUT -> { output = stack; onSlotChanged(); }
        }
    }

    @Override
    public boolean stillValid(final Player player) {
        // 64.0 is the squared distance, which means within 8 blocks of the block centre.
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(
                worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) < 64.0;
    }

    @Override
    public boolean canPlaceItem(final int slot, final ItemStack stack) {
        // The output slot never accepts placed items.
        return slot == SLOT_INPUT && HammeringRecipe.findMatch(stack, currentMode()) != null;
    }

    @Override
    public void clearContent() {
        // Resets state without marking the block changed or syncing; callers do that if they need
        // it.
        input = ItemStack.EMPTY;
        output = ItemStack.EMPTY;
        cachedRecipe = null;
        progressTicks = 0;
        progressTotal = 0;
    }

    /** Only configured endpoints contribute addressable slots. */
    private static final int[] NO_SLOTS = new int[0];
    @Override
    public int[] getSlotsForFace(final Direction side) {
        int n = 0;
        final int[] buf = new int[SLOT_COUNT];
        for (final SideConfigEndpoint e : sideConfig.endpointsAt(side)) {
            if (e == TripHammerAnvilEndpoints.ITEM_IN)       buf[n++] = SLOT_INPUT;
            else if (e == TripHammerAnvilEndpoints.ITEM_OUT) buf[n++] = SLOT_OUTPUT;
        }
        // A face with no item endpoint gets the shared empty array.
        return n == 0 ? NO_SLOTS : Arrays.copyOf(buf, n);
    }

    @Override
    public boolean canPlaceItemThroughFace(final int slot, final ItemStack stack, @Nullable final Direction side) {
        // A null side is rejected, so access that is not tied to a face cannot insert.
        if (side == null || slot != SLOT_INPUT) return false;
        for (final SideConfigEndpoint e : sideConfig.endpointsAt(side)) {
            if (e == TripHammerAnvilEndpoints.ITEM_IN) return canPlaceItem(slot, stack);
        }
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(final int slot, final ItemStack stack, final Direction side) {
        // Only the output slot can be extracted, and only through a face configured for ITEM_OUT.
        if (slot != SLOT_OUTPUT) return false;
        for (final SideConfigEndpoint e : sideConfig.endpointsAt(side)) {
            if (e == TripHammerAnvilEndpoints.ITEM_OUT) return true;
        }
        return false;
    }

    /**
     * This view writes the fields directly, without recomputing the recipe or syncing. Its callers
     * must do both.
     */
    private List<ItemStack> asListView() {
        return new AbstractList<>() {
            @Override public ItemStack get(final int idx)            { return TripHammerAnvilBlockEntity.this.getItem(idx); }
            @Override public ItemStack set(final int idx, final ItemStack value) {
                final ItemStack prev = TripHammerAnvilBlockEntity.this.getItem(idx);
                switch (idx) {
                    case SLOT_INPUT  -> TripHammerAnvilBlockEntity.this.input  = value;
                    case SLOT_OUTPUT -> TripHammerAnvilBlockEntity.this.output = value;
                }
                return prev;
            }
            @Override public int size() { return SLOT_COUNT; }
        };
    }

    // --- MenuProvider ---

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.sylenix.trip_hammer");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(final int containerId, final Inventory playerInv, final Player player) {
        return new TripHammerMenu(containerId, playerInv, this, dataAccess);
    }

    /**
     * Values are computed live on every read. Water and research flags are re-evaluated on each
     * query.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(final int idx) {
            return switch (idx) {
                case IDX_PROGRESS_TICKS -> progressTicks;
                case IDX_PROGRESS_TOTAL -> progressTotal;
                case IDX_CACHED_RPM     -> cachedRpm;
                case IDX_MODE_ORDINAL   -> currentMode().ordinal();
                // 1 when the active recipe needs water and an adjacent cistern has enough.
                case IDX_WET_AVAILABLE  -> (cachedRecipe != null && cachedRecipe.waterCost() > 0
                                              && hasAdjacentCisternWithWater(cachedRecipe.waterCost())) ? 1 : 0;
                // 1 when the active recipe is locked by its research. 0 when there's no recipe.
                case IDX_RESEARCH_BLOCKED -> (cachedRecipe != null
                                              && level instanceof ServerLevel rsl
                                              && !MachineResearchGate.satisfied(
                                                  cachedRecipe.recipeId(), rsl, worldPosition)) ? 1 : 0;
                case IDX_RATED_RPM      -> RATED_RPM;
                case IDX_BOGGING        -> cachedBogging;
                case IDX_WEAR           -> machineWear.wear();
                default -> {
                    // Indices 6 and 7 map to endpoint ordinals 0 and 1. A value of -1 means the
                    // endpoint has no direction assigned.
                    if (idx >= IDX_SIDE_CFG_BASE && idx < IDX_SIDE_CFG_BASE + IDX_SIDE_CFG_COUNT) {
                        final SideConfigEndpoint e = TripHammerAnvilEndpoints.spec().byOrdinal(idx - IDX_SIDE_CFG_BASE);
                        final Direction d = sideConfig.directionFor(e);
                        yield d == null ? -1 : d.ordinal();
                    }
                    // Any index outside the known range reads as 0.
                    yield 0;
                }
            };
        }
        @Override public void set(final int idx, final int value) { /* server-authoritative */ }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };

    // --- Machine wear ---

    private final MachineWear machineWear = new MachineWear();

    @Override
    public MachineWear machineWear() { return machineWear; }

    // --- NBT ---

    @Override
    protected void loadAdditional(final ValueInput in) {
        super.loadAdditional(in);
        machineWear.load(in);
        input  = in.read("input",  ItemStack.CODEC).orElse(ItemStack.EMPTY);
        output = in.read("output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        progressTicks = in.getIntOr("progress_ticks", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        cachedRpm = in.getIntOr("cached_rpm", 0);
        // Clamped so a negative saved value reads as 0.
        cachedBogging = Math.max(0, in.getIntOr("cached_bogging", 0));
        // The recipe is not saved but re-matched from the input and the mode. Saved progress is
        // kept as loaded.
        if (!input.isEmpty()) cachedRecipe = HammeringRecipe.findMatch(input, currentMode());
        // Side config is loaded against the current facing.
        final Direction loadedFacing = getBlockState().hasProperty(HorizontalDirectionalBlock.FACING)
                ? getBlockState().getValue(HorizontalDirectionalBlock.FACING)
                : Direction.NORTH;
        // The side config is loaded against the current facing.
        sideConfig.load(in, loadedFacing);
    }

    @Override
    protected void saveAdditional(final ValueOutput out) {
        super.saveAdditional(out);
        machineWear.save(out);
        // Empty stacks are not written, and loading defaults a missing key to EMPTY.
        if (!input.isEmpty()) out.store("input", ItemStack.CODEC, input);
        if (!output.isEmpty()) out.store("output", ItemStack.CODEC, output);
        out.putInt("progress_ticks", progressTicks);
        out.putInt("progress_total", progressTotal);
        out.putInt("cached_rpm", cachedRpm);
        // Omitted when 0; loading treats a missing key as 0.
        if (cachedBogging != 0) out.putInt("cached_bogging", cachedBogging);
        sideConfig.save(out);
    }

    /** Sends the saved state to the client. */
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // The client receives the same custom data as a save, including items, progress and the
        // RPM snapshot.
        return saveCustomOnly(registries);
    }

    // --- GeckoLib ---

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    private static final RawAnimation HIDDEN   = RawAnimation.begin().thenLoop("hidden");
    private static final RawAnimation IDLE     = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation STRIKING = RawAnimation.begin().thenLoop("striking");

    /**
     * The hammer head shows 3 states: {@code hidden} when unassembled, {@code idle} when
     * assembled but the cam is below {@link #MIN_RPM}, {@code striking} otherwise.
     */
    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar regs) {
        // Reads isAssembled and cachedRpm as they were last synced to the client.
        regs.add(new AnimationController<TripHammerAnvilBlockEntity>("main", state -> {
            final TripHammerAnvilBlockEntity be = state.animatable();
            if (!be.isAssembled()) return state.setAndContinue(HIDDEN);
            // The threshold is the fixed MIN_RPM of 6, not the matched recipe's minimum.
            if (be.cachedRpm < MIN_RPM) {
                state.controller().setAnimationSpeed(1.0);
                return state.setAndContinue(IDLE);
            }
            // striking speed scales with RPM
            state.controller().setAnimationSpeed(be.cachedRpm / 60.0);
            return state.setAndContinue(STRIKING);
        }));
    }
}
