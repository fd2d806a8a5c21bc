package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.multiblock.AbstractMultiblockController;
import com.sylenix.multiblock.MultiblockState;
import com.sylenix.multiblock.pattern.MatchResult;
import com.sylenix.multiblock.pattern.MultiblockPattern;
import com.sylenix.multiblock.pattern.MultiblockPatternLogic;
import com.sylenix.multiblock.pattern.MultiblockPatternRegistry;
import com.sylenix.platform.transfer.SlottedItemHandler;
import com.sylenix.quest.event.hooks.MultiblockFormedHooks;
import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.menu.CementationFurnaceMenu;
import com.sylenix.tier.t1_mechanical.recipe.CementationRecipe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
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
 * Controller block entity for the cementation furnace: a four-slot inventory
 * (fuel / iron / carbon / output), a furnace temperature that rises while fuel
 * burns, and recipe progress driven by whatever is in the input slots.
 *
 * <p>The controller matches one of three structural tiers:
 * <ul>
 *   <li>{@link #PATTERN_ID Mk1} (batch=1)</li>
 *   <li>{@link #PATTERN_MK2 Mk2} (batch=4)</li>
 *   <li>{@link #PATTERN_MK3 Mk3} (batch=8)</li>
 * </ul>
 * {@link #tryForm} picks the highest-tier pattern that matches the world
 * around the controller and records which one in {@link #matchedPatternId}.
 * The recipe progress loop scales the batch by that tier.</p>
 */
@SuppressWarnings("deprecation")
public class CementationFurnaceControllerBlockEntity extends AbstractMultiblockController
        implements MenuProvider, Container {

    /** Baseline (Mk1) pattern, batch=1. */
    public static final Identifier PATTERN_ID =
            Identifier.parse("sylenix:cementation_furnace");

    /** Mk2 pattern, batch=4. */
    public static final Identifier PATTERN_MK2 =
            Identifier.parse("sylenix:cementation_furnace_mk2");

    /** Mk3 pattern, batch=8. */
    public static final Identifier PATTERN_MK3 =
            Identifier.parse("sylenix:cementation_furnace_mk3");

    /** Pattern search order on tryForm — highest tier first. */
    private static final List<Identifier> PATTERN_TIERS =
            List.of(PATTERN_MK3, PATTERN_MK2, PATTERN_ID);

    /** Tier → items-per-craft cap. Mk1 runs at 1:1. */
    private static final Map<Identifier, Integer> BATCH_BY_PATTERN = Map.of(
            PATTERN_ID, 1,
            PATTERN_MK2, 4,
            PATTERN_MK3, 8
    );

    /**
     * Batch size the furnace runs at when the given pattern is matched.
     * Null or unknown patterns fall back to the Mk1 1:1 cadence.
     */
    public static int batchSizeForPattern(@Nullable Identifier patternId) {
        if (patternId == null) return 1;
        // An unrecognised id, for example one read from saved data, runs at batch 1.
        return BATCH_BY_PATTERN.getOrDefault(patternId, 1);
    }

    /**
     * Effective batch for one craft: the pattern's tier cap clamped to
     * whatever's actually in the iron + carbon slots. Zero when either slot
     * is empty.
     */
    static int effectiveBatch(int tierBatch, int ironCount, int carbonCount) {
        // The smaller input stack caps the tier batch. For example, (8, 5, 3) gives 3, (4, 0, 10)
        // gives 0 and (1, 64, 64) gives 1. The outer max keeps the result from going negative.
        return Math.max(0, Math.min(tierBatch, Math.min(ironCount, carbonCount)));
    }

    /** Room temperature in kelvin; a cold furnace bleeds back down to this. */
    private static final int ROOM_TEMP_K = 300;

    /** Cap on furnace temperature in kelvin. */
    private static final int CAP_K = 1300;

    /** Ticks per 1 K rise while fuel is burning. */
    private static final int RISE_INTERVAL_TICKS = 4;

    /** Ticks per 1 K drop while no fuel is burning. */
    private static final int BLEED_INTERVAL_TICKS = 20;

    // Slot indices.
    public static final int SLOT_FUEL   = 0;
    public static final int SLOT_IRON   = 1;
    public static final int SLOT_CARBON = 2;
    public static final int SLOT_OUTPUT = 3;
    public static final int SLOT_COUNT  = 4;

    /** Burn times in ticks for vanilla fuels. */
    private static final Map<Item, Integer> BURN_TIMES = new HashMap<>();
    static {
        BURN_TIMES.put(Items.COAL, 1200);
        BURN_TIMES.put(Items.CHARCOAL, 1000);
        BURN_TIMES.put(Items.COAL_BLOCK, 10800);
    }

    /** Returns burn ticks for the stack, or 0 if it is not fuel. */
    private static int burnTimeFor(ItemStack stack) {
        // Vanilla fuels come from the table. The mod fuels are checked after it, and anything else
        // is not fuel.
        Integer t = BURN_TIMES.get(stack.getItem());
        if (t != null) return t;
        // Mod fuels: coke, block of charcoal, block of coke.
        if (stack.is(Tier1Mechanical.COKE.get())) return 1600;
        if (stack.is(Tier1Mechanical.BLOCK_OF_CHARCOAL_ITEM.get())) return 9000;
        if (stack.is(Tier1Mechanical.BLOCK_OF_COKE_ITEM.get())) return 14400;
        return 0;
    }

    public static boolean isFuel(ItemStack stack) {
        return burnTimeFor(stack) > 0;
    }

    public static boolean isIronInput(ItemStack stack) {
        if (stack.isEmpty()) return false;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Any item whose registry id is a key in the recipe map counts as an iron input.
        return id != null && CementationRecipe.all().containsKey(id);
    }

    public static boolean isCarbonInput(ItemStack stack) {
        if (stack.isEmpty()) return false;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return false;
        // Any recipe's carbon id qualifies, found by a linear scan over all recipes.
        for (CementationRecipe r : CementationRecipe.all().values()) {
            if (r.carbonInputId().equals(id)) return true;
        }
        return false;
    }

    private ItemStack fuelSlot   = ItemStack.EMPTY;
    private ItemStack ironSlot   = ItemStack.EMPTY;
    private ItemStack carbonSlot = ItemStack.EMPTY;
    private ItemStack outputSlot = ItemStack.EMPTY;

    @Nullable private Identifier activeRecipeId  = null;
    private int progressTicks = 0;
    private int progressTotal = 0;

    /**
     * This starts at room temperature, matching the fallback used on load.
     */
    private int temperatureK = ROOM_TEMP_K;
    private int burnTicksRemaining = 0;
    private int burnTicksTotal     = 0;

    /**
     * localTick is not saved, so the rise and bleed phase restarts from 0 after a reload.
     */
    private long localTick = 0;
    private boolean revalidatePending = false;

    /**
     * Pattern that actually matched on the last forming pass. Persisted so a
     * reload keeps the same tier. Defaults to {@link #PATTERN_ID} (Mk1) when
     * no field is saved.
     */
    private Identifier matchedPatternId = PATTERN_ID;

    public CementationFurnaceControllerBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.CEMENTATION_FURNACE_CONTROLLER_BE.get(), pos, state);
    }

    /** Baseline pattern id — Mk1. */
    @Override
    public Identifier patternId() { return PATTERN_ID; }

    /**
     * The flag is acted on during the next server tick.
     */
    public void markDirtyForRevalidate() { this.revalidatePending = true; }

    /** The structural tier currently bound to this controller. */
    public Identifier matchedPatternId() { return matchedPatternId; }

    /** Current batch size, derived from the matched pattern. */
    public int batchSize() {
        return batchSizeForPattern(matchedPatternId);
    }

    public int temperatureK()                       { return temperatureK; }
    public SlottedItemHandler.Slot outputSlotView() { return outputSlotView; }

    /** Marks the block entity changed and syncs it to the client. */
    public void onSlotChanged() { this.setChanged(); this.syncToClient(); }

    private final SlottedItemHandler.Slot outputSlotView = new SlottedItemHandler.Slot() {
        @Override public ItemStack stack()                       { return outputSlot; }
        // canAccept rejects every insert, so capacity only matters to callers that ignore it. set
        // is still used when items are extracted.
        @Override public int capacity(ItemStack proposed)        { return 64; }
        @Override public boolean canAccept(ItemStack proposed)   { return false; }
        @Override public void set(ItemStack stack)               { outputSlot = stack; }
    };

    @Override
    protected void onFormed(MatchResult match) {
        if (level == null || level.isClientSide()) return;
        level.playSound(null, worldPosition, SoundEvents.IRON_GOLEM_REPAIR,
                SoundSource.BLOCKS, 0.5f, 1.0f);
        // Flip the assembled blockstate on the controller.
        updateAssembledBlockState(true);
        syncToClient();
        if (level instanceof ServerLevel sl) {
            ResearchTriggerDispatcher.INSTANCE.fireMultiblockFormed(
                    sl, worldPosition, PATTERN_ID);
            MultiblockFormedHooks.fire(
                    sl, worldPosition, PATTERN_ID);
        }
    }

    @Override
    protected void onDisassembled() {
        if (level == null || level.isClientSide()) return;
        updateAssembledBlockState(false);
        updateLitBlockState(false);
        syncChamberLit(false);
        // Forget the matched tier so a re-form has to match it again.
        matchedPatternId = PATTERN_ID;
        syncToClient();
    }

    /**
     * Tier picked by {@link #tryForm} / {@link #revalidate}. Pairs the matched
     * pattern id with the {@link MatchResult} so the caller can apply
     * rotation + members together.
     */
    record TierMatch(Identifier patternId, MatchResult match) {}

    /**
     * Walk the {@link #PATTERN_TIERS} priority list and return the highest
     * matching tier (or {@link Optional#empty()} if none match).
     */
    static Optional<TierMatch> selectTier(BlockPos controllerPos,
                                           Function<Identifier, Optional<MultiblockPattern>> patternResolver,
                                           MultiblockPatternLogic.BlockStateLookup lookup) {
        // The first match wins, so a structure that satisfies several patterns binds the largest
        // batch. Patterns missing from the registry are skipped, not treated as a failure.
        for (Identifier pid : PATTERN_TIERS) {
            Optional<MultiblockPattern> pattern = patternResolver.apply(pid);
            if (pattern.isEmpty()) continue;
            Optional<MatchResult> match = MultiblockPatternLogic.match(controllerPos, pattern.get(), lookup);
            if (match.isPresent()) return Optional.of(new TierMatch(pid, match.get()));
        }
        return Optional.empty();
    }

    /** Picks the highest-tier pattern that matches the world. */
    @Override
    public boolean tryForm(Level level) {
        // An assembled controller returns at once without checking whether a higher tier now
        // matches. Tier changes are found only through revalidate.
        if (isAssembled()) return true;
        Optional<TierMatch> tier = selectTier(getBlockPos(),
                MultiblockPatternRegistry.INSTANCE::get, level::getBlockState);
        if (tier.isEmpty()) return false;
        adoptTier(level, tier.get());
        return true;
    }

    /** Locks the data fields + fires the side effects after a fresh tier match. */
    private void adoptTier(Level level, TierMatch tier) {
        this.matchedPatternId = tier.patternId();
        this.rotation = tier.match().rotation();
        this.members = tier.match().memberPositions();
        this.formState = MultiblockState.ASSEMBLED;
        onFormed(tier.match());
        notifyManifoldsFormed(level);
        setChanged();
    }

    /** Disassembles when no tier matches; switches tiers when a different one matches. */
    @Override
    public void revalidate(Level level) {
        // A null rotation means no match has been applied yet, so there is nothing to compare
        // against.
        if (!isAssembled() || rotation == null) return;
        Optional<TierMatch> tier = selectTier(getBlockPos(),
                MultiblockPatternRegistry.INSTANCE::get, level::getBlockState);
        if (tier.isEmpty()) {
            disassemble();
            return;
        }
        // A match of the same tier changes nothing. A different tier re-runs adoptTier, which
        // replaces rotation and members and fires onFormed again.
        if (!tier.get().patternId().equals(matchedPatternId)) {
            // Unlight the old chambers before adopting the new tier's members.
            syncChamberLit(false);
            adoptTier(level, tier.get());
            // Light the new tier's chambers to match the controller's current lit state.
            BlockState s = getBlockState();
            syncChamberLit(s.hasProperty(CementationFurnaceControllerBlock.LIT)
                    && s.getValue(CementationFurnaceControllerBlock.LIT));
        }
    }

    private void updateAssembledBlockState(boolean assembled) {
        BlockState s = getBlockState();
        if (!s.hasProperty(CementationFurnaceControllerBlock.ASSEMBLED)) return;
        if (s.getValue(CementationFurnaceControllerBlock.ASSEMBLED) == assembled) return;
        // Writing only on a change avoids redundant block updates. UPDATE_CLIENTS sends the new
        // state to clients.
        level.setBlock(worldPosition, s.setValue(CementationFurnaceControllerBlock.ASSEMBLED, assembled), Block.UPDATE_CLIENTS);
    }

    private void updateLitBlockState(boolean lit) {
        BlockState s = getBlockState();
        if (!s.hasProperty(CementationFurnaceControllerBlock.LIT)) return;
        if (s.getValue(CementationFurnaceControllerBlock.LIT) == lit) return;
        level.setBlock(worldPosition, s.setValue(CementationFurnaceControllerBlock.LIT, lit), Block.UPDATE_CLIENTS);
        // Chambers follow the controller's LIT state only when that state actually changes.
        syncChamberLit(lit);
    }

    private void syncChamberLit(boolean lit) {
        // The members list is used only while the furnace is assembled.
        if (level == null || level.isClientSide() || !isAssembled()) return;
        for (BlockPos pos : members) {
            BlockState bs = level.getBlockState(pos);
            if (bs.getBlock() instanceof CementationSideChamberBlock) {
                if (bs.getValue(CementationSideChamberBlock.LIT) != lit) {
                    level.setBlock(pos, bs.setValue(CementationSideChamberBlock.LIT, lit), Block.UPDATE_CLIENTS);
                }
            } else if (bs.getBlock() instanceof CementationRearChamberBlock) {
                if (bs.getValue(CementationRearChamberBlock.LIT) != lit) {
                    level.setBlock(pos, bs.setValue(CementationRearChamberBlock.LIT, lit), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && !level.isClientSide()) {
            // Copies are dropped and the fields are then cleared, so a second call cannot drop the
            // same items again.
            if (!fuelSlot.isEmpty())   Block.popResource(level, pos, fuelSlot.copy());
            if (!ironSlot.isEmpty())   Block.popResource(level, pos, ironSlot.copy());
            if (!carbonSlot.isEmpty()) Block.popResource(level, pos, carbonSlot.copy());
            if (!outputSlot.isEmpty()) Block.popResource(level, pos, outputSlot.copy());
            fuelSlot   = ItemStack.EMPTY;
            ironSlot   = ItemStack.EMPTY;
            carbonSlot = ItemStack.EMPTY;
            outputSlot = ItemStack.EMPTY;
            activeRecipeId = null;
            progressTicks = progressTotal = 0;
        }
        super.preRemoveSideEffects(pos, state);
    }

    /** Advances fuel burn, temperature and recipe progress. */
    public void serverTick() {
        if (level == null || level.isClientSide()) return;
        localTick++;
        // The flag is cleared even when revalidate returns early because the furnace is
        // unassembled. The forming attempt below covers that case.
        if (revalidatePending) { revalidate(level); revalidatePending = false; }
        if (!isAssembled()) {
            tryForm(level);
            if (!isAssembled()) return;
        } else if (localTick % 20 == 0) {
            revalidate(level);
            if (!isAssembled()) return;
        }

        boolean burning = false;
        // The burn counter reaching 0 still counts as burning on that tick. A new fuel item is
        // taken on the next tick.
        if (burnTicksRemaining > 0) {
            burnTicksRemaining--;
            burning = true;
        } else if (!fuelSlot.isEmpty()) {
            int t = burnTimeFor(fuelSlot);
            if (t > 0) {
                burnTicksRemaining = t;
                burnTicksTotal = t;
                fuelSlot.shrink(1);
                // The slot field is reset to the shared EMPTY stack rather than keeping a
                // zero-count stack object.
                if (fuelSlot.isEmpty()) fuelSlot = ItemStack.EMPTY;
                setChanged();
                burning = true;
            }
        }
        // Clearing the total once the burn ends makes the fuel gauge report empty.
        if (burnTicksRemaining <= 0) burnTicksTotal = 0;

        if (burning) {
            // A rise of 1 K every 4 ticks takes 4000 ticks from 300 K to the 1300 K cap. One coal
            // (1200 ticks) adds 300 K. Bleeding at 1 K every 20 ticks takes 20000 ticks to cool
            // the full range.
            if (localTick % RISE_INTERVAL_TICKS == 0 && temperatureK < CAP_K) {
                temperatureK = Math.min(CAP_K, temperatureK + 1);
                setChanged();
            }
        } else if (localTick % BLEED_INTERVAL_TICKS == 0 && temperatureK > ROOM_TEMP_K) {
            temperatureK = Math.max(ROOM_TEMP_K, temperatureK - 1);
            setChanged();
        }
        updateLitBlockState(burning);

        if (progressTotal == 0) tryStartRecipe();
        // Without a started recipe there is nothing to advance this tick.
        if (progressTotal == 0) return;

        CementationRecipe recipe = CementationRecipe.findMatch(ironSlot, carbonSlot);
        if (recipe == null) { cancelProgress(); return; }
        // The recipe is looked up again from the slots every tick. If the inputs now match a
        // different recipe, progress is dropped rather than carried over to it.
        if (activeRecipeId != null && !activeRecipeId.equals(recipe.recipeId())) {
            cancelProgress();
            return;
        }
        // Below the recipe's minimum temperature, progress holds where it is. It is not reset, so
        // the craft resumes once the furnace is hot enough again.
        if (temperatureK < recipe.minTemperatureK()) return;

        progressTicks++;
        if (progressTicks >= progressTotal) completeRecipe(recipe);
    }

    private void tryStartRecipe() {
        if (ironSlot.isEmpty() || carbonSlot.isEmpty()) return;
        if (progressTotal > 0) return;
        // Pre-flight against the tiered batch clamped to the smaller input stack.
        int batch = effectiveBatch(batchSize(), ironSlot.getCount(), carbonSlot.getCount());
        if (batch <= 0) return;
        CementationRecipe recipe = CementationRecipe.findMatch(ironSlot, carbonSlot);
        if (recipe == null) return;
        ItemStack out = recipe.resolveOutput();
        // A recipe with an empty output skips the space check.
        if (!out.isEmpty()) {
            // Scale the pre-flight output to the batch count so the canStack
            // check covers the full payload, not a single item slice.
            out = out.copyWithCount(out.getCount() * batch);
            if (!canStackInto(outputSlot, out)) return;
        }
        activeRecipeId = recipe.recipeId();
        progressTicks = 0;
        progressTotal = recipe.ticks();
        setChanged();
        syncToClient();
    }

    private void completeRecipe(CementationRecipe recipe) {
        // Scale the output by the effective batch for the inputs on hand.
        int batch = effectiveBatch(batchSize(), ironSlot.getCount(), carbonSlot.getCount());
        if (batch <= 0) {
            // Slot drained mid-recipe — cancel cleanly so the BE doesn't get
            // stuck with progress that can never finish.
            cancelProgress();
            return;
        }
        ItemStack out = recipe.resolveOutput();
        if (!out.isEmpty()) out = out.copyWithCount(out.getCount() * batch);

        if (!out.isEmpty() && !canStackInto(outputSlot, out)) {
            // Pinning progress at the total makes every later tick call completeRecipe again, so
            // the craft finishes as soon as the output slot has room. The temperature check above
            // still runs first, so a furnace that has cooled below the minimum stops retrying.
            progressTicks = progressTotal; // wait for output to drain
            return;
        }
        // The id is captured before activeRecipeId is cleared below, so the completion triggers
        // still receive it.
        Identifier completedId = activeRecipeId;
        // mergeStacks grows the existing stack in place, or copies the incoming one when the slot
        // is empty, so its result must be assigned back.
        if (!out.isEmpty()) outputSlot = mergeStacks(outputSlot, out.copy());
        ironSlot.shrink(batch);
        if (ironSlot.isEmpty()) ironSlot = ItemStack.EMPTY;
        carbonSlot.shrink(batch);
        if (carbonSlot.isEmpty()) carbonSlot = ItemStack.EMPTY;
        activeRecipeId = null;
        progressTicks = 0;
        progressTotal = 0;
        setChanged();
        syncToClient();
        if (level instanceof ServerLevel sl) {
            ResearchTriggerDispatcher.INSTANCE.fireCementationCompleted(
                    sl, worldPosition);
            if (completedId != null) {
                ResearchTriggerDispatcher.INSTANCE.fireRecipeCompleted(
                        sl, worldPosition, "cementation", completedId);
                RecipeCompletedHooks.fire(
                        sl, worldPosition, "cementation", completedId);
            }
        }
    }

    private void cancelProgress() {
        activeRecipeId = null;
        progressTicks = 0;
        progressTotal = 0;
        setChanged();
        syncToClient();
    }

    private static boolean canStackInto(ItemStack existing, ItemStack incoming) {
        if (incoming.isEmpty()) return true;
        if (existing.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(existing, incoming)) return false;
        // The combined count must not exceed the existing stack's limit. For example, 60 held plus
        // 8 incoming (68) is rejected for a 64-item stack. An empty slot accepts any incoming
        // stack.
        return existing.getCount() + incoming.getCount() <= existing.getMaxStackSize();
    }

    private static ItemStack mergeStacks(ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty()) return incoming.copy();
        existing.grow(incoming.getCount());
        return existing;
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key means an empty slot, because saveAdditional skips empty slots.
        fuelSlot   = in.read("fuel_slot",   ItemStack.CODEC).orElse(ItemStack.EMPTY);
        ironSlot   = in.read("iron_slot",   ItemStack.CODEC).orElse(ItemStack.EMPTY);
        carbonSlot = in.read("carbon_slot", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        outputSlot = in.read("output_slot", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        activeRecipeId = in.read("active_recipe_id", Identifier.CODEC).orElse(null);
        progressTicks     = in.getIntOr("progress_ticks", 0);
        progressTotal     = in.getIntOr("progress_total", 0);
        temperatureK      = in.getIntOr("temp_k", ROOM_TEMP_K);
        burnTicksRemaining= in.getIntOr("burn_ticks", 0);
        burnTicksTotal    = in.getIntOr("burn_total", 0);
        // A missing field falls back to the Mk1 baseline.
        matchedPatternId  = in.read("matched_pattern", Identifier.CODEC).orElse(PATTERN_ID);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        if (!fuelSlot.isEmpty())   out.store("fuel_slot",   ItemStack.CODEC, fuelSlot);
        if (!ironSlot.isEmpty())   out.store("iron_slot",   ItemStack.CODEC, ironSlot);
        if (!carbonSlot.isEmpty()) out.store("carbon_slot", ItemStack.CODEC, carbonSlot);
        if (!outputSlot.isEmpty()) out.store("output_slot", ItemStack.CODEC, outputSlot);
        if (activeRecipeId != null) out.store("active_recipe_id", Identifier.CODEC, activeRecipeId);
        out.putInt("progress_ticks", progressTicks);
        out.putInt("progress_total", progressTotal);
        out.putInt("temp_k", temperatureK);
        out.putInt("burn_ticks", burnTicksRemaining);
        out.putInt("burn_total", burnTicksTotal);
        // Only persist the field when it diverges from the default.
        if (!PATTERN_ID.equals(matchedPatternId)) {
            out.store("matched_pattern", Identifier.CODEC, matchedPatternId);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider reg) {
        // The update tag carries the same data as a save, so clients receive slot contents,
        // progress and temperature.
        return this.saveCustomOnly(reg);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CementationFurnaceControllerBlockEntity be) {
        be.serverTick();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.sylenix.cementation_furnace");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new CementationFurnaceMenu(containerId, playerInv, this, dataAccess);
    }

    /**
     * Indices: 0 progress, 1 progress total, 2 temperature, 3 required temperature, 4 burn
     * remaining, 5 burn total, 6 batch. Indices 3, 5 and 6 are derived, so set ignores them.
     */
    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progressTicks;
                case 1 -> progressTotal;
                case 2 -> temperatureK;
                case 3 -> requiredTemperatureK();
                case 4 -> burnTicksRemaining;
                case 5 -> burnTotalForCurrentFuel();
                // Batch size of the matched tier.
                case 6 -> batchSize();
                default -> 0;
            };
        }
        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> progressTicks     = value;
                case 1 -> progressTotal     = value;
                case 2 -> temperatureK      = value;
                case 4 -> burnTicksRemaining= value;
                default -> {}
            }
        }
        // This must stay equal to the number of indices handled in get.
        @Override public int getCount() { return 7; }
    };

    private int requiredTemperatureK() {
        // A value of 0 means no recipe is matched, and the menu gets no required temperature.
        if (ironSlot.isEmpty() || carbonSlot.isEmpty()) return 0;
        CementationRecipe r = CementationRecipe.findMatch(ironSlot, carbonSlot);
        return r == null ? 0 : r.minTemperatureK();
    }

    private int burnTotalForCurrentFuel() {
        // This reports 0 once the burn has ended, whatever burnTicksTotal still holds.
        return burnTicksRemaining > 0 ? burnTicksTotal : 0;
    }

    @Override public int getContainerSize() { return SLOT_COUNT; }
    @Override public boolean isEmpty() {
        return fuelSlot.isEmpty() && ironSlot.isEmpty() && carbonSlot.isEmpty() && outputSlot.isEmpty();
    }
    @Override public ItemStack getItem(int slot) {
        return switch (slot) {
            case SLOT_FUEL   -> fuelSlot;
            case SLOT_IRON   -> ironSlot;
            case SLOT_CARBON -> carbonSlot;
            case SLOT_OUTPUT -> outputSlot;
            default -> ItemStack.EMPTY;
        };
    }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack current = getItem(slot);
        // A non-positive amount removes nothing.
        if (current.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack split = current.split(Math.min(amount, current.getCount()));
        // setItem also marks the entity changed.
        if (current.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        syncToClient();
        return split;
    }
    /**
     * The stored stack object is returned as-is, not a copy.
     */
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack current = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return current;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        switch (slot) {
            case SLOT_FUEL   -> fuelSlot   = stack;
            case SLOT_IRON   -> ironSlot   = stack;
            case SLOT_CARBON -> carbonSlot = stack;
            case SLOT_OUTPUT -> outputSlot = stack;
            default -> {}
        }
        setChanged();
    }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            case SLOT_FUEL   -> isFuel(stack);
            case SLOT_IRON   -> isIronInput(stack);
            case SLOT_CARBON -> isCarbonInput(stack);
            // The output slot accepts no outside inserts.
            case SLOT_OUTPUT -> false;
            default -> false;
        };
    }
    @Override public boolean stillValid(Player player) {
        // This fails if the block entity at this position has been replaced. 64.0 is the squared
        // distance, which is 8 blocks from the block centre.
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(
                worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) < 64.0;
    }
    @Override public void clearContent() {
        fuelSlot = ItemStack.EMPTY;
        ironSlot = ItemStack.EMPTY;
        carbonSlot = ItemStack.EMPTY;
        outputSlot = ItemStack.EMPTY;
        setChanged();
    }
}
