/*
 * Runs a two-slot fermentation process on the server tick, with a water amount as input and a mash
 * amount as output. The water and mash amounts are plain int fields shared by four views: the two
 * tank adapters behind the fluid handlers, the ContainerData the menu reads, and NBT save/load.
 * While idle, serverTick scans every recipe and locks the first startable one by id. While locked,
 * it re-validates that recipe each tick, advances progress and hands off to completeRecipe.
 * completeRecipe consumes the inputs, fires the research and quest hooks and unlocks, so the next
 * tick scans again.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.SylenixFluids;
import com.sylenix.platform.transfer.SlottedFluidHandler;
import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.MachineResearchGate;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.FermenterMenu;
import com.sylenix.tier.t2_steam.recipe.MashFermentationRecipe;

import java.util.List;
import java.util.Map;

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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Fermenter.
 *
 * <p>Two-item-slot crafting machine with a water input tank and a mash output
 * tank. Slot 0 holds the sugar and slot 1 the yeast; the BE picks a matching
 * recipe whose research gate is satisfied, runs it for the recipe's process
 * time, consumes water and fills its mash-out tank.
 *
 * <h2>Research integration</h2>
 * Each tick the active recipe is re-checked against {@link MachineResearchGate};
 * if it no longer passes, the active lock is dropped. While idle, if every
 * matching recipe is gated, the status becomes {@link #STATUS_REQUIRES_RESEARCH}.
 */
public class FermenterBlockEntity extends ChalkableBlockEntity implements MenuProvider, Container {

    /**
     * matches and completeRecipe both read these indexes to pick the ingredient stack, and
     * canPlaceItem accepts only these two, so adding a slot means changing SLOT_COUNT and
     * canPlaceItem together.
     */
    public static final int SLOT_SUGAR = 0;
    public static final int SLOT_YEAST = 1;
    public static final int SLOT_COUNT = 2;

    /**
     * Capacity of both the water input tank and the mash output tank.
     * Recipes consume {@link MashFermentationRecipe#waterMb()} mB per craft;
     * {@link MashFermentationRecipe#mashOutputMb()} mB of mash-source lands in
     * {@link #mashOutTank}.
     */
    public static final int MAX_TANK_MB = 4_000;

    /** ContainerData indexes. */
    public static final int IDX_PROGRESS       = 0;
    /**
     * Each index maps to one field in the dataAccess switches; CONTAINER_DATA_SIZE is one past the
     * largest index, 4 + 1 = 5, because getCount reports it as the number of values.
     */
    public static final int IDX_PROGRESS_TOTAL = 1;
    public static final int IDX_WATER_MB       = 2;
    public static final int IDX_MASH_OUT_MB    = 3;
    public static final int IDX_STATUS         = 4;
    public static final int CONTAINER_DATA_SIZE = 5;

    /** Status codes. */
    public static final int STATUS_OK                 = 0;
    /**
     * currentStatus holds one of these through setStatus and is exposed at IDX_STATUS; STATUS_OK
     * also marks the idle case where nothing matches.
     */
    public static final int STATUS_REQUIRES_WATER     = 1;
    public static final int STATUS_OUTPUT_FULL        = 2;
    public static final int STATUS_REQUIRES_RESEARCH  = 3;

    /**
     * Empty slots hold ItemStack.EMPTY rather than null; completeRecipe, preRemoveSideEffects and
     * clearContent all write EMPTY back.
     */
    private final NonNullList<ItemStack> slots = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);

    /**
     * Counts up toward progressTotal, which is copied from the recipe's processTimeTicks when it
     * starts; resetProgress returns both to 0.
     */
    private int progressTicks = 0;
    private int progressTotal = 0;
    /** Filled by external fluid pushes. */
    private int waterMb = 0;
    /**
     * Because both amounts are kept as ints, the tank views build a FluidStack on demand, and an
     * amount of 0 reads as an empty stack.
     */
    private int mashOutMb = 0;
    private int currentStatus = STATUS_OK;

    /** Active recipe lock — {@code null} while idle. Persisted to NBT so a
     *  gated-in recipe survives chunk unload + rejoin. */
    @Nullable private Identifier activeRecipeId = null;

    /**
     * Adapter over waterMb: stack() builds a new FluidStack on each call, canAccept admits only
     * non-empty water, and set clamps to MAX_TANK_MB, so setting 5000 mB of water stores 4000.
     */
    private final SlottedFluidHandler.Tank waterTank = new SlottedFluidHandler.Tank() {
        @Override
        public FluidStack stack() {
            return (waterMb == 0) ? FluidStack.EMPTY : new FluidStack(Fluids.WATER, waterMb);
        }
        @Override public int capacity() { return MAX_TANK_MB; }
        @Override public boolean canAccept(FluidStack proposed) {
            return !proposed.isEmpty() && proposed.is(Fluids.WATER);
        }
        @Override public void set(FluidStack stack) {
            // A non-empty stack of another fluid falls through both branches and leaves waterMb
            // unchanged.
            if (stack.isEmpty()) waterMb = 0;
            else if (stack.is(Fluids.WATER)) waterMb = Math.min(MAX_TANK_MB, stack.getAmount());
        }
    };

    /**
     * canAccept is always false, so nothing can be inserted from outside; mashOutMb grows in
     * completeRecipe, and set accepts only empty or mash-source stacks, clamped to MAX_TANK_MB.
     */
    private final SlottedFluidHandler.Tank mashOutTank = new SlottedFluidHandler.Tank() {
        @Override
        public FluidStack stack() {
            return (mashOutMb == 0) ? FluidStack.EMPTY
                : new FluidStack(SylenixFluids.MASH_SOURCE.get(), mashOutMb);
        }
        @Override public int capacity() { return MAX_TANK_MB; }
        @Override public boolean canAccept(FluidStack proposed) { return false; } // recipe-driven
        @Override public void set(FluidStack stack) {
            if (stack.isEmpty()) mashOutMb = 0;
            else if (stack.is(SylenixFluids.MASH_SOURCE.get())) mashOutMb = Math.min(MAX_TANK_MB, stack.getAmount());
        }
    };

    /** Water input side: accepts water into {@link #waterTank}, exposes no output. */
    public final SlottedFluidHandler waterInHandler =
        SlottedFluidHandler.of(List.of(waterTank), List.<SlottedFluidHandler.Tank>of(),
            () -> { setChanged(); syncToClient(); });

    /** Mash output side: only extracts from {@link #mashOutTank}. */
    public final SlottedFluidHandler mashOutHandler =
        SlottedFluidHandler.of(List.<SlottedFluidHandler.Tank>of(), List.of(mashOutTank),
            () -> { setChanged(); syncToClient(); });

    /** Public accessor for the water input handler. */
    public SlottedFluidHandler waterInHandler() { return waterInHandler; }

    /** Public accessor for the mash-out handler. */
    public SlottedFluidHandler mashOutHandler() { return mashOutHandler; }

    public FermenterBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.FERMENTER_BE.get(), pos, state);
    }

    /**
     * Returns at once on the client, so every recipe state change happens on the server and
     * reaches clients through syncToClient and the update packet.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, FermenterBlockEntity be) {
        if (level.isClientSide()) return;
        be.serverTick();
    }

    private void serverTick() {
        // A ServerLevel is needed for the research gate checks and the completion triggers.
        if (!(level instanceof ServerLevel sl)) return;

        // While a recipe is active, only that recipe is re-checked; while idle,
        // all recipes are scanned for a startable one.
        if (activeRecipeId != null) {
            // The lock stores only the id, so the recipe is looked up on every tick; an id that is
            // no longer in the map yields null and drops the lock.
            MashFermentationRecipe recipe = MashFermentationRecipe.all().get(activeRecipeId);
            if (recipe == null || !matches(recipe) || !MachineResearchGate.satisfied(activeRecipeId, sl, worldPosition)) {
                // Recipe vanished, catalysts removed, or research rolled back.
                // Drop the active lock and re-match next tick.
                resetProgress();
                return;
            }
            // Water is drained only on completion, but this check runs every tick, so progress
            // pauses without resetting while the tank holds less than the recipe needs.
            if (recipe.waterMb() > waterMb) {
                setStatus(STATUS_REQUIRES_WATER);
                return;
            }
            if (mashOutMb + recipe.mashOutputMb() > MAX_TANK_MB) {
                setStatus(STATUS_OUTPUT_FULL);
                // Pinning progress at the total makes the craft finish on the first tick with
                // room: with a total of 200 and a full tank at tick 150, progress jumps to 200,
                // and once room frees the increment to 201 passes the >= check.
                progressTicks = progressTotal;
                return;
            }
            setStatus(STATUS_OK);
            progressTicks++;
            // completeRecipe clears the lock through resetProgress, so the following tick takes
            // the idle branch and rescans.
            if (progressTicks >= progressTotal) completeRecipe(sl, recipe);
            setChanged();
        } else {
            // Idle: look for a research-unlocked recipe with matching catalysts
            // and room in the output tank.
            boolean blocked = false;
            // blocked records that some matching recipe failed its research gate; matched records
            // that any recipe's ingredients matched at all.
            boolean matched = false;
            for (Map.Entry<Identifier, MashFermentationRecipe> entry : MashFermentationRecipe.all().entrySet()) {
                MashFermentationRecipe r = entry.getValue();
                if (!matches(r)) continue;
                matched = true;
                if (!MachineResearchGate.satisfied(entry.getKey(), sl, worldPosition)) {
                    blocked = true;
                    continue;
                }
                // A matching, unlocked recipe without output room is skipped with no status
                // change, so the status from earlier ticks stays shown.
                if (mashOutMb + r.mashOutputMb() > MAX_TANK_MB) continue;
                // The first startable entry in the map's iteration order wins; starting takes no
                // water, since water is checked in the active branch.
                activeRecipeId = entry.getKey();
                progressTicks = 0;
                progressTotal = r.processTimeTicks();
                setStatus(STATUS_OK);
                setChanged();
                // Syncs right away so clients see the new lock and progress total.
                syncToClient();
                return;
            }
            // No startable recipe; if a matching one was held back by its
            // research gate, surface that.
            if (blocked) setStatus(STATUS_REQUIRES_RESEARCH);
            else if (!matched) setStatus(STATUS_OK);
        }
    }

    /**
     * Marks the entity dirty only on a real change, so a steady status does not flag a save every
     * tick.
     */
    private void setStatus(int status) {
        if (currentStatus != status) {
            currentStatus = status;
            setChanged();
        }
    }

    /**
     * Both slots must pass their ingredient test; the active branch re-runs this each tick, so
     * removing either input mid-craft drops the lock and loses progress.
     */
    private boolean matches(MashFermentationRecipe recipe) {
        return recipe.sugar().test(slots.get(SLOT_SUGAR))
            && recipe.yeast().test(slots.get(SLOT_YEAST));
    }

    private void completeRecipe(ServerLevel sl, MashFermentationRecipe recipe) {
        // Consume catalysts by the recipe's counts.
        slots.get(SLOT_SUGAR).shrink(recipe.sugar().count());
        // Counts come from the recipe's ingredients, and each slot is reduced by its own count.
        slots.get(SLOT_YEAST).shrink(recipe.yeast().count());
        // A stack shrunk to zero is replaced by EMPTY, so the isEmpty checks and saveAdditional
        // treat the slot as vacant.
        if (slots.get(SLOT_SUGAR).isEmpty()) slots.set(SLOT_SUGAR, ItemStack.EMPTY);
        if (slots.get(SLOT_YEAST).isEmpty()) slots.set(SLOT_YEAST, ItemStack.EMPTY);

        // Drain water, fill the mash-out tank.
        waterMb   -= recipe.waterMb();
        // Not capped here: the active branch has already checked that mashOutMb plus the recipe
        // output stays within MAX_TANK_MB before progress reached the total.
        mashOutMb += recipe.mashOutputMb();

        // The id is copied first because resetProgress nulls activeRecipeId, and both hooks below
        // need it.
        Identifier finishedId = activeRecipeId;
        resetProgress();
        // Fire the recipe-completed research trigger and quest hook.
        if (finishedId != null) {
            // The research trigger and the quest hook receive the same "mash_fermentation_recipe"
            // type key and recipe id.
            ResearchTriggerDispatcher.INSTANCE.fireRecipeCompleted(sl, worldPosition, "mash_fermentation_recipe", finishedId);
            RecipeCompletedHooks.fire(
                sl, worldPosition, "mash_fermentation_recipe", finishedId);
        }
        syncToClient();
    }

    /**
     * Dirties the entity only when something actually changes, so calling it on an idle entity, as
     * removal does, costs nothing.
     */
    private void resetProgress() {
        if (progressTicks != 0 || progressTotal != 0 || activeRecipeId != null) {
            progressTicks = 0;
            progressTotal = 0;
            activeRecipeId = null;
            setChanged();
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && !level.isClientSide()) {
            // Drop the slot items; tank contents are lost.
            for (int i = 0; i < slots.size(); i++) {
                ItemStack s = slots.get(i);
                // A copy is dropped because the slot is overwritten with EMPTY right after.
                if (!s.isEmpty()) Block.popResource(level, pos, s.copy());
                slots.set(i, ItemStack.EMPTY);
            }
            // Clears any lock so a removed entity keeps no active recipe; the water and mash
            // amounts are simply discarded.
            resetProgress();
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Keys mirror saveAdditional; a key omitted there for an empty stack or a zero value
            // loads back as EMPTY or 0.
            slots.set(i, in.read("slot_" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        progressTicks = in.getIntOr("progress", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        waterMb = in.getIntOr("water_mb", 0);
        mashOutMb = in.getIntOr("mash_out_mb", 0);
        // activeRecipeId is written only when the key is present, so a missing key leaves the
        // field as it was.
        in.read("active_recipe", Identifier.CODEC).ifPresent(id -> activeRecipeId = id);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack s = slots.get(i);
            if (!s.isEmpty()) out.store("slot_" + i, ItemStack.CODEC, s);
        }
        // Zero values are left out of the tag, and the getIntOr defaults of 0 in loadAdditional
        // restore them.
        if (progressTicks != 0) out.putInt("progress", progressTicks);
        if (progressTotal != 0) out.putInt("progress_total", progressTotal);
        if (waterMb != 0)       out.putInt("water_mb", waterMb);
        if (mashOutMb != 0)     out.putInt("mash_out_mb", mashOutMb);
        if (activeRecipeId != null) out.store("active_recipe", Identifier.CODEC, activeRecipeId);
    }

    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the same data saveAdditional writes, so clients receive slots, progress, tank
        // amounts and the active recipe id.
        return saveCustomOnly(registries);
    }

    // --- Container ---

    @Override public int getContainerSize() { return SLOT_COUNT; }
    @Override public boolean isEmpty() {
        for (ItemStack s : slots) if (!s.isEmpty()) return false;
        return true;
    }
    /**
     * Out-of-range indexes return EMPTY instead of throwing.
     */
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < slots.size() ? slots.get(slot) : ItemStack.EMPTY; }
    @Override public ItemStack removeItem(int slot, int count) {
        // Splits off up to count items and marks the entity dirty only if something was actually
        // taken.
        ItemStack r = ContainerHelper.removeItem(slots, slot, count);
        if (!r.isEmpty()) setChanged();
        return r;
    }
    /**
     * Unlike removeItem, this takes the whole stack without calling setChanged.
     */
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(slots, slot); }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= slots.size()) return;
        slots.set(slot, stack);
        // The clamp runs after storing, but it changes the same stack object, so the stored stack
        // is capped as well.
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }
    @Override public boolean stillValid(Player player) {
        if (level == null) return false;
        // The menu closes once this entity is no longer the one at its position; 64.0 is a squared
        // distance, so the player must stay within 8 blocks of the block's centre.
        if (level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) < 64.0;
    }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        // Either slot takes any item; whether that item is usable is decided later by recipe
        // matching.
        return slot == SLOT_SUGAR || slot == SLOT_YEAST;
    }
    @Override public void clearContent() { for (int i = 0; i < slots.size(); i++) slots.set(i, ItemStack.EMPTY); }

    // --- MenuProvider ---

    @Override public Component getDisplayName() { return Component.translatable("block.sylenix.fermenter"); }
    @Nullable @Override public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu receives this container and dataAccess, so it works on the live slots and
        // fields rather than copies.
        return new FermenterMenu(containerId, playerInv, this, dataAccess);
    }

    public final ContainerData dataAccess = new ContainerData() {
        // Indexes outside the five defined ones read as 0.
        @Override public int get(int i) {
            return switch (i) {
                case IDX_PROGRESS       -> progressTicks;
                case IDX_PROGRESS_TOTAL -> progressTotal;
                case IDX_WATER_MB       -> waterMb;
                case IDX_MASH_OUT_MB    -> mashOutMb;
                case IDX_STATUS         -> currentStatus;
                default -> 0;
            };
        }
        // Writes go straight into the entity's fields, and unknown indexes are ignored.
        @Override public void set(int i, int v) {
            switch (i) {
                case IDX_PROGRESS       -> progressTicks = v;
                case IDX_PROGRESS_TOTAL -> progressTotal = v;
                case IDX_WATER_MB       -> waterMb = v;
                case IDX_MASH_OUT_MB    -> mashOutMb = v;
                case IDX_STATUS         -> currentStatus = v;
            }
        }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };
}
