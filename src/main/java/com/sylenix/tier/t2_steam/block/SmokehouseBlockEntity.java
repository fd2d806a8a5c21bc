package com.sylenix.tier.t2_steam.block;

import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.MachineResearchGate;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.SmokehouseMenu;
import com.sylenix.tier.t2_steam.recipe.SmokingRecipe;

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
 * Smokehouse BlockEntity. Holds 3 slots: meat input, fuel input, smoked
 * output. A {@link SmokingRecipe} matches when both inputs satisfy its
 * ingredient/fuel pair (first match wins). Once matched, the inputs are
 * deferred for {@code recipe.processTimeTicks} ticks and then consumed and
 * the output is placed in the output slot — provided the output can
 * still accept the produced stack.
 */
public class SmokehouseBlockEntity extends ChalkableBlockEntity implements MenuProvider, Container {

    public static final int SLOT_MEAT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_OUTPUT = 2;
    public static final int SLOT_COUNT = 3;

    public static final int IDX_PROGRESS = 0;
    public static final int IDX_PROGRESS_TOTAL = 1;
    public static final int IDX_LIT = 2;
    public static final int IDX_NEEDS_RESEARCH = 3;
    public static final int CONTAINER_DATA_SIZE = 4;

    private final NonNullList<ItemStack> slots = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private int progressTicks = 0;
    private int progressTotal = 0;
    private boolean lit = false;
    // True iff inputs match a recipe but its research gate isn't open yet.
    private boolean researchBlocked = false;
    @Nullable private Identifier activeRecipeId = null;
    /** Stack pre-computed when a recipe becomes active so output matches before completion. */
    private ItemStack pendingOutput = ItemStack.EMPTY;

    public SmokehouseBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.SMOKEHOUSE_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, SmokehouseBlockEntity be) {
        if (level.isClientSide()) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel sl)) return;

        // A latched recipe keeps being checked every tick and does not re-scan the other recipes.
        if (activeRecipeId != null) {
            SmokingRecipe r = SmokingRecipe.all().get(activeRecipeId);
            // If the recipe is gone, the inputs no longer match, or its research
            // gate has closed, hard-reset progress so the smoker doesn't keep
            // cooking on a recipe the player no longer has access to.
            if (r == null || !matches(r)
                    || !MachineResearchGate.satisfied(activeRecipeId, sl, worldPosition)) {
                resetProgress();
                return;
            }
            // Output slot may have changed between ticks so the pending stack
            // no longer fits — stall until there's room again.
            if (!canMergeOutput(pendingOutput)) {
                // Keep the recipe latched with progress pinned at the total, so it completes the moment space opens.
                progressTicks = progressTotal;
                return;
            }
            // This also relights the smokehouse after a stall or after loading.
            progressTicks++;
            lit = true;
            if (progressTicks >= progressTotal) {
                completeRecipe(sl, r);
            }
            // Progress is not synced here; the open menu receives it through dataAccess.
            setChanged();
            return;
        }

        boolean blocked = false;
        // The first recipe in the iteration order of all() that matches, is researched and fits
        // the output wins.
        for (var entry : SmokingRecipe.all().entrySet()) {
            SmokingRecipe r = entry.getValue();
            if (!matches(r)) continue;
            // Recipe inputs match, but research gate is not yet satisfied —
            // surface a "research required" overlay instead of silently
            // idling with no explanation.
            if (!MachineResearchGate.satisfied(entry.getKey(), sl, worldPosition)) {
                // The research flag is only raised if no other matching recipe goes on to start.
                blocked = true;
                continue;
            }
            // When the output does not fit, the next matching recipe may still start.
            if (!canMergeOutput(r.output())) continue;
            activeRecipeId = entry.getKey();
            progressTicks = 0;
            // A total of 0 or less completes on the first latched tick, because progress becomes
            // 1.
            progressTotal = r.processTimeTicks();
            // The pending stack is a separate copy from the recipe's stack, taken at start.
            // Completion uses it even if the recipe's output changes later.
            pendingOutput = r.output().copy();
            setResearchBlocked(false);
            setChanged();
            syncToClient();
            return;
        }

        // This is reached only when nothing started, so the flag reflects this tick's scan.
        setResearchBlocked(blocked);
        if (lit) {
            // No active recipe — smokehouse goes dark.
            lit = false;
            setChanged();
            syncToClient();
        }
    }

    /** Toggle the research-blocked flag + sync only when it actually flips. */
    private void setResearchBlocked(boolean blocked) {
        if (researchBlocked != blocked) {
            researchBlocked = blocked;
            setChanged();
            syncToClient();
        }
    }

    private boolean matches(SmokingRecipe r) {
        return r.meat().test(slots.get(SLOT_MEAT))
                && r.fuel().test(slots.get(SLOT_FUEL));
    }

    private boolean canMergeOutput(ItemStack outStack) {
        ItemStack out = slots.get(SLOT_OUTPUT);
        if (out.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(out, outStack)) return false;
        // Example: 60 in the slot plus 4 produced gives 64, which fits a maximum of 64; 61 plus 4
        // does not.
        return out.getCount() + outStack.getCount() <= out.getMaxStackSize();
    }

    /**
     * Inputs are consumed before the output is placed. Room was confirmed by canMergeOutput on
     * this same tick, so the grow below stays within the stack limit.
     */
    private void completeRecipe(ServerLevel sl, SmokingRecipe r) {
        // Consume the prescribed counts (not whole stacks — a recipe is allowed
        // to draw fewer than what's in the slot).
        consume(SLOT_MEAT, r.meat().count());
        consume(SLOT_FUEL, r.fuel().count());

        // Materialize the output. Merge with existing output stack to handle
        // back-to-back runs without an automation step in between.
        ItemStack out = slots.get(SLOT_OUTPUT);
        if (out.isEmpty()) {
            slots.set(SLOT_OUTPUT, pendingOutput.copy());
        } else {
            out.grow(pendingOutput.getCount());
        }

        // Capture the completed recipe id before resetting so research and
        // quest triggers fire for the recipe that actually finished.
        Identifier finishedId = activeRecipeId;
        resetProgress();
        if (finishedId != null) {
            ResearchTriggerDispatcher.INSTANCE.fireRecipeCompleted(
                    sl, worldPosition, "smoking_recipe", finishedId);
            RecipeCompletedHooks.fire(
                    sl, worldPosition, "smoking_recipe", finishedId);
        }
        syncToClient();
    }

    /**
     * A count larger than the stack empties it, and the slot then gets the EMPTY constant.
     */
    private void consume(int slot, int count) {
        ItemStack s = slots.get(slot);
        s.shrink(count);
        if (s.isEmpty()) slots.set(slot, ItemStack.EMPTY);
    }

    private void resetProgress() {
        // Skipping the reset when already idle avoids marking the block dirty every idle tick.
        if (progressTicks == 0 && progressTotal == 0 && activeRecipeId == null && !lit) return;
        progressTicks = 0;
        progressTotal = 0;
        activeRecipeId = null;
        pendingOutput = ItemStack.EMPTY;
        if (lit) lit = false;
        setChanged();
    }

    // ── Persistence ───────────────────────────────────────────────────────

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Contents drop only on the server. Slots are cleared after dropping copies so the items
        // cannot be dropped twice.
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

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Keys are slot_0 to slot_2; a missing key means an empty slot.
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots.set(i, in.read("slot_" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        progressTicks = in.getIntOr("progress", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        // lit is stored as the int 1 and is only written when true.
        lit = in.getIntOr("lit", 0) != 0;
        // activeRecipeId is assigned only when the key is present.
        in.read("active_recipe", Identifier.CODEC).ifPresent(id -> activeRecipeId = id);
        pendingOutput = in.read("pending_output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack s = slots.get(i);
            if (!s.isEmpty()) out.store("slot_" + i, ItemStack.CODEC, s);
        }
        // Zero, false, null and empty values are not written, matching the load defaults.
        if (progressTicks != 0) out.putInt("progress", progressTicks);
        if (progressTotal != 0) out.putInt("progress_total", progressTotal);
        if (lit) out.putInt("lit", 1);
        if (activeRecipeId != null) out.store("active_recipe", Identifier.CODEC, activeRecipeId);
        if (!pendingOutput.isEmpty()) out.store("pending_output", ItemStack.CODEC, pendingOutput);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    // ── Container ─────────────────────────────────────────────────────────

    @Override public int getContainerSize() { return SLOT_COUNT; }
    @Override public boolean isEmpty() {
        for (ItemStack s : slots) if (!s.isEmpty()) return false;
        return true;
    }
    @Override public ItemStack getItem(int slot) {
        // An out-of-range slot reads as EMPTY instead of throwing.
        return slot >= 0 && slot < slots.size() ? slots.get(slot) : ItemStack.EMPTY;
    }
    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack r = ContainerHelper.removeItem(slots, slot, count);
        if (!r.isEmpty()) setChanged();
        return r;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        // As the Container contract names it, this variant does not call setChanged.
        return ContainerHelper.takeItem(slots, slot);
    }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= slots.size()) return;
        slots.set(slot, stack);
        // The slot holds this same stack object, so clamping after storing still limits the slot.
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }
    @Override public boolean stillValid(Player player) {
        // 64.0 is 8 blocks squared, measured from the block centre, and a replaced block entity
        // also closes the menu.
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) < 64.0;
    }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        // Output is read-only from the player's perspective.
        return slot != SLOT_OUTPUT;
    }
    @Override public void clearContent() {
        for (int i = 0; i < slots.size(); i++) slots.set(i, ItemStack.EMPTY);
    }

    // ── Menu plumbing ─────────────────────────────────────────────────────

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.smokehouse");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new SmokehouseMenu(containerId, playerInv, this, dataAccess);
    }

    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case IDX_PROGRESS -> progressTicks;
                case IDX_PROGRESS_TOTAL -> progressTotal;
                case IDX_LIT -> lit ? 1 : 0;
                // A value of 1 tells the menu that the inputs match but research is missing.
                case IDX_NEEDS_RESEARCH -> researchBlocked ? 1 : 0;
                default -> 0;
            };
        }

        @Override public void set(int i, int v) {
            if (i == IDX_PROGRESS) progressTicks = v;
            else if (i == IDX_PROGRESS_TOTAL) progressTotal = v;
            else if (i == IDX_LIT) lit = v != 0;
            else if (i == IDX_NEEDS_RESEARCH) researchBlocked = v != 0;
        }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };
}
