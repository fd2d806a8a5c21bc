/*
 * Runs a one-input, one-output milling machine driven by a shaft that turns on the Y axis, with
 * all of its work done server-side in onNetworkTick. Each tick caches the network's rpm and
 * bogging flag, pushing them to clients only when they change. It then matches the input against
 * milling recipes and the research gate, and advances progress at a rate set by speed and wear.
 * When progress is full, completeRecipe moves one input item's result into the output and fires
 * the completion hooks. The slots, the progress fields, activeRecipeId and pendingOutput are
 * shared state that resetProgress clears together. The menu reads that state through dataAccess
 * and the Container methods, and NBT save/load persists it.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalLoadDisplay;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.npc.profession.station.MachineWear;
import com.sylenix.npc.profession.station.MachineWearHolder;
import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.MachineResearchGate;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t1_mechanical.recipe.MillingRecipe;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.FlourMillMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Flour mill BE — vertical millstone. Rotational consumer on the Y axis.
 *
 * <p>Single input slot + single output slot. Each craft takes 1 item from the
 * input and pushes the result via copy + grow on the output. If the output
 * cannot take the result, progress is held at the end until it can.</p>
 *
 * <p>Output merging is component-aware.</p>
 */
public class FlourMillBlockEntity extends ChalkableBlockEntity
        implements IRotationalNode,
                   MenuProvider, Container,
                   MachineWearHolder,
                   RotationalLoadDisplay {

    /** Shaft power drawn by the mill. */
    private static final long SU_REQUIRED = 4L;
    /** Minimum RPM to begin labouring. */
    public static final int MIN_RPM = 12;

    /** Rated RPM — speed factor and wear are scaled against it. */
    private static final int RATED_RPM = 16;

    /**
     * Indices into dataAccess, in the order its get and set switches use; CONTAINER_DATA_SIZE must
     * stay one past the largest index (7 for indices 0 through 6).
     */
    public static final int IDX_PROGRESS = 0;
    public static final int IDX_PROGRESS_TOTAL = 1;
    public static final int IDX_RPM = 2;
    /** 1 = current input has a recipe candidate but research is incomplete. */
    public static final int IDX_RESEARCH_BLOCKED = 3;
    /** Mirrors static rated RPM so HUD can render efficiency zone. */
    public static final int IDX_RATED_RPM = 4;
    /**
     * Holds 1 while the network reports bogging and is not frozen, otherwise 0.
     */
    public static final int IDX_BOGGING = 5;
    /** Current MachineWear value. */
    public static final int IDX_WEAR = 6;
    public static final int CONTAINER_DATA_SIZE = 7;

    /**
     * Slot indices shared by the slots list, the Container methods and canPlaceItem.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_COUNT = 2;

    /**
     * Fixed at two entries; an empty slot holds ItemStack.EMPTY, never null.
     */
    private final NonNullList<ItemStack> slots = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);

    /**
     * progressTicks counts up toward progressTotal; both at zero with no active recipe means the
     * mill is idle.
     */
    private int progressTicks = 0;
    private int progressTotal = 0;
    /**
     * Recipe whose pendingOutput was resolved; if the input comes to match a different recipe, the
     * partial craft is discarded.
     */
    @Nullable private Identifier activeRecipeId = null;
    /** Output resolved at the start of the craft — used for the merge gate. */
    private ItemStack pendingOutput = ItemStack.EMPTY;

    /**
     * Last rpm seen from the network, 0 when the state is missing or frozen; feeds both the HUD
     * and dataAccess.
     */
    private int cachedRpm = 0;
    /** Current bogging state, synced to menu/HUD. */
    private int cachedBogging = 0;
    /**
     * Set when the current input slot has a milling recipe candidate but the
     * player hasn't completed its research gate. Reset when the input clears
     * OR the gate is met.
     */
    private boolean researchBlocked = false;

    public FlourMillBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.FLOUR_MILL_BE.get(), pos, state);
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onLoad() {
        // Server-side only: flags this position so the shaft network manager rebuilds the network
        // with the mill in it.
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    /**
     * Server-side only: drops a copy of each non-empty slot at pos and empties the slot, so the
     * items exist only as drops, then clears any partial craft.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && !level.isClientSide()) {
            for (int i = 0; i < slots.size(); i++) {
                ItemStack s = slots.get(i);
                if (!s.isEmpty()) Block.popResource(level, pos, s.copy());
                slots.set(i, ItemStack.EMPTY);
            }
            resetProgress();
        }
        super.preRemoveSideEffects(pos, state);
    }

    // -------------------------------------------------------------------------
    // Slot accessors
    // -------------------------------------------------------------------------

    public ItemStack getInput() { return slots.get(SLOT_INPUT); }
    public ItemStack getOutput() { return slots.get(SLOT_OUTPUT); }

    /**
     * Replaces the stack directly without canPlaceItem's recipe check, then marks the entity
     * dirty.
     */
    public void setInput(ItemStack stack) {
        slots.set(SLOT_INPUT, stack);
        setChanged();
    }

    public void setOutput(ItemStack stack) {
        slots.set(SLOT_OUTPUT, stack);
        setChanged();
    }

    /**
     * Read-only views of the craft state and the cached rpm.
     */
    public int progressTicks() { return progressTicks; }
    public int progressTotal() { return progressTotal; }
    public int currentRpm() { return cachedRpm; }

    // =========================================================================
    // === IRotationalNode (consumer) ==========================================
    // =========================================================================
    @Override public RotationalRole getRole() {
        // Pure consumer: provides 0 SU and asks for SU_REQUIRED (4); its preferred rpm is MIN_RPM
        // (12) while its rated rpm is 16.
        return RotationalRole.CONSUMER;
    }
    @Override public long getSUProvided() { return 0L; }
    @Override public long getSURequired() { return SU_REQUIRED; }
    @Override public int getPreferredRPM() { return MIN_RPM; }
    @Override public int getRatedRPM() { return RATED_RPM; }
    @Override public Direction.Axis getInputAxis() { return Direction.Axis.Y; }
    @Override public Direction.Axis getOutputAxis() { return Direction.Axis.Y; }

    // === RotationalLoadDisplay ===============================================
    @Override public int displayRpm() { return cachedRpm; }
    @Override public int displayRatedRpm() { return RATED_RPM; }
    @Override public boolean displayBogging() { return cachedBogging != 0; }

    /**
     * Refreshes the cached (rpm, bogging) pair and broadcasts it to clients when
     * it changed, then runs one tick of recipe execution if the shaft turns at
     * least {@link #MIN_RPM}.
     */
    @Override
    public void onNetworkTick(NetworkState state) {
        // Clients return at once, so recipe and cache state only change on the server.
        if (level == null || level.isClientSide()) return;
        // A missing or frozen network state counts as stopped: rpm 0 and no bogging.
        int newRpm  = (state == null || state.frozen()) ? 0 : state.rpm();
        int newBog  = (state == null || state.frozen() || !state.bogging()) ? 0 : 1;
        // A block update is sent only when the pair changes, not every tick.
        if (newRpm != cachedRpm || newBog != cachedBogging) {
            cachedRpm  = newRpm;
            cachedBogging = newBog;
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }

        // Research gate: detect recipe candidate regardless of RPM availability,
        // so the blocked state shows even when the mill is unpowered.
        ItemStack input = slots.get(SLOT_INPUT);
        // An empty input clears both the blocked flag and any partial craft.
        if (input.isEmpty()) {
            setResearchBlocked(false);
            resetProgress();
            return;
        }
        // Blocked only when a recipe matches and its gate is unmet; input with no matching recipe
        // is never reported as blocked.
        MillingRecipe matched = MillingRecipe.findMatch(input);
        boolean blocked = matched != null && level instanceof ServerLevel gsl
                && !MachineResearchGate.satisfied(matched.id(), gsl, worldPosition);
        setResearchBlocked(blocked);
        if (blocked) {
            resetProgress();
            return;
        }
        // Below MIN_RPM (for example at 11 rpm) the craft is kept but does not advance.
        if (state == null || state.frozen() || state.rpm() < MIN_RPM) return;

        // If the input was swapped for one with another recipe or no recipe, the old craft
        // restarts from zero.
        if (activeRecipeId != null && (matched == null || !activeRecipeId.equals(matched.id()))) {
            resetProgress();
        }
        // Starts a craft: the output is resolved once and kept, so the merge gate and completion
        // use the same stack.
        if (activeRecipeId == null) {
            if (matched == null) { resetProgress(); return; }
            activeRecipeId = matched.id();
            pendingOutput  = matched.resolveOutput();
            progressTicks  = 0;
            progressTotal  = matched.ticks();
        }

        // While the output cannot take the result, progress is pinned at the total and wear does
        // not tick; once room appears, the next tick reaches the total and completes.
        if (!canMergeIntoOutput(pendingOutput)) {
            progressTicks = progressTotal;
            return;
        }

        // The gain per tick is whatever machineWear.advance returns for the speed factor against
        // RATED_RPM; wear ticks with load rpm/16, so 12 rpm gives 0.75.
        progressTicks += machineWear.advance(state.rpmSpeedFactor(RATED_RPM));
        machineWear.tickWear(state.rpm() / (double) RATED_RPM, state.overload());

        if (progressTicks >= progressTotal) {
            completeRecipe((ServerLevel) level);
        }
        setChanged();
    }

    /**
     * Copies pendingOutput into an empty output slot, otherwise grows the existing stack, relying
     * on canMergeIntoOutput having confirmed the fit on this tick; exactly one input item is
     * consumed.
     */
    private void completeRecipe(ServerLevel sl) {
        ItemStack out = slots.get(SLOT_OUTPUT);
        if (out.isEmpty()) slots.set(SLOT_OUTPUT, pendingOutput.copy());
        else out.grow(pendingOutput.getCount());

        ItemStack input = slots.get(SLOT_INPUT);
        input.shrink(1);
        // Swaps the emptied stack for the EMPTY constant so isEmpty checks stay uniform.
        if (input.isEmpty()) slots.set(SLOT_INPUT, ItemStack.EMPTY);

        // Keeps the id before resetProgress nulls it, so both hooks receive the recipe that just
        // finished.
        Identifier finishedId = activeRecipeId;
        resetProgress();

        if (finishedId != null) {
            ResearchTriggerDispatcher.INSTANCE
                    .fireRecipeCompleted(sl, worldPosition, "milling_recipe", finishedId);
            RecipeCompletedHooks.fire(
                    sl, worldPosition, "milling_recipe", finishedId);
        }
        syncToClient();
    }

    /**
     * Marks the entity dirty only when something was set, so idle ticks that call this repeatedly
     * cost nothing.
     */
    private void resetProgress() {
        if (progressTicks != 0 || progressTotal != 0 || activeRecipeId != null) {
            progressTicks = 0;
            progressTotal = 0;
            activeRecipeId = null;
            pendingOutput = ItemStack.EMPTY;
            setChanged();
        }
    }

    /**
     * Marks the entity dirty only on an actual change of the flag.
     */
    private void setResearchBlocked(boolean blocked) {
        if (researchBlocked == blocked) return;
        researchBlocked = blocked;
        setChanged();
    }

    /**
     * An empty output always fits; otherwise the item and components must match and the sum must
     * fit the stack limit. For example, 60 + 4 against a limit of 64 fits, but 61 + 4 does not.
     */
    private boolean canMergeIntoOutput(ItemStack outStack) {
        ItemStack current = slots.get(SLOT_OUTPUT);
        if (current.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(current, outStack)) return false;
        return current.getCount() + outStack.getCount() <= current.getMaxStackSize();
    }

    // -------------------------------------------------------------------------
    // NBT
    // -------------------------------------------------------------------------

    // Machine wear: scales recipe advancement and is saved with the block entity.
    private final MachineWear machineWear
            = new MachineWear();
    /**
     * The wear state is saved and loaded with this entity and exposed through dataAccess at
     * IDX_WEAR.
     */
    @Override public MachineWear machineWear() {
        return machineWear;
    }

    /**
     * Missing keys fall back to empty or 0, which matches saveAdditional skipping default values;
     * active_recipe is assigned only when present, and negative cached values are clamped to 0.
     */
    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        machineWear.load(in);
        slots.set(SLOT_INPUT, in.read("input", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        slots.set(SLOT_OUTPUT, in.read("output", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        progressTicks = in.getIntOr("progress", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        in.read("active_recipe", Identifier.CODEC).ifPresent(id -> activeRecipeId = id);
        pendingOutput = in.read("pending_output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        cachedRpm = Math.max(0, in.getIntOr("cached_rpm", 0));
        cachedBogging = Math.max(0, in.getIntOr("cached_bogging", 0));
    }

    /**
     * Only non-default values are written; researchBlocked is not stored and is recomputed on the
     * next network tick.
     */
    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        machineWear.save(out);
        ItemStack inS = slots.get(SLOT_INPUT);
        ItemStack outS = slots.get(SLOT_OUTPUT);
        if (!inS.isEmpty())  out.store("input",  ItemStack.CODEC, inS);
        if (!outS.isEmpty()) out.store("output", ItemStack.CODEC, outS);
        if (progressTicks != 0) out.putInt("progress", progressTicks);
        if (progressTotal != 0) out.putInt("progress_total", progressTotal);
        if (activeRecipeId != null) out.store("active_recipe", Identifier.CODEC, activeRecipeId);
        if (!pendingOutput.isEmpty()) out.store("pending_output", ItemStack.CODEC, pendingOutput);
        if (cachedRpm > 0) out.putInt("cached_rpm", cachedRpm);
        if (cachedBogging != 0) out.putInt("cached_bogging", cachedBogging);
    }

    /**
     * Pairs with the sendBlockUpdated calls: clients receive the same custom fields that
     * saveAdditional writes.
     */
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    // -------------------------------------------------------------------------
    // MenuProvider
    // -------------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.flour_mill");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // Hands the menu this container and dataAccess, so all seven indexed values reach the open
        // screen.
        return new FlourMillMenu(containerId, playerInv, this, dataAccess);
    }

    // -------------------------------------------------------------------------
    // Container
    // -------------------------------------------------------------------------

    /** Direct slot access for menu co-location. */
    public NonNullList<ItemStack> slots() { return slots; }

    @Override public int getContainerSize() { return SLOT_COUNT; }

    @Override
    public boolean isEmpty() {
        // True only when both slots are empty.
        for (ItemStack s : slots) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        // An out-of-range index returns EMPTY instead of throwing.
        return slot >= 0 && slot < slots.size() ? slots.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        // Marks the entity dirty only when something was actually removed; removeItemNoUpdate
        // below never does.
        ItemStack r = ContainerHelper.removeItem(slots, slot, count);
        if (!r.isEmpty()) setChanged();
        return r;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(slots, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Ignores bad indices; the count is clamped after storing, which trims the same stack
        // object that is now in the slot.
        if (slot < 0 || slot >= slots.size()) return;
        slots.set(slot, stack);
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // Rejects the player if the block entity was replaced or the player is 8 or more blocks
        // from its centre (64 is 8 squared).
        if (level == null) return false;
        if (level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) < 64.0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Nothing may be inserted into the output slot; the input accepts only items that match a
        // milling recipe.
        if (slot != SLOT_INPUT) return false;
        // Only items with a matching milling recipe go into the input slot.
        return MillingRecipe.findMatch(stack) != null;
    }

    @Override
    public void clearContent() {
        // Neither marks the entity dirty nor resets progress; the next network tick sees the empty
        // input and resets.
        for (int i = 0; i < slots.size(); i++) slots.set(i, ItemStack.EMPTY);
    }

    // -------------------------------------------------------------------------
    // ContainerData
    // -------------------------------------------------------------------------

    public final ContainerData dataAccess = new ContainerData() {
        // Unknown indices read as 0.
        @Override
        public int get(int i) {
            return switch (i) {
                case IDX_PROGRESS        -> progressTicks;
                case IDX_PROGRESS_TOTAL  -> progressTotal;
                case IDX_RPM             -> cachedRpm;
                case IDX_RESEARCH_BLOCKED -> researchBlocked ? 1 : 0;
                case IDX_RATED_RPM       -> RATED_RPM;
                case IDX_BOGGING         -> cachedBogging;
                case IDX_WEAR            -> machineWear.wear();
                default -> 0;
            };
        }
        // Writes mirror the get mapping for the fields that are stored; unknown indices are
        // ignored.
        @Override
        public void set(int i, int v) {
            switch (i) {
                case IDX_PROGRESS        -> progressTicks = v;
                case IDX_PROGRESS_TOTAL  -> progressTotal = v;
                case IDX_RPM             -> cachedRpm = v;
                case IDX_RESEARCH_BLOCKED -> researchBlocked = (v != 0);
                case IDX_BOGGING         -> cachedBogging = v;
                // IDX_RATED_RPM and IDX_WEAR are read-only.
                default -> { }
            }
        }
        // Must equal the number of indexed values so the menu syncs every one.
        @Override
        public int getCount() { return CONTAINER_DATA_SIZE; }
    };
}
