/*
 * Runs a three-slot curing machine on the server. Each tick it either advances the recipe it has
 * already chosen, or scans all curing recipes for one whose meat and salt ingredients match the
 * input slots, whose research gate is satisfied and whose output fits the output slot. The chosen
 * recipe's id, total time and output copy are cached, so later ticks only recheck that one recipe.
 * Completion consumes the inputs, merges the output, fires three completion hooks and clears the
 * cache. Progress, stage and the research-blocked flag reach the screen through dataAccess, while
 * the STAGE block-state property drives the in-world look.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.quest.event.hooks.PreservedGoodsHooks;
import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.MachineResearchGate;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.SaltCuringMenu;
import com.sylenix.tier.t2_steam.recipe.CuringRecipe;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * BE for the {@link SaltCuringBlock}. Implements {@link Container} so the
 * {@link SaltCuringMenu} can treat it like any other inventory.
 *
 * <p>While curing, the BlockState's STAGE property is advanced at one third
 * and two thirds of the recipe's progress, and reset to 0 on completion.
 */
public class SaltCuringBlockEntity extends ChalkableBlockEntity implements MenuProvider, Container {

    /** Slot indices — kept as constants so callers can reference them. */
    public static final int SLOT_MEAT = 0;
    public static final int SLOT_SALT = 1;
    public static final int SLOT_OUTPUT = 2;
    /**
     * Sizes the slot list and bounds the save and load loops, so adding a slot means raising this
     * value.
     */
    public static final int SLOT_COUNT = 3;

    /** ContainerData indices for the menu / screen sync. */
    public static final int IDX_PROGRESS = 0;
    public static final int IDX_PROGRESS_TOTAL = 1;
    public static final int IDX_STAGE = 2;
    public static final int IDX_NEEDS_RESEARCH = 3;
    /**
     * Reported by dataAccess.getCount, so the menu syncs exactly indices 0 to 3.
     */
    public static final int CONTAINER_DATA_SIZE = 4;

    /**
     * Never holds null: empty slots always hold ItemStack.EMPTY, which isEmpty, canMergeOutput and
     * saving rely on.
     */
    private final NonNullList<ItemStack> slots = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /** In-progress cure time, in ticks (0..{@link #progressTotal}). */
    private int progressTicks = 0;
    /** Total cure time for the matched recipe (cached at start). */
    private int progressTotal = 0;
    /** True when a matching recipe was held back by {@link MachineResearchGate#satisfied}. */
    private boolean researchBlocked = false;
    /** Cached id of the recipe currently being cured. */
    @Nullable
    private Identifier activeRecipeId = null;
    /** Cached output stack for the active recipe (count + components). */
    private ItemStack pendingOutput = ItemStack.EMPTY;

    public SaltCuringBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.SALT_CURING_BE.get(), pos, state);
    }

    /** Ticker lambda body. */
    public static void tick(Level level, BlockPos pos, BlockState state, SaltCuringBlockEntity be) {
        // All progress lives on the server; clients only see it through block-state changes and
        // update packets.
        if (level.isClientSide()) return;
        be.serverTick();
    }

    private void serverTick() {
        // The research gate and the completion hooks both need a ServerLevel, so any other level
        // type does nothing.
        if (!(level instanceof ServerLevel sl)) return;

        // 1) If we already have an active recipe, advance it (or stall on blocked output).
        if (activeRecipeId != null) {
            // The recipe is looked up again by its cached id on every tick, so a recipe that is no
            // longer in the map gives null and resets below.
            CuringRecipe r = com.sylenix.tier.t2_steam.recipe.CuringRecipe.all().get(activeRecipeId);
            // Resets when the recipe is gone, the inputs changed, or research no longer allows it.
            // The stage returns to 0 here.
            if (r == null || !matches(r) || !MachineResearchGate.satisfied(activeRecipeId, sl, worldPosition)) {
                // Inputs no longer match OR gate now closed → reset.
                resetProgress();
                // After resetProgress, progressTotal is 0, so computeStage returns 0 and the block
                // goes back to its resting look.
                updateStage();
                return;
            }
            // This checks the cached pendingOutput, not the recipe's current output, so the size
            // decided at start is the one that must fit.
            if (!canMergeOutput(pendingOutput)) {
                // Output blocked — clamp progress at total but don't advance.
                progressTicks = progressTotal;
                return;
            }
            progressTicks++;
            updateStage();
            // Completion runs in the same tick as the increment that reaches the total, after the
            // stage has already been updated to 2.
            if (progressTicks >= progressTotal) completeRecipe(sl, r);
            setChanged();
            return;
        }

        // 2) Otherwise scan for a matching idle recipe.
        boolean blocked = false;
        // The first entry in the map's iteration order that passes every check wins, so
        // overlapping recipes are resolved by that order.
        for (var entry : com.sylenix.tier.t2_steam.recipe.CuringRecipe.all().entrySet()) {
            CuringRecipe r = entry.getValue();
            if (!matches(r)) continue;
            if (!MachineResearchGate.satisfied(entry.getKey(), sl, worldPosition)) {
                blocked = true;
                continue;
            }
            // A recipe whose output does not fit is skipped silently and does not count as
            // research-blocked.
            if (!canMergeOutput(r.output())) continue;
            activeRecipeId = entry.getKey();
            progressTicks = 0;
            progressTotal = r.processTimeTicks();
            // Copied so that later merges into the output slot can never alter the recipe's own
            // stack.
            pendingOutput = r.output().copy();
            updateStage();
            setResearchBlocked(false);
            setChanged();
            syncToClient();
            return;
        }
        // Reached only when no recipe started; the flag is true only if at least one matching
        // recipe was held back by its gate.
        setResearchBlocked(blocked);
    }

    private void setResearchBlocked(boolean b) {
        // Only a real change marks the entity dirty and syncs, so idle ticks cost no save or
        // packet.
        if (researchBlocked != b) {
            researchBlocked = b;
            setChanged();
            syncToClient();
        }
    }

    /** Update the BlockState STAGE property to reflect current progress. */
    private void updateStage() {
        int newStage = computeStage();
        BlockState bs = getBlockState();
        int currentStage = bs.getValue(SaltCuringBlock.STAGE);
        // The block is rewritten only when the stage actually differs, avoiding a block update on
        // every tick.
        if (currentStage != newStage && level != null) {
            level.setBlock(worldPosition, bs.setValue(SaltCuringBlock.STAGE, newStage), Block.UPDATE_CLIENTS);
        }
    }

    /** Stage 0 below one third of progress, 1 below two thirds, 2 after. Stage 0 is also the resting look. */
    private int computeStage() {
        // A total of 0 means idle. With a total of 100, third is 33: stage 1 starts at 33 ticks
        // and stage 2 at 66. With a total of 2, third is 0, so stage 2 shows from the first tick.
        if (progressTotal == 0) return 0;
        int third = progressTotal / 3;
        if (progressTicks >= 2 * third) return 2;
        if (progressTicks >= third) return 1;
        return 0;
    }

    private boolean matches(CuringRecipe r) {
        // Both ingredient tests must pass on the current slot stacks; the matching logic itself
        // lives in CuringRecipe.
        return r.meat().test(slots.get(SLOT_MEAT))
            && r.salt().test(slots.get(SLOT_SALT));
    }

    private boolean canMergeOutput(ItemStack outStack) {
        ItemStack out = slots.get(SLOT_OUTPUT);
        if (out.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(out, outStack)) return false;
        // With 60 items in the slot, an output of 8 and a max of 64, the sum of 68 is rejected. An
        // empty slot accepts any output.
        return out.getCount() + outStack.getCount() <= out.getMaxStackSize();
    }

    private void completeRecipe(ServerLevel sl, CuringRecipe r) {
        // The amounts come from each ingredient's count; the match check earlier this tick is what
        // keeps these slots non-empty.
        consume(SLOT_MEAT, r.meat().count());
        consume(SLOT_SALT, r.salt().count());
        ItemStack out = slots.get(SLOT_OUTPUT);
        if (out.isEmpty()) {
            // A fresh copy goes into the slot because pendingOutput is replaced by EMPTY in
            // resetProgress just below.
            slots.set(SLOT_OUTPUT, pendingOutput.copy());
        } else {
            out.grow(pendingOutput.getCount());
        }
        // Cache the id BEFORE resetting so we can fan out the trigger.
        Identifier finishedId = activeRecipeId;
        int producedCount = pendingOutput.getCount();
        resetProgress();
        if (finishedId != null) {
            ResearchTriggerDispatcher.INSTANCE.fireRecipeCompleted(sl, worldPosition, "curing_recipe", finishedId);
            RecipeCompletedHooks.fire(sl, worldPosition, "curing_recipe", finishedId);
            PreservedGoodsHooks.fire(sl, worldPosition, producedCount);
        }
        if (level != null) {
            // The stage is forced to 0 directly, because updateStage is not called after the reset
            // in this path.
            level.setBlock(worldPosition, getBlockState().setValue(SaltCuringBlock.STAGE, 0), Block.UPDATE_CLIENTS);
        }
        syncToClient();
    }

    private void consume(int slotIdx, int count) {
        ItemStack s = slots.get(slotIdx);
        // A stack shrunk to zero is replaced by the shared EMPTY constant, keeping the slot
        // invariant.
        s.shrink(count);
        if (s.isEmpty()) slots.set(slotIdx, ItemStack.EMPTY);
    }

    private void resetProgress() {
        // The guard keeps repeated resets on an idle machine from marking it dirty.
        if (progressTicks != 0 || progressTotal != 0 || activeRecipeId != null) {
            progressTicks = 0;
            progressTotal = 0;
            activeRecipeId = null;
            pendingOutput = ItemStack.EMPTY;
            setChanged();
        }
    }

    /** Spill slot contents on removal. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && !level.isClientSide()) {
            for (int i = 0; i < slots.size(); i++) {
                ItemStack s = slots.get(i);
                // Copies are dropped and the slots are then cleared, so no dropped entity shares a
                // stack with the inventory.
                if (!s.isEmpty()) Block.popResource(level, pos, s.copy());
                slots.set(i, ItemStack.EMPTY);
            }
            resetProgress();
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Missing keys load as EMPTY, which matches saveAdditional skipping empty slots.
            slots.set(i, in.read("slot_" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        progressTicks = in.getIntOr("progress", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        // The id is assigned only when present, so a missing key leaves the current value
        // unchanged.
        in.read("active_recipe", Identifier.CODEC).ifPresent(id -> activeRecipeId = id);
        pendingOutput = in.read("pending_output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack s = slots.get(i);
            if (!s.isEmpty()) {
                out.store("slot_" + i, ItemStack.CODEC, s);
            }
        }
        // Zero, null and empty values are omitted; the load defaults of 0, null and EMPTY restore
        // them.
        if (progressTicks != 0) out.putInt("progress", progressTicks);
        if (progressTotal != 0) out.putInt("progress_total", progressTotal);
        if (activeRecipeId != null) out.store("active_recipe", Identifier.CODEC, activeRecipeId);
        if (!pendingOutput.isEmpty()) out.store("pending_output", ItemStack.CODEC, pendingOutput);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the full saved data, so clients receive slots and progress as
        // well.
        return saveCustomOnly(registries);
    }

    // -------- Container interface --------

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    public boolean isEmpty() {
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
        // Only a non-empty removal marks the entity dirty.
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
        if (slot < 0 || slot >= slots.size()) return;
        slots.set(slot, stack);
        // The count is capped after storing, which works because the slot holds this same stack
        // object.
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        // A squared distance under 64 means within 8 blocks of the block's centre.
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
            worldPosition.getZ() + 0.5) < 64.0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Output slot rejects hand-placed items; meat + salt accept anything (recipe filters at match).
        return slot != SLOT_OUTPUT;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < slots.size(); i++) slots.set(i, ItemStack.EMPTY);
    }

    // -------- MenuProvider --------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.salt_curing");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu receives this entity as its inventory and dataAccess as the four synced
        // integers.
        return new SaltCuringMenu(containerId, playerInv, this, dataAccess);
    }

    /** ContainerData exposed via {@link SaltCuringMenu}. */
    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case IDX_PROGRESS -> progressTicks;
                case IDX_PROGRESS_TOTAL -> progressTotal;
                // Stage is derived from progress rather than stored, so it always agrees with the
                // two progress values.
                case IDX_STAGE -> computeStage();
                case IDX_NEEDS_RESEARCH -> researchBlocked ? 1 : 0;
                default -> 0;
            };
        }
        @Override
        public void set(int i, int v) {
            switch (i) {
                // Used when the client menu applies synced values. Stage has no setter, so it is
                // recomputed from the mirrored progress.
                case IDX_PROGRESS -> progressTicks = v;
                case IDX_PROGRESS_TOTAL -> progressTotal = v;
                case IDX_NEEDS_RESEARCH -> researchBlocked = (v != 0);
                default -> { /* read-only or unknown */ }
            }
        }
        @Override
        public int getCount() { return CONTAINER_DATA_SIZE; }
    };
}
