package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.multiblock.pattern.MatchResult;
import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.quest.HiddenQuests;
import com.sylenix.quest.event.MilestoneId;
import com.sylenix.quest.event.hooks.BellowsAttachedHooks;
import com.sylenix.quest.event.hooks.MultiblockFormedHooks;
import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.menu.BloomeryMenu;
import com.sylenix.tier.t1_mechanical.recipe.BloomeryRecipe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Bloomery controller — the smelting "heart" of the multiblock.
 *
 * <p>Owns:
 * <ul>
 *   <li> The fuel / ore / output inventory (per {@link Container}).</li>
 *   <li> The {@link BloomeryMenu} bridge via {@link ContainerData}.</li>
 *   <li> The {@code Temperature_K} integer (passive rise to 1500K while burning;
 *        passive cooldown to 300K ambient otherwise — applies even when the GUI
 *        is closed since the BE is in-world and ticks while assembled).</li>
 *   <li> The recipe-progress counter ({@code progressTicks} / {@code progressTotal}).</li>
 *   <li> Bellows-gated fuel burn (only burns when an active Bellows BE is adjacent
 *        to the structure).</li>
 * </ul>
 *
 * <p>Slot indices:
 *   <ul>
 *     <li>0: fuel (Coal, Charcoal, Coke, blocks).</li>
 *     <li>1: ore input.</li>
 *     <li>2: smelt output.</li>
 *   </ul>
 *
 * <p>Block-state integration:
 * <ul>
 *   <li>{@code ASSEMBLED} on {@link BloomeryControllerBlock} flips when the
 *       multiblock forms or disassembles.</li>
 *   <li>{@code LIT} on the same block-state flips with whether fuel is burning.</li>
 * </ul>
 *
 * <p>Per {@link AbstractMultiblockController}'s contract, all matching + formation
 * goes through {@code revalidate(Level)}. The 20-tick re-validation cadence is
 * driven from {@link #serverTick()}.
 */
public class BloomeryControllerBlockEntity extends AbstractMultiblockController implements MenuProvider, Container {

    /** Pattern ID. */
    public static final Identifier PATTERN_ID = Identifier.parse("sylenix:bloomery");

    // ──────────────────────────────────────────────────────────────────────
    //  Tunables
    // ──────────────────────────────────────────────────────────────────────

    /** Ambient temperature (Kelvin). Passive cooldown stops here. */
    private static final int ROOM_TEMP_K = 300;
    /** Ticks between +1 K steps while fuel burns. */
    private static final int RISE_INTERVAL_TICKS = 4; // +1K / 4 ticks = 5 K/s
    /** Ticks between -1 K steps while not burning — 5× slower than the rise. */
    private static final int BLEED_INTERVAL_TICKS = 20; // -1K / 20 ticks = 1 K/s

    /** Maximum temperature (Kelvin). Hard cap. */
    private static final int CAP_K = 1500;

    // ──────────────────────────────────────────────────────────────────────
    //  Slots
    // ──────────────────────────────────────────────────────────────────────

    public static final int SLOT_FUEL = 0;
    public static final int SLOT_ORE = 1;
    public static final int SLOT_OUTPUT = 2;
    public static final int SLOT_COUNT = 3;

    private static final Map<Item, Integer> BURN_TIMES = new HashMap<>();
    static {
        BURN_TIMES.put(Items.COAL, 1200);
        BURN_TIMES.put(Items.CHARCOAL, 1000);
        BURN_TIMES.put(Items.COAL_BLOCK, 10800);
    }

    /**
     * Items in the map are checked first and the mod items after. A result of 0 means not a fuel,
     * which isFuel relies on. Each block burns nine times its item: 9 × 1200 = 10800 for coal, 9 ×
     * 1000 = 9000 for charcoal, and 9 × 1600 = 14400 for coke.
     */
    private static int burnTimeFor(ItemStack stack) {
        Integer t = BURN_TIMES.get(stack.getItem());
        if (t != null) return t;
        // Coke and the charcoal / coke blocks map to long burns.
        if (stack.is(Tier1Mechanical.COKE.get())) return 1600;
        if (stack.is(Tier1Mechanical.BLOCK_OF_CHARCOAL_ITEM.get())) return 9000;
        if (stack.is(Tier1Mechanical.BLOCK_OF_COKE_ITEM.get())) return 14400;
        return 0;
    }

    public static boolean isFuel(ItemStack stack) {
        return burnTimeFor(stack) > 0;
    }

    public static boolean isOre(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // An ore is any item whose registry id is a key of the recipe table; fuel plays no part
        // here.
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && BloomeryRecipe.all().containsKey(id);
    }

    // ──────────────────────────────────────────────────────────────────────
    //  Per-instance state
    // ──────────────────────────────────────────────────────────────────────

    private ItemStack fuelSlot = ItemStack.EMPTY;
    private ItemStack oreSlot = ItemStack.EMPTY;
    private ItemStack outputSlot = ItemStack.EMPTY;
    /** Output of the recipe in progress, moved into the output slot on completion. */
    private ItemStack pendingOutput = ItemStack.EMPTY;
    /** Pending ore input id (the recipe's input — null when idle). */
    @Nullable
    private Identifier pendingOreInputId = null;

    /**
     * A progressTotal of 0 means idle; serverTick tries to start a run whenever it is 0.
     */
    private int progressTicks = 0;
    private int progressTotal = 0;

    /** Furnace temperature in Kelvin. */
    private int temperatureK = ROOM_TEMP_K;
    /** Burn-time remaining from the current fuel slot. 0 = no active fuel. */
    private int burnTicksRemaining = 0;
    /** Cached burn-time at the start of the current fuel cycle (for the GUI burn gauge). */
    private int burnTicksTotal = 0;

    /** Local tick counter driving the periodic cadences. */
    private long localTick = 0L;

    /** Set when a revalidation is requested for the next tick. */
    private boolean revalidatePending = false;

    /** Cached bellows-active flag (server-side decision per tick). */
    private boolean bellowsActiveCached = false;

    /** Cached "clean smelt" breadcrumb — true iff a bellows was active on a tick
     * where the pending run's recipe progressed. Consumed by the
     * {@code STEEL_NO_BELLOWS} hidden quest in {@link #completeRecipe()}. */
    private boolean bellowsUsedThisRun = false;

    // ──────────────────────────────────────────────────────────────────────
    //  Construction
    // ──────────────────────────────────────────────────────────────────────

    public BloomeryControllerBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.BLOOMERY_CONTROLLER_BE.get(), pos, state);
    }

    @Override
    public Identifier patternId() {
        return PATTERN_ID;
    }

    /**
     * Requests that the next {@link #serverTick} re-validates the structure.
     */
    public void markDirtyForRevalidate() {
        this.revalidatePending = true;
    }

    /** Read the furnace temperature (Kelvin). */
    public int temperatureK() {
        return temperatureK;
    }

    /** True iff a bellows is currently attached (cached from the last server tick). */
    public boolean bellowsActive() {
        return bellowsActiveCached;
    }

    public SlottedItemHandler.Slot outputSlotView() {
        return outputSlotView;
    }

    /** Marks the Bloomery dirty + pushes the new state to client viewers. */
    public void onSlotChanged() {
        this.setChanged();
        this.syncToClient();
    }

    /**
     * SlottedItemHandler view of the Bloomery's output slot.
     *
     * <p>{@code canAccept} returns false, so nothing can be inserted into the
     * output slot through this view.
     */
    private final SlottedItemHandler.Slot outputSlotView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack() { return outputSlot; }
        // Reports 64 whatever the item's own max stack size.
        @Override public int capacity(ItemStack proposed) { return 64; }
        @Override public boolean canAccept(ItemStack proposed) { return false; }
        @Override public void set(ItemStack stack) { outputSlot = stack; }
    };

    // ──────────────────────────────────────────────────────────────────────
    //  AbstractMultiblockController hooks
    // ──────────────────────────────────────────────────────────────────────

    @Override
    protected void onFormed(MatchResult match) {
        // Sounds, block-state flips and triggers run on the server only.
        if (level == null || level.isClientSide()) return;
        level.playSound(null, worldPosition, SoundEvents.IRON_GOLEM_REPAIR, SoundSource.BLOCKS, 0.5f, 1.0f);
        // Flip the block-state to the assembled variant.
        updateAssembledBlockState(true);
        syncToClient();
        if (level instanceof ServerLevel sl) {
            ResearchTriggerDispatcher.INSTANCE.fireMultiblockFormed(sl, worldPosition, PATTERN_ID);
            MultiblockFormedHooks.fire(sl, worldPosition, PATTERN_ID);
        }
    }

    @Override
    protected void onDisassembled() {
        if (level == null || level.isClientSide()) return;
        updateAssembledBlockState(false);
        updateLitBlockState(false);
        syncToClient();
    }

    private void updateAssembledBlockState(boolean assembled) {
        BlockState state = getBlockState();
        // Blocks without the property are left untouched, and an unchanged value skips the
        // setBlock call.
        if (!state.hasProperty(BloomeryControllerBlock.ASSEMBLED)) return;
        if (state.getValue(BloomeryControllerBlock.ASSEMBLED) == assembled) return;
        // Flag 2 sends the change to clients without neighbour block updates.
        level.setBlock(worldPosition, state.setValue(BloomeryControllerBlock.ASSEMBLED, Boolean.valueOf(assembled)), 2);
    }

    private void updateLitBlockState(boolean lit) {
        BlockState state = getBlockState();
        if (!state.hasProperty(BloomeryControllerBlock.LIT)) return;
        if (state.getValue(BloomeryControllerBlock.LIT) == lit) return;
        level.setBlock(worldPosition, state.setValue(BloomeryControllerBlock.LIT, Boolean.valueOf(lit)), 2);
    }

    /**
     * Pops the inventory as item entities before the controller is removed and
     * clears the pending recipe state.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // On the client only the parent hook runs; items are spilled on the server alone.
        if (level == null || level.isClientSide()) {
            super.preRemoveSideEffects(pos, state);
            return;
        }
        // Preserve items by spilling them as item entities.
        if (!fuelSlot.isEmpty()) Block.popResource(level, pos, fuelSlot.copy());
        if (!oreSlot.isEmpty()) Block.popResource(level, pos, oreSlot.copy());
        if (!outputSlot.isEmpty()) Block.popResource(level, pos, outputSlot.copy());
        fuelSlot = ItemStack.EMPTY;
        oreSlot = ItemStack.EMPTY;
        outputSlot = ItemStack.EMPTY;
        // The pending output is discarded rather than spilled because its ore is still in oreSlot.
        // Ore is only consumed when a run completes.
        pendingOutput = ItemStack.EMPTY;
        pendingOreInputId = null;
        progressTicks = 0;
        progressTotal = 0;
        super.preRemoveSideEffects(pos, state);
    }

    // ──────────────────────────────────────────────────────────────────────
    //  Bellows detection
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Is an active {@link BellowsBlockEntity} horizontally adjacent to the
     * controller or any structure member? Positions that are themselves part of
     * the structure are skipped.
     */
    private boolean hasActiveBellows() {
        if (level == null) return false;
        Set<BlockPos> memberSet = new HashSet<>(members());
        memberSet.add(worldPosition);
        for (BlockPos m : memberSet) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos neighbor = m.relative(d);
                // Neighbours that are structure members are skipped, so only blocks outside the
                // multiblock can act as its bellows. The set also removes duplicate members and
                // includes the controller.
                if (memberSet.contains(neighbor)) continue;
                if (!(level.getBlockEntity(neighbor) instanceof BellowsBlockEntity bellows)) continue;
                if (bellows.isActive()) return true;
            }
        }
        return false;
    }

    // ──────────────────────────────────────────────────────────────────────
    //  Server tick — runs while the world is loaded
    // ──────────────────────────────────────────────────────────────────────

    public void serverTick() {
        if (level == null || level.isClientSide()) return;
        localTick++;

        // A requested revalidation runs before the formation checks, so a break reported for this
        // tick is seen before any fuel is burned.
        if (revalidatePending) {
            revalidate(level);
            revalidatePending = false;
        }

        if (!isAssembled()) {
            tryForm(level);
            if (!isAssembled()) return;
        } else if (localTick % 20L == 0L) {
            revalidate(level);
            if (!isAssembled()) return;
        }

        // Bellows-gated burn — fuel only consumed when a bellows is attached
        // AND active.
        boolean nowBellows = hasActiveBellows();
        // State is synced only on a change, not every tick. The attach hook fires on the
        // false-to-true change only.
        if (nowBellows != bellowsActiveCached) {
            bellowsActiveCached = nowBellows;
            setChanged();
            syncToClient();
            // Hidden-quest dispatch for {@link MilestoneId#BELLOWS_ATTACHED}:
            // fire on the 0 → 1 transition only.
            if (nowBellows && level instanceof ServerLevel sl) {
                BellowsAttachedHooks.onBellowsAttached(sl, worldPosition);
            }
        }

        boolean burning = false;
        if (nowBellows) {
            // Burn time only counts down while a bellows is active. Without one, the remaining
            // time is kept, burning stays false and the temperature bleeds off.
            if (burnTicksRemaining > 0) {
                burnTicksRemaining--;
                burning = true;
            } else if (!fuelSlot.isEmpty()) {
                int t = burnTimeFor(fuelSlot);
                if (t > 0) {
                    // A newly lit item counts as burning on the tick it is taken, without being
                    // decremented. So coal (1200) keeps the furnace lit for 1201 ticks.
                    burnTicksRemaining = t;
                    burnTicksTotal = t;
                    fuelSlot.shrink(1);
                    // shrink can leave a zero-count stack. Swapping in ItemStack.EMPTY keeps the
                    // isEmpty checks and the save-skipping in step.
                    if (fuelSlot.isEmpty()) fuelSlot = ItemStack.EMPTY;
                    setChanged();
                    burning = true;
                }
            }
        }
        // Clears the gauge maximum once fuel runs out, so the next item sets a fresh one.
        if (burnTicksRemaining <= 0) {
            burnTicksTotal = 0;
        }

        // Example: going from 300 K to the 1500 K cap takes 1200 steps × 4 ticks = 4800 ticks (240
        // s) of burning. Cooling all the way back takes 1200 × 20 = 24000 ticks (20 min).
        if (burning) {
            // localTick is not saved, so the step phase restarts after a reload. The cap check
            // also avoids marking the entity dirty every tick at 1500 K.
            if (localTick % RISE_INTERVAL_TICKS == 0L && temperatureK < CAP_K) {
                temperatureK = Math.min(CAP_K, temperatureK + 1);
                setChanged();
            }
        } else {
            // Passive cooldown — slower than rise.
            if (localTick % BLEED_INTERVAL_TICKS == 0L && temperatureK > ROOM_TEMP_K) {
                temperatureK = Math.max(ROOM_TEMP_K, temperatureK - 1);
                setChanged();
            }
        }
        updateLitBlockState(burning);

        // Recipe progress.
        if (progressTotal == 0) {
            // The tick that starts a run does not advance it; progress begins on the following
            // tick.
            tryStartRecipe(nowBellows);
            return;
        }

        // Re-validate the recipe is still in flight (ore slot mutated mid-cook).
        BloomeryRecipe recipe = BloomeryRecipe.findMatch(oreSlot, fuelSlot.isEmpty()
                ? new ItemStack(Tier1Mechanical.COKE.get())
                : fuelSlot);
        // Matching uses the same coke fallback as tryStartRecipe. When nothing matches the current
        // ore and fuel, the run is dropped and its progress is lost.
        if (recipe == null) {
            cancelProgress();
            return;
        }
        // A different ore id cancels the run, while a changed count of the same ore keeps its
        // progress.
        if (pendingOreInputId != null && !recipe.oreInputId().equals(pendingOreInputId)) {
            cancelProgress();
            return;
        }
        // Recipes that require bellows hold their progress without one. Temperature still falls
        // meanwhile, since nothing burns.
        if (recipe.requiresBellows() && !nowBellows) {
            // Stall the recipe — fuel + temp are tracked but timer doesn't advance.
            return;
        }
        if (temperatureK < recipe.minTemperatureK()) {
            // Not enough heat yet — wait.
            return;
        }
        // Latch the "clean smelt" breadcrumb on any tick where a bellows fed
        // the run. {@link #completeRecipe()} consumes it via the
        // {@link MilestoneId#STEEL_NO_BELLOWS} firing decision.
        if (nowBellows) {
            bellowsUsedThisRun = true;
        }
        progressTicks++;
        // Using >= rather than == also covers the retry state left by completeRecipe, where
        // progressTicks passes the total.
        if (progressTicks >= progressTotal) {
            completeRecipe();
        }
    }

    private void tryStartRecipe(boolean nowBellows) {
        if (oreSlot.isEmpty()) return;
        // With an empty fuel slot, coke is used as the reference fuel. This lets a run still be
        // matched while the last fuel item burns down from burnTicksRemaining.
        ItemStack referenceFuel = fuelSlot.isEmpty() ? new ItemStack(Tier1Mechanical.COKE.get()) : fuelSlot;
        BloomeryRecipe recipe = BloomeryRecipe.findMatch(oreSlot, referenceFuel);
        if (recipe == null) return;
        ItemStack out = recipe.resolveOutput();
        // Checking fit before starting avoids cooking a run whose output could not be placed.
        // completeRecipe checks again because the slot may have filled meanwhile.
        if (!out.isEmpty() && !canStackInto(outputSlot, out)) {
            return; // Output full — stall.
        }
        pendingOutput = out;
        pendingOreInputId = recipe.oreInputId();
        progressTicks = 0;
        progressTotal = recipe.ticks();
        setChanged();
        syncToClient();
    }

    private void completeRecipe() {
        if (!pendingOutput.isEmpty() && !canStackInto(outputSlot, pendingOutput)) {
            // Output full — keep ready for retry.
            progressTicks = progressTotal;
            return;
        }
        // Consume the ore (1 item) + drop one ash.
        oreSlot.shrink(1);
        if (oreSlot.isEmpty()) oreSlot = ItemStack.EMPTY;
        if (!pendingOutput.isEmpty()) {
            // The copy keeps outputSlot from sharing the stack held by pendingOutput, which is
            // cleared just below.
            outputSlot = mergeStacks(outputSlot, pendingOutput.copy());
        }
        if (level != null && !level.isClientSide()) {
            // Ash is dropped into the world at the controller, not into a slot, so it never blocks
            // the output.
            Block.popResource(level, worldPosition, new ItemStack(Tier1Mechanical.ASH.get()));
        }
        // Snapshot fields BEFORE clearing them so the quest dispatch sees the
        // full state. Reset {@link #bellowsUsedThisRun} here so the next cycle
        // starts clean.
        boolean cleanSmelt = !bellowsUsedThisRun;
        Identifier completedId = pendingOreInputId;
        pendingOutput = ItemStack.EMPTY;
        pendingOreInputId = null;
        progressTicks = 0;
        progressTotal = 0;
        bellowsUsedThisRun = false;
        setChanged();
        syncToClient();
        if (level instanceof ServerLevel sl) {
            // Fire the recipe-completed trigger first, then the quest hooks.
            if (completedId != null) {
                ResearchTriggerDispatcher.INSTANCE.fireRecipeCompleted(
                        sl, worldPosition, "bloomery", completedId);
                RecipeCompletedHooks.fire(sl, worldPosition, "bloomery", completedId);
            }
            // Hidden-quest dispatch for {@link MilestoneId#STEEL_NO_BELLOWS}.
            if (cleanSmelt) {
                // Fires for the nearest player within 16 blocks, with an amount of 1.
                HiddenQuests.fireForNearestPlayer(sl, worldPosition, 16.0,
                        MilestoneId.STEEL_NO_BELLOWS, 1L);
            }
        }
    }

    private void cancelProgress() {
        pendingOutput = ItemStack.EMPTY;
        pendingOreInputId = null;
        progressTicks = 0;
        progressTotal = 0;
        bellowsUsedThisRun = false;
        setChanged();
        syncToClient();
    }

    private static boolean canStackInto(ItemStack existing, ItemStack incoming) {
        if (incoming.isEmpty()) return true;
        if (existing.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(existing, incoming)) return false;
        // Example: for an item with a max stack of 64, 60 in the slot plus 5 incoming is refused,
        // while 59 plus 5 fits.
        return existing.getCount() + incoming.getCount() <= existing.getMaxStackSize();
    }

    private static ItemStack mergeStacks(ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty()) return incoming.copy();
        existing.grow(incoming.getCount());
        return existing;
    }

    // ──────────────────────────────────────────────────────────────────────
    //  NBT
    // ──────────────────────────────────────────────────────────────────────

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        fuelSlot = in.read("fuel_slot", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        oreSlot = in.read("ore_slot", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        outputSlot = in.read("output_slot", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        pendingOutput = in.read("pending_output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        pendingOreInputId = in.read("pending_ore_input_id", Identifier.CODEC).orElse(null);
        progressTicks = in.getIntOr("progress_ticks", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        temperatureK = in.getIntOr("temp_k", ROOM_TEMP_K);
        burnTicksRemaining = in.getIntOr("burn_ticks", 0);
        burnTicksTotal = in.getIntOr("burn_total", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Empty stacks and a null ore id are not written. loadAdditional reads a missing key back
        // as EMPTY or null.
        if (!fuelSlot.isEmpty()) out.store("fuel_slot", ItemStack.CODEC, fuelSlot);
        if (!oreSlot.isEmpty()) out.store("ore_slot", ItemStack.CODEC, oreSlot);
        if (!outputSlot.isEmpty()) out.store("output_slot", ItemStack.CODEC, outputSlot);
        if (!pendingOutput.isEmpty()) out.store("pending_output", ItemStack.CODEC, pendingOutput);
        if (pendingOreInputId != null) out.store("pending_ore_input_id", Identifier.CODEC, pendingOreInputId);
        out.putInt("progress_ticks", progressTicks);
        out.putInt("progress_total", progressTotal);
        out.putInt("temp_k", temperatureK);
        out.putInt("burn_ticks", burnTicksRemaining);
        out.putInt("burn_total", burnTicksTotal);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the same fields as a save, so clients see the slots, progress,
        // temperature and burn time.
        return this.saveCustomOnly(registries);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BloomeryControllerBlockEntity be) {
        be.serverTick();
    }

    // ──────────────────────────────────────────────────────────────────────
    //  MenuProvider — wraps {@link #dataAccess} for the GUI bridge
    // ──────────────────────────────────────────────────────────────────────

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.sylenix.bloomery");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new BloomeryMenu(containerId, playerInv, this, dataAccess);
    }

    /** ContainerData bridge exposing progress, temperature, bellows and burn state to the menu. */
    public final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int index) {
            switch (index) {
                case 0: return progressTicks;
                case 1: return progressTotal;
                case 2: return temperatureK;
                case 3: return bellowsActiveCached ? 1 : 0;
                case 4: return burnTicksRemaining;
                // Reports 0 when nothing burns, so the burn gauge empties.
                case 5: return burnTicksRemaining > 0 ? burnTicksTotal : 0;
                // Computed from the slots on every read. set ignores index 6 because there is no
                // field behind it.
                case 6: return requiredTemperatureK();
                default: return 0;
            }
        }
        @Override public void set(int index, int value) {
            switch (index) {
                case 0: progressTicks = value; break;
                case 1: progressTotal = value; break;
                case 2: temperatureK = value; break;
                case 3: bellowsActiveCached = value != 0; break;
                case 4: burnTicksRemaining = value; break;
                case 5: burnTicksTotal = value; break;
                default: break;
            }
        }
        // Must stay 7 to match indices 0–6 in get.
        @Override public int getCount() { return 7; }
    };

    /** Read the active recipe's min-temperature K (or 0 if none). */
    private int requiredTemperatureK() {
        if (oreSlot.isEmpty()) return 0;
        ItemStack referenceFuel = fuelSlot.isEmpty() ? new ItemStack(Tier1Mechanical.COKE.get()) : fuelSlot;
        BloomeryRecipe r = BloomeryRecipe.findMatch(oreSlot, referenceFuel);
        return r == null ? 0 : r.minTemperatureK();
    }

    // ──────────────────────────────────────────────────────────────────────
    //  Container impl
    // ──────────────────────────────────────────────────────────────────────

    @Override public int getContainerSize() { return SLOT_COUNT; }
    @Override public boolean isEmpty() { return fuelSlot.isEmpty() && oreSlot.isEmpty() && outputSlot.isEmpty(); }
    @Override public ItemStack getItem(int slot) {
        return switch (slot) {
            case SLOT_FUEL -> fuelSlot;
            case SLOT_ORE -> oreSlot;
            case SLOT_OUTPUT -> outputSlot;
            default -> ItemStack.EMPTY;
        };
    }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack current = getItem(slot);
        if (current.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack split = current.split(Math.min(amount, current.getCount()));
        // split can leave a zero-count stack in the field, so setItem replaces it with EMPTY.
        // Unlike setItem, this path also syncs clients.
        if (current.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        syncToClient();
        return split;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack current = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return current;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        switch (slot) {
            case SLOT_FUEL -> fuelSlot = stack;
            case SLOT_ORE -> oreSlot = stack;
            case SLOT_OUTPUT -> outputSlot = stack;
            default -> {}
        }
        setChanged();
    }
    @Override public boolean stillValid(Player player) {
        if (level == null) return false;
        if (level.getBlockEntity(worldPosition) != this) return false;
        // 64.0 is 8 blocks squared, measured from the block centre.
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) < 64.0D;
    }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            case SLOT_FUEL -> isFuel(stack);
            case SLOT_ORE -> isOre(stack);
            // The output slot refuses all placement, matching outputSlotView.
            default -> false;
        };
    }
    @Override public void clearContent() {
        fuelSlot = ItemStack.EMPTY;
        oreSlot = ItemStack.EMPTY;
        outputSlot = ItemStack.EMPTY;
        setChanged();
    }
}
