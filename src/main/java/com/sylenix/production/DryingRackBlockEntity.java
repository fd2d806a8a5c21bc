package com.sylenix.production;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the contents and cycle state of a {@link DryingRackBlock}. It is a
 * 2-slot {@link Container}:
 *
 *  - slot 0: the inserted (curable) input item — up to 8 items.
 *  - slot 1: the output item — capped at the output item's natural max stack.
 *
 * The server tick advances progress, matches the current input against
 * {@link DryingRecipe}, fills the output slot, and flips the block state
 * between EMPTY / DRYING / DRIED as items enter and leave.
 */
public class DryingRackBlockEntity extends BlockEntity implements Container, MenuProvider {

    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_SLOT = 1;
    public static final int SLOT_COUNT = 2;
    /** Up to 8 items in the input slot. */
    public static final int INPUT_MAX_STACK = 8;

    /** ContainerData indices. Progress is in ticks (0 .. total); total is 0
     *  when no recipe matches the input. */
    public static final int DATA_PROGRESS = 0;
    public static final int DATA_PROGRESS_TOTAL = 1;
    public static final int DATA_COUNT = 2;

    /**
     * Fixed at two slots. NonNullList.clear() refills them with EMPTY rather than shrinking the
     * list, so slot indices stay valid after clearContent.
     */
    private final NonNullList<ItemStack> contents = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private int progress;
    private int progressTotal;

    /** Tracks the item in the input slot so progress resets when the player
     *  swaps what they're curing. */
    @Nullable
    private Item curingItem;

    public DryingRackBlockEntity(BlockPos pos, BlockState state) {
        super(SylenixProduction.DRYING_RACK_BE.get(), pos, state);
    }

    // ── Container impl ─────────────────────────────────────────────

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    /**
     * True only when both the input and the output slot are empty.
     */
    @Override
    public boolean isEmpty() {
        for (ItemStack s : contents) {
            if (!s.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return contents.get(slot);
    }

    /**
     * onSlotChanged runs only when something was actually taken, so empty removals cause no save,
     * block-state change or sync.
     */
    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack removed = ContainerHelper.removeItem(contents, slot, count);
        if (!removed.isEmpty()) onSlotChanged(slot);
        return removed;
    }

    /**
     * This bypasses onSlotChanged, so progressTotal and the block stage are not refreshed here.
     * serverTick clears a stale total on its next run if the input is now empty.
     */
    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(contents, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        contents.set(slot, stack);
        // The stack is stored first and then trimmed in place, so the slot holds the same instance
        // with at most 8 items.
        if (slot == INPUT_SLOT && stack.getCount() > INPUT_MAX_STACK) {
            // Cap the input slot to 8 items.
            stack.setCount(INPUT_MAX_STACK);
        }
        onSlotChanged(slot);
    }

    @Override
    public int getMaxStackSize() {
        return INPUT_MAX_STACK;
    }

    @Override
    public boolean stillValid(Player player) {
        // The 64.0 limit is a squared distance: the player must be within 8 blocks of the block
        // centre.
        if (level == null) return false;
        if (level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) < 64.0D;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only the input slot accepts items, and only items that have a drying recipe.
        if (slot != INPUT_SLOT) return false; // automation/output is locked
        return DryingRecipe.findMatch(stack) != null;
    }

    @Override
    public void clearContent() {
        contents.clear();
        progress = 0;
        progressTotal = 0;
        curingItem = null;
        recomputeBlockState();
    }

    // ── Internal helpers ───────────────────────────────────────────

    private void onSlotChanged(int slot) {
        // Progress is not reset here. serverTick resets it only when the item type changes, so
        // adding more of the same item keeps the current cycle.
        if (slot == INPUT_SLOT) {
            DryingRecipe recipe = DryingRecipe.findMatch(contents.get(INPUT_SLOT));
            // Keep the cycle length in step with the item currently on the rack.
            progressTotal = recipe == null ? 0 : recipe.ticks();
        }
        setChanged();
        recomputeBlockState();
        syncToClient();
    }

    /** Per-tick server-side advancement. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, DryingRackBlockEntity be) {
        ItemStack input = be.contents.get(INPUT_SLOT);
        Item nowCuring = input.isEmpty() ? null : input.getItem();
        // Reset progress if the player swapped what they put in.
        if (nowCuring != be.curingItem) {
            be.curingItem = nowCuring;
            be.progress = 0;
        }

        if (input.isEmpty()) {
            // Empty input slot: make sure no stale total hangs around.
            if (be.progressTotal != 0) {
                be.progressTotal = 0;
                be.setChanged();
            }
            return;
        }

        DryingRecipe recipe = DryingRecipe.findMatch(input);
        if (recipe == null) {
            // Input isn't curable — reset progress; unfinished drying yields nothing.
            if (be.progress != 0 || be.progressTotal != 0) {
                be.progress = 0;
                be.progressTotal = 0;
                be.setChanged();
            }
            return;
        }
        // Recipes are looked up every tick, so after a data-pack reload with new tick counts the
        // total follows the new value.
        if (be.progressTotal != recipe.ticks()) {
            be.progressTotal = recipe.ticks();
        }

        // Check the output slot is compatible before advancing.
        ItemStack pendingOutput = recipe.resolveOutput();
        // An output that resolves to an empty stack never passes this check, so that recipe stalls
        // at its current progress.
        if (!be.canAcceptOutput(pendingOutput)) {
            return; // stall; player must clear output slot
        }

        be.progress++;
        if (be.progress >= recipe.ticks()) {
            be.completeCycle(pendingOutput);
        } else if ((be.progress & 0xF) == 0) {
            // Sync every 16 ticks so the client progress arrow updates smoothly.
            be.syncToClient();
        }
    }

    /**
     * Merging requires the same item and components, and the combined count must fit: 60 + 4 fits
     * a 64 stack, 62 + 4 does not.
     */
    private boolean canAcceptOutput(ItemStack pending) {
        if (pending.isEmpty()) return false;
        ItemStack out = contents.get(OUTPUT_SLOT);
        if (out.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(out, pending)) return false;
        return out.getCount() + pending.getCount() <= out.getMaxStackSize();
    }

    private void completeCycle(ItemStack pending) {
        // Add the recipe's output. One input consumed per cycle — a player
        // who shift-dumps 8 into a rack gets 8 outputs over 8 cycles.
        ItemStack out = contents.get(OUTPUT_SLOT);
        if (out.isEmpty()) {
            // Stores a copy so the slot never shares the stack instance it was given.
            contents.set(OUTPUT_SLOT, pending.copy());
        } else {
            // This cannot overflow the stack because canAcceptOutput has just confirmed the
            // combined count fits.
            out.grow(pending.getCount());
        }
        ItemStack input = contents.get(INPUT_SLOT);
        input.shrink(1);
        // Clearing curingItem to null here matches what serverTick sees on an empty slot, so the
        // next tick does not count it as a swap.
        if (input.isEmpty()) {
            curingItem = null;
            progressTotal = 0;
        }
        progress = 0;
        setChanged();
        recomputeBlockState();
        syncToClient();
    }

    private void recomputeBlockState() {
        if (level == null) return;
        boolean inputEmpty = contents.get(INPUT_SLOT).isEmpty();
        boolean outputEmpty = contents.get(OUTPUT_SLOT).isEmpty();
        DryingRackBlock.Stage target;
        // Any input means DRYING, even when the output slot is full. DRIED means output only, and
        // EMPTY means both slots are empty.
        if (inputEmpty && outputEmpty) {
            target = DryingRackBlock.Stage.EMPTY;
        } else if (!outputEmpty && inputEmpty) {
            target = DryingRackBlock.Stage.DRIED;
        } else {
            target = DryingRackBlock.Stage.DRYING;
        }
        BlockState cur = level.getBlockState(worldPosition);
        // The instanceof check keeps getValue from being called on a state that lacks STAGE.
        // setBlock runs only on a real change, avoiding redundant neighbour updates.
        if (cur.getBlock() instanceof DryingRackBlock && cur.getValue(DryingRackBlock.STAGE) != target) {
            level.setBlock(worldPosition, cur.setValue(DryingRackBlock.STAGE, target), Block.UPDATE_ALL);
        }
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide()) {
            // Passing the same state as old and new sends no block change; it only makes the
            // client request this entity's update packet.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && !level.isClientSide()) {
            for (int i = 0; i < SLOT_COUNT; i++) {
                ItemStack s = contents.get(i);
                // Copies are dropped and then each slot is set to EMPTY, so anything reading
                // contents afterwards finds nothing left to drop again.
                if (!s.isEmpty()) Block.popResource(level, pos, s.copy());
                contents.set(i, ItemStack.EMPTY);
            }
            progress = 0;
            progressTotal = 0;
            curingItem = null;
        }
        super.preRemoveSideEffects(pos, state);
    }

    // ── Persistence ────────────────────────────────────────────────

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        for (int i = 0; i < SLOT_COUNT; i++) {
            // A missing key loads as EMPTY. That is how a slot saved empty, or omitted from a sync
            // tag, ends up cleared.
            contents.set(i, in.read("slot_" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        // Both values are clamped to 0..24000 whatever the saved data holds.
        progress = Mth.clamp(in.getIntOr("progress", 0), 0, 24000);
        progressTotal = Mth.clamp(in.getIntOr("progress_total", 0), 0, 24000);
        // Recompute curingItem from the loaded input so the first tick after
        // loading doesn't reset the saved progress.
        ItemStack input = contents.get(INPUT_SLOT);
        // With curingItem rebuilt from the loaded input, the first tick finds no swap and keeps
        // the saved progress.
        curingItem = input.isEmpty() ? null : input.getItem();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack s = contents.get(i);
            // Empty slots and zero values are left out; loadAdditional's defaults restore them as
            // EMPTY and 0.
            if (!s.isEmpty()) out.store("slot_" + i, ItemStack.CODEC, s);
        }
        if (progress > 0) out.putInt("progress", progress);
        if (progressTotal > 0) out.putInt("progress_total", progressTotal);
    }

    // ── Client sync ───────────────────────────────────────────────

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved state, items included, so the client sees the rack contents and
        // progress.
        return saveWithoutMetadata(registries);
    }

    // ── MenuProvider ──────────────────────────────────────────────

    @Override
    public Component getDisplayName() {
        return Component.translatable("sylenix.menu.drying_rack.title");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        return new DryingRackMenu(containerId, playerInv, this);
    }

    // ── Accessors ─────────────────────────────────────────────────

    public int progress() {
        return progress;
    }

    public int progressTotal() {
        return progressTotal;
    }
}
