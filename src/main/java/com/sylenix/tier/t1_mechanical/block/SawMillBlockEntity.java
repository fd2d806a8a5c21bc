package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalLoadDisplay;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.npc.profession.station.MachineWear;
import com.sylenix.npc.profession.station.MachineWearHolder;
import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.menu.SawMillMenu;
import com.sylenix.tier.t1_mechanical.recipe.SawmillingRecipe;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Single-block SU consumer: log → planks + sawdust. inventory layout:
 * <ul>
 *   <li>0: input log</li>
 *   <li>1: saw blade (in {@link #BLADE_TAG})</li>
 *   <li>2: planks output</li>
 *   <li>3: sawdust output</li>
 * </ul>
 * Network role: CONSUMER, 4 SU, min RPM 6, rated 8. Below MIN_RPM the
 * progress bar pauses but doesn't reset.
 *
 * <p>Recipes are looked up via {@link SawmillingRecipe}.
 * {@link SawmillingRecipe.Mode#NORMAL normal} recipes gain bonus planks
 * at higher RPM.
 */
public class SawMillBlockEntity extends ChalkableBlockEntity
        implements IRotationalNode, MenuProvider, WorldlyContainer, MachineWearHolder,
        RotationalLoadDisplay {

    // ─── Rotational ──────────────────────────────────────────────────────────

    private static final long SU_REQUIRED = 4L;
    /** Minimum useful throughput. Below this, the saw stalls (paused but not
     *  reset — the in-progress log is preserved). */
    private static final int MIN_RPM = 6;
    /** Nominal RPM the saw blade is happiest at. Used as the
     *  reference for the network's speed factor. */
    private static final int RATED_RPM = 8;

    /** Display slots 3–5: rated RPM readout, bogging indicator,
     *  and machine wear, all piped through the menu's ContainerData so
     *  the client can read authoritative server state. */
    public static final int IDX_RATED_RPM = 3;
    public static final int IDX_BOGGING   = 4;
    public static final int IDX_WEAR      = 5;
    /**
     * DATA_COUNT must stay one past the highest index used by dataAccess.
     */
    public static final int DATA_COUNT    = 6;

    // ─── Slot indices ────────────────────────────────────────────────────────

    public static final int SLOT_INPUT          = 0;
    public static final int SLOT_BLADE          = 1;
    public static final int SLOT_OUTPUT_PLANK   = 2;
    public static final int SLOT_OUTPUT_SAWDUST = 3;
    public static final int SLOT_COUNT          = 4;

    public static final TagKey<Item> BLADE_TAG =
            TagKey.create(Registries.ITEM, Identifier.parse("sylenix:saw_mill_blades"));

    // ─── Inventory ───────────────────────────────────────────────────────────

    private ItemStack input = ItemStack.EMPTY;
    private ItemStack blade = ItemStack.EMPTY;
    private ItemStack outputPlank = ItemStack.EMPTY;
    private ItemStack outputSawdust = ItemStack.EMPTY;

    // ─── Recipe state (persisted) ────────────────────────────────────────────

    /** Snapshot of the plank drop measured at recipe start (normal-mode
     *  adds the completion-time RPM bonus to it). Empty when no recipe
     *  is in progress or the recipe yields no plank. */
    private ItemStack pendingPlank = ItemStack.EMPTY;
    /** Pending sawdust snapshot — same shape as {@link #pendingPlank}. */
    private int pendingSawdust = 0;
    /** Mode of the pending recipe, or null when no recipe is in progress. */
    @Nullable private SawmillingRecipe.Mode pendingMode = null;
    /** Data-recipe id driving the current progress. */
    @Nullable private Identifier pendingInputId = null;
    private int progressTicks = 0;
    private int progressTotal = 0;
    /** Cached server receive-RPM. */
    private int cachedRpm = 0;
    /** Refreshed each tick from
     *  {@code NetworkState.bogging()}. Read by the menu's ContainerData. */
    private int cachedBogging = 0;
    /** Tutorial-hint throttle. */
    private static final int HINT_THROTTLE_TICKS = 60;
    private long lastHintTick = -HINT_THROTTLE_TICKS;

    // ─── Constructor ─────────────────────────────────────────────────────────

    public SawMillBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.SAW_MILL_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            // Marking this position dirty on load makes the shaft network rebuild with this
            // consumer included.
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    // ─── Public accessors ────────────────────────────────────────────────────

    public ItemStack getInput()          { return input; }
    public ItemStack getBlade()          { return blade; }
    public ItemStack getOutputPlank()    { return outputPlank; }
    public ItemStack getOutputSawdust()  { return outputSawdust; }
    public int progressTicks()           { return progressTicks; }
    public int progressTotal()           { return progressTotal; }
    public int currentRpm()              { return cachedRpm; }

    // ─── Slot views ───────────────────────────────────────────────────────

    public SlottedItemHandler.Slot inputSlot()        { return inputSlotView; }
    public SlottedItemHandler.Slot bladeSlot()        { return bladeSlotView; }
    public SlottedItemHandler.Slot outputPlankSlot()  { return outputPlankSlotView; }
    public SlottedItemHandler.Slot outputSawdustSlot(){ return outputSawdustSlotView; }

    /** Per-slot mutation callback. */
    public void onSlotChanged() { setChanged(); syncToClient(); }

    /** ContainerData view: 0 progress ticks, 1 progress total, 2 cached RPM,
     *  then the display slots. */
    public final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int i) {
            return switch (i) {
                case 0                                -> progressTicks;
                case 1                                -> progressTotal;
                case 2                                -> cachedRpm;
                case SawMillBlockEntity.IDX_RATED_RPM -> RATED_RPM;
                case SawMillBlockEntity.IDX_BOGGING   -> cachedBogging;
                case SawMillBlockEntity.IDX_WEAR      -> machineWear.wear();
                default -> 0;
            };
        }
        // Only the first three values and bogging are writable. Rated RPM is a constant and wear
        // is read from machineWear, so writes to those indexes are ignored.
        @Override public void set(int i, int v) {
            switch (i) {
                case 0                              -> progressTicks = v;
                case 1                              -> progressTotal = v;
                case 2                              -> cachedRpm = v;
                case SawMillBlockEntity.IDX_BOGGING -> cachedBogging = v;
                default -> {}
            }
        }
        @Override public int getCount() { return SawMillBlockEntity.DATA_COUNT; }
    };

    /** Local read of the primary INPUT slot (raw stack). */
    private final SlottedItemHandler.Slot inputSlotView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack()                       { return input; }
        // The capacity is fixed at 64 whatever item is proposed.
        @Override public int capacity(ItemStack proposed)        { return 64; }
        @Override public boolean canAccept(ItemStack proposed)   {
            return !com.sylenix.tier.t1_mechanical.recipe
                    .SawmillingRecipe.allForInput(proposed).isEmpty();
        }
        @Override public void set(ItemStack stack)               { input = stack; }
    };

    /** Local read of the primary BLADE slot. */
    private final SlottedItemHandler.Slot bladeSlotView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack()                       { return blade; }
        // The blade slot holds a single blade.
        @Override public int capacity(ItemStack proposed)        { return 1; }
        @Override public boolean canAccept(ItemStack proposed)   { return proposed.is(BLADE_TAG); }
        @Override public void set(ItemStack stack)               { blade = stack; }
    };

    /** Local read of the OUTPUT PLANK slot — output-only via capability. */
    private final SlottedItemHandler.Slot outputPlankSlotView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack()                       { return outputPlank; }
        @Override public int capacity(ItemStack proposed)        { return 64; }
        // canAccept refuses outside inserts, but set stays usable so the menu and completion path
        // can write output.
        @Override public boolean canAccept(ItemStack proposed)   { return false; }
        @Override public void set(ItemStack stack)               { outputPlank = stack; }
    };

    /** Local read of the OUTPUT SAWDUST slot — output-only via capability. */
    private final SlottedItemHandler.Slot outputSawdustSlotView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack()                       { return outputSawdust; }
        @Override public int capacity(ItemStack proposed)        { return 64; }
        @Override public boolean canAccept(ItemStack proposed)   { return false; }
        @Override public void set(ItemStack stack)               { outputSawdust = stack; }
    };

    // ─── IRotationalNode ─────────────────────────────────────────────────────

    @Override public RotationalRole getRole()      { return RotationalRole.CONSUMER; }
    @Override public long getSUProvided()          { return 0; }
    @Override public long getSURequired()          { return SU_REQUIRED; }
    /**
     * The preferred RPM reported to the network is the minimum working speed, not the rated one.
     */
    @Override public int  getPreferredRPM()  { return MIN_RPM; }
    @Override public int  getRatedRPM()      { return RATED_RPM; }

    @Override
    public Direction.Axis getInputAxis() {
        // Input and output share one axis, the clockwise turn of FACING. For example, a saw facing
        // NORTH takes its shaft along the X axis, so the shaft passes straight through the block
        // side to side.
        return getFacing().getClockWise().getAxis();
    }

    @Override
    public Direction.Axis getOutputAxis() {
        return getFacing().getClockWise().getAxis();
    }

    private Direction getFacing() {
        return getBlockState().getValue(SawMillBlock.FACING);
    }

    // ─── RotationalLoadDisplay ──────────────────────────────────────────────

    @Override public int displayRpm()        { return cachedRpm; }
    @Override public int displayRatedRpm()   { return RATED_RPM; }
    @Override public boolean displayBogging(){ return cachedBogging != 0; }

    @Override
    public void onNetworkTick(NetworkState state) {
        if (level == null || level.isClientSide()) return;
        // A missing or frozen network state reads as 0 RPM and no bogging, so the display drops to
        // zero rather than keeping a stale speed.
        int newRpm = (state != null && !state.frozen()) ? state.rpm() : 0;
        int newBog = (state != null && !state.frozen() && state.bogging()) ? 1 : 0;
        // The block update is sent only when the displayed RPM or bogging flag actually changes,
        // not on every network tick. Flag 2 sends the change to clients without neighbour updates.
        if (newRpm != cachedRpm || newBog != cachedBogging) {
            cachedRpm = newRpm;
            cachedBogging = newBog;
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
        maybeFireTutorialHints();
        // Stall check comes after the hint call so the low-RPM hint can still fire while stalled.
        // Returning here leaves progressTicks and the pending snapshot untouched, so a cut paused
        // below MIN_RPM resumes where it stopped once speed recovers.
        if (state == null || state.frozen() || state.rpm() < MIN_RPM) return;
        // progressTotal of 0 means idle. Starting a recipe uses up this tick, so the first
        // progress is added on the next network tick.
        if (progressTotal == 0) {
            tryStartRecipe();
            return;
        }
        {
            // Active recipe; make sure (input + blade) still match the pending
            // snapshot. If the player swapped blade mid-cut, cancel.
            if (pendingInputId != null) {
                if (input.isEmpty() || blade.isEmpty()) { cancelProgress(); return; }
                SawmillingRecipe live = SawmillingRecipe.findMatch(input, blade);
                if (live == null || !live.inputId().equals(pendingInputId)
                        || live.mode() != pendingMode) {
                    cancelProgress();
                    return;
                }
            }
            // Progress per tick is whatever the wear model returns for the speed factor measured
            // against RATED_RPM, so it can differ from one per tick.
            progressTicks += machineWear.advance(
                    state.rpmSpeedFactor(RATED_RPM));
            machineWear.tickWear(
                    state.rpm() / (double) RATED_RPM, state.overload());
            // Any overshoot past progressTotal is discarded, since completion resets progress to
            // 0.
            if (progressTicks >= progressTotal) {
                completeRecipe(state);
            }
        }
    }

    /**
     * Tutorial hints shown to players who have this saw's menu open, in
     * priority order: "blade missing → no input → RPM too low."
     */
    private void maybeFireTutorialHints() {
        if (level == null || level.isClientSide()) return;
        long now = level.getGameTime();
        if (now - lastHintTick < HINT_THROTTLE_TICKS) return;

        // Skip if nothing appears to be in flight — no input AND no blade
        // means the player isn't about to run a cut, so nothing to teach.
        if (input.isEmpty() && blade.isEmpty()) return;

        String hintKey;
        if (blade.isEmpty()) {
            hintKey = "sylenix.tutorial.saw_mill.no_blade";
        } else if (input.isEmpty()) {
            hintKey = "sylenix.tutorial.saw_mill.no_input";
        } else if (cachedRpm < MIN_RPM) {
            hintKey = "sylenix.tutorial.saw_mill.low_rpm";
        } else {
            // Nothing warrants a hint.
            return;
        }

        // Send to every player with this BE's menu open; the throttle only
        // restarts when at least one hint was sent.
        boolean fired = false;
        for (net.minecraft.world.entity.player.Player p : level.players()) {
            if (!(p.containerMenu instanceof SawMillMenu menu)) continue;
            if (!menu.blockPos().equals(worldPosition)) continue;
            p.sendOverlayMessage(Component.translatable(hintKey));
            fired = true;
        }
        if (fired) lastHintTick = now;
    }

    private void tryStartRecipe() {
        if (input.isEmpty() || blade.isEmpty()) return;
        SawmillingRecipe recipe = SawmillingRecipe.findMatch(input, blade);
        if (recipe == null) return;
        // Defend against partial-stack output: refuse to start unless every output
        // slot has room. Skip the plank check when the recipe yields no plank and
        // the sawdust check when it yields no sawdust.
        ItemStack candidatePlank = recipe.resolvePlankOutput();
        ItemStack candidateSawdust = new ItemStack(Tier1Mechanical.SAWDUST.get(), recipe.sawdustCount());
        // A recipe that can't fit its outputs is simply not started this tick. It is retried on
        // the next tick once the slots are emptied.
        if (!candidatePlank.isEmpty() && !canStackInto(outputPlank, candidatePlank)) return;
        if (recipe.sawdustCount() > 0 && !canStackInto(outputSawdust, candidateSawdust)) return;
        // The snapshot is taken at start. Later ticks compare against pendingInputId and
        // pendingMode, and completion pays out pendingPlank and pendingSawdust rather than looking
        // the recipe up again.
        pendingInputId = recipe.inputId();
        pendingMode = recipe.mode();
        pendingPlank = candidatePlank;
        pendingSawdust = recipe.sawdustCount();
        progressTotal = recipe.ticks();
        progressTicks = 0;
        setChanged();
        syncToClient();
    }

    private void completeRecipe(NetworkState state) {
        // Plank yield: NORMAL-mode recipes get +1 plank at 16 RPM or more and
        // +2 at 32 RPM or more.
        int bonus = 0;
        if (pendingMode == SawmillingRecipe.Mode.NORMAL) {
            int rpm = state.rpm();
            // The bonus uses the truncated completion-time RPM, not the RPM at start. For example,
            // a 4-plank snapshot finished at 33 RPM yields 6 planks, at 31.9 RPM (truncated to 31)
            // it yields 5, and below 16 it yields 4. CUT-mode recipes never get a bonus.
            if (rpm >= 32)       bonus = 2;
            else if (rpm >= 16)  bonus = 1;
        }
        // Plank output stack: count + bonus. Only present when the recipe
        // had a non-empty plank output.
        if (!pendingPlank.isEmpty()) {
            // copyWithCount leaves pendingPlank itself unchanged, so the snapshot isn't altered by
            // the bonus.
            int room = (outputPlank.isEmpty() ? pendingPlank.getMaxStackSize()
                    : outputPlank.getMaxStackSize() - outputPlank.getCount()) - pendingPlank.getCount();
            bonus = Math.min(bonus, Math.max(0, room));
            ItemStack out = pendingPlank.copyWithCount(pendingPlank.getCount() + bonus);
            // When the slot is empty the merge stores a copy, so the output slot never shares a
            // stack with the pending snapshot.
            outputPlank = mergeStacks(outputPlank, out);
        }
        if (pendingSawdust > 0) {
            ItemStack dust = new ItemStack(Tier1Mechanical.SAWDUST.get(), pendingSawdust);
            outputSawdust = mergeStacks(outputSawdust, dust);
        }
        // Consume one input.
        input.shrink(1);

        pendingPlank = ItemStack.EMPTY;
        pendingSawdust = 0;
        pendingMode = null;
        pendingInputId = null;
        progressTicks = 0;
        progressTotal = 0;
        setChanged();
        syncToClient();
    }

    /**
     * Cancelling returns nothing and consumes nothing. Only the pending snapshot and progress are
     * cleared.
     */
    private void cancelProgress() {
        pendingPlank = ItemStack.EMPTY;
        pendingSawdust = 0;
        pendingMode = null;
        pendingInputId = null;
        progressTicks = 0;
        progressTotal = 0;
        setChanged();
        syncToClient();
    }

    /** Returns true if {@code incoming} fits into {@code existing} without
     *  exceeding its max stack size. */
    private static boolean canStackInto(ItemStack existing, ItemStack incoming) {
        // An empty slot accepts any incoming stack. Otherwise both the item and its components
        // must match, and the combined count must fit the existing stack's max size.
        if (existing.isEmpty()) return true;
        if (!net.minecraft.world.item.ItemStack.isSameItemSameComponents(existing, incoming)) return false;
        return existing.getCount() + incoming.getCount() <= existing.getMaxStackSize();
    }

    /**
     * This grows the existing stack in place and does not check the item again. Callers rely on
     * the earlier canStackInto check that the item and components match.
     */
    private static ItemStack mergeStacks(ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty()) return incoming.copy();
        existing.grow(incoming.getCount());
        return existing;
    }

    // ─── Machine wear ────────────────────────────────────────────────────────

    private final MachineWear machineWear = new MachineWear();

    @Override public MachineWear machineWear() { return machineWear; }

    // ─── Drop-on-remove ──────────────────────────────────────────────────────

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Client-side removal skips the drops, so items are only popped on the server.
        if (level == null || level.isClientSide()) {
            super.preRemoveSideEffects(pos, state);
            return;
        }
        if (!input.isEmpty())          Block.popResource(level, pos, input.copy());
        if (!blade.isEmpty())          Block.popResource(level, pos, blade.copy());
        if (!outputPlank.isEmpty())    Block.popResource(level, pos, outputPlank.copy());
        if (!outputSawdust.isEmpty())  Block.popResource(level, pos, outputSawdust.copy());
        // The stacks are cleared after popping so nothing is left to be dropped a second time by a
        // later removal step.
        input = ItemStack.EMPTY;
        blade = ItemStack.EMPTY;
        outputPlank = ItemStack.EMPTY;
        outputSawdust = ItemStack.EMPTY;
        pendingPlank = ItemStack.EMPTY;
        pendingSawdust = 0;
        pendingMode = null;
        pendingInputId = null;
        progressTicks = 0;
        progressTotal = 0;
        super.preRemoveSideEffects(pos, state);
    }

    // ─── NBT ─────────────────────────────────────────────────────────────────

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput in) {
        super.loadAdditional(in);
        machineWear.load(in);
        // Missing keys load as empty or zero, which matches saveAdditional omitting empty stacks,
        // a null mode or id, and zero display values.
        input         = in.read("input", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        blade         = in.read("blade", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        outputPlank   = in.read("output_plank", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        outputSawdust = in.read("output_sawdust", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        pendingPlank  = in.read("pending_plank", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        pendingSawdust = in.getIntOr("pending_sawdust", 0);
        // A blank or unknown mode id loads as null. A cut saved with an unknown mode then fails
        // the mode match on the next tick and is cancelled.
        pendingMode = parseMode(in.getStringOr("pending_mode", ""));
        pendingInputId = in.read("pending_input_id", Identifier.CODEC).orElse(null);
        progressTicks  = in.getIntOr("progress_ticks",  0);
        progressTotal  = in.getIntOr("progress_total",  0);
        // Persist cachedRpm so the saw's display resumes at the last-
        // known RPM on chunk-reload instead of briefly showing 0 RPM
        // until the first network tick.
        cachedRpm      = Math.max(0, in.getIntOr("cached_rpm", 0));
        // Persist cachedBogging as part of the display-state round-trip.
        cachedBogging  = Math.max(0,  in.getIntOr("cached_bogging", 0));
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput out) {
        super.saveAdditional(out);
        machineWear.save(out);
        if (!input.isEmpty())         out.store("input", ItemStack.CODEC, input);
        if (!blade.isEmpty())         out.store("blade", ItemStack.CODEC, blade);
        if (!outputPlank.isEmpty())   out.store("output_plank", ItemStack.CODEC, outputPlank);
        if (!outputSawdust.isEmpty()) out.store("output_sawdust", ItemStack.CODEC, outputSawdust);
        if (!pendingPlank.isEmpty())  out.store("pending_plank", ItemStack.CODEC, pendingPlank);
        out.putInt("pending_sawdust", pendingSawdust);
        if (pendingMode != null)      out.putString("pending_mode", pendingMode.id());
        if (pendingInputId != null)   out.store("pending_input_id", Identifier.CODEC, pendingInputId);
        out.putInt("progress_ticks",  progressTicks);
        out.putInt("progress_total",  progressTotal);
        if (cachedRpm > 0)       out.putInt("cached_rpm",     cachedRpm);
        if (cachedBogging != 0)  out.putInt("cached_bogging", cachedBogging);
    }

    /** Parses a serialized mode id back to the enum. Returns null for blanks
     *  or unknown ids. */
    @Nullable
    private static SawmillingRecipe.Mode parseMode(String raw) {
        if (raw == null || raw.isEmpty()) return null;
        for (SawmillingRecipe.Mode m : SawmillingRecipe.Mode.values()) {
            if (m.id().equals(raw)) return m;
        }
        return null;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the full custom save, inventory included, so clients see the slot
        // contents.
        return saveCustomOnly(registries);
    }

    // ─── MenuProvider ────────────────────────────────────────────────────────

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return Component.translatable("block.sylenix.saw_mill");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new SawMillMenu(containerId, playerInv, this, dataAccess);
    }

    // ─── WorldlyContainer ────────────────────────────────────────────────────
    //
    // Faces:
    //   - UP    = SLOT_INPUT
    //   - DOWN  = SLOTS_OUTPUT (pull-out for both planks AND sawdust)
    //   - else  = none
    //
    // The blade slot is not exposed through any face.

    private static final int[] SLOTS_UP      = { SLOT_INPUT };
    /**
     * These arrays are shared static instances returned from getSlotsForFace, so callers must not
     * modify them.
     */
    private static final int[] SLOTS_DOWN    = { SLOT_OUTPUT_PLANK, SLOT_OUTPUT_SAWDUST };
    private static final int[] SLOTS_NONE    = { };

    @Override
    public int getContainerSize()  { return SLOT_COUNT; }

    @Override
    public boolean isEmpty() {
        return input.isEmpty() && blade.isEmpty()
                && outputPlank.isEmpty() && outputSawdust.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return switch (slot) {
            case SLOT_INPUT          -> input;
            case SLOT_BLADE          -> blade;
            case SLOT_OUTPUT_PLANK   -> outputPlank;
            case SLOT_OUTPUT_SAWDUST -> outputSawdust;
            default                  -> ItemStack.EMPTY;
        };
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack current = getItem(slot);
        // A non-positive amount or an empty slot takes nothing.
        if (current.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack split = current.split(Math.min(amount, current.getCount()));
        // After a full split the slot holds a zero-count stack, and it is replaced with EMPTY.
        if (current.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        syncToClient();
        return split;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack current = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return current;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        switch (slot) {
            case SLOT_INPUT          -> input = stack;
            case SLOT_BLADE          -> blade = stack;
            case SLOT_OUTPUT_PLANK   -> outputPlank = stack;
            case SLOT_OUTPUT_SAWDUST -> outputSawdust = stack;
            default                  -> { /* no-op */ }
        }
        // setItem marks the block changed but doesn't sync to clients, unlike removeItem and
        // onSlotChanged.
        setChanged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            case SLOT_INPUT -> !SawmillingRecipe.allForInput(stack).isEmpty();
            case SLOT_BLADE -> stack.is(BLADE_TAG);
            // Direct insertion of outputs is intentionally refused — outputs only
            // flow out of the saw via the completion path.
            default         -> false;
        };
    }

    @Override
    public boolean stillValid(Player player) {
        if (level == null) return false;
        if (level.getBlockEntity(worldPosition) != this) return false;
        // 64.0 is squared distance, so the reach limit is 8 blocks from the block centre.
        return player.distanceToSqr(
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) < 64.0;
    }

    @Override
    public void clearContent() {
        input = ItemStack.EMPTY;
        blade = ItemStack.EMPTY;
        outputPlank = ItemStack.EMPTY;
        outputSawdust = ItemStack.EMPTY;
        setChanged();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return switch (side) {
            case UP   -> SLOTS_UP;
            case DOWN -> SLOTS_DOWN;
            default   -> SLOTS_NONE;
        };
    }

    @Override
    public boolean canPlaceItemThroughFace(int index, ItemStack stack, @Nullable Direction direction) {
        // Only UP accepts item insertion, and only into the input slot, and only
        // with valid log items — surface reuses the recipe filter.
        return direction == Direction.UP
                && index == SLOT_INPUT
                && canPlaceItem(SLOT_INPUT, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction direction) {
        // The blade slot is never extractable through any face.
        return direction == Direction.DOWN
                && (index == SLOT_OUTPUT_PLANK || index == SLOT_OUTPUT_SAWDUST);
    }
}
