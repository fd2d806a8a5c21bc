/*
 * Runs a four-slot canning machine on the server tick: while idle it searches the canning recipes
 * for one whose three inputs match, whose research is unlocked and whose output fits, then counts
 * ticks toward that recipe's time. On completion it consumes inputs, merges the output, clears the
 * run and fires the research, recipe-completed and preserved-goods hooks. The run state (recipe
 * id, progress, total and pending output) is saved with the slots and sent to clients in the
 * update tag. Open menus read progress and the research-blocked flag through dataAccess, and
 * automation or menus move items through the Container methods.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.quest.event.hooks.PreservedGoodsHooks;
import com.sylenix.quest.event.hooks.RecipeCompletedHooks;
import com.sylenix.research.MachineResearchGate;
import com.sylenix.research.trigger.ResearchTriggerDispatcher;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.CanningLineMenu;
import com.sylenix.tier.t2_steam.recipe.CanningRecipe;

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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * BE for the Canning Line. Simple 4-slot recipe-driven cook
 * (food + sugar + canBlank → output) with research-gated recipe matching.
 *
 * <p>While idle, each tick scans {@link CanningRecipe#all()}; the first
 * matching recipe with research satisfied and room in the output slot
 * starts the run. No active work without a matched + research-unlocked recipe.</p>
 *
 * <p>On completion, research, recipe-completed and preserved-goods hooks fire.</p>
 */
public class CanningLineBlockEntity extends ChalkableBlockEntity implements MenuProvider, Container {

    /**
     * Fixed slot layout shared with CanningLineMenu: three inputs (0–2) feed matches() and
     * consume(), and slot 3 only receives crafted output.
     */
    public static final int SLOT_FOOD      = 0;
    public static final int SLOT_SUGAR     = 1;
    public static final int SLOT_CAN       = 2;
    public static final int SLOT_OUTPUT    = 3;
    public static final int SLOT_COUNT     = 4;

    /** ContainerData indices: progress, total, research-blocked. */
    public static final int IDX_PROGRESS       = 0;
    /**
     * These indices must match what the menu reads from dataAccess; CONTAINER_DATA_SIZE is the
     * count reported by getCount().
     */
    public static final int IDX_PROGRESS_TOTAL = 1;
    public static final int IDX_NEEDS_RESEARCH = 2;
    public static final int CONTAINER_DATA_SIZE = 3;

    /**
     * Slots never hold null; emptied slots are reset to ItemStack.EMPTY.
     */
    private final NonNullList<ItemStack> slots = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);

    /**
     * progressTicks counts up from 0 to progressTotal; both stay 0 while no run is active.
     */
    private int progressTicks = 0;
    private int progressTotal = 0;
    /** Last-known research-block flag — written by serverTick, surfaces to client. */
    private boolean researchBlocked = false;
    /**
     * Non-null only while a run is in progress; cleared by resetProgress().
     */
    @Nullable private Identifier activeRecipeId = null;
    /**
     * Output captured at run start and used at completion, instead of reading the recipe's output
     * again.
     */
    private ItemStack pendingOutput = ItemStack.EMPTY;

    public CanningLineBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.CANNING_LINE_BE.get(), pos, state);
    }

    /**
     * Static ticker entry; all work is server-side, so clients only see state through sync packets
     * and ContainerData.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, CanningLineBlockEntity be) {
        if (level.isClientSide()) return;
        be.serverTick();
    }

    private void serverTick() {
        // Needs a ServerLevel both for the research check and for the hook calls.
        if (!(level instanceof ServerLevel sl)) return;

        if (activeRecipeId != null) {
            CanningRecipe r = CanningRecipe.all().get(activeRecipeId);
            // Cancels the run if the recipe no longer exists, the inputs stopped matching, or
            // research no longer allows it; progress is lost.
            if (r == null || !matches(r)
                    || !MachineResearchGate.satisfied(activeRecipeId, sl, worldPosition)) {
                resetProgress();
                return;
            }
            // With no room for output, progress is held at the total so the run finishes on the
            // first tick that room appears. For example, with total 100 it waits at 100, then the
            // next tick makes it 101 and completes.
            if (!canMergeOutput(pendingOutput)) {
                progressTicks = progressTotal;
                return;
            }
            // With total 200, the start tick leaves progress at 0, so completion happens on the
            // 200th tick after it.
            progressTicks++;
            if (progressTicks >= progressTotal) {
                completeRecipe(sl, r);
            }
            setChanged();
            return;
        }

        // Records whether any recipe with matching inputs was rejected only for research, so the
        // menu can show why nothing runs.
        boolean blocked = false;
        // The first recipe that passes all three checks, in CanningRecipe.all() iteration order,
        // starts the run.
        for (Map.Entry<Identifier, CanningRecipe> entry
                : CanningRecipe.all().entrySet()) {
            CanningRecipe r = entry.getValue();
            if (!matches(r)) continue;
            if (!MachineResearchGate.satisfied(entry.getKey(), sl, worldPosition)) {
                blocked = true;
                continue;
            }
            // A full output slot skips this recipe without marking it research-blocked.
            if (!canMergeOutput(r.output())) continue;
            activeRecipeId = entry.getKey();
            progressTicks = 0;
            progressTotal = r.processTimeTicks();
            // Copied so that growing the output slot later cannot change the recipe's own stack.
            pendingOutput = r.output().copy();
            setResearchBlocked(false);
            setChanged();
            syncToClient();
            return;
        }
        // Reached only when nothing started; the flag is true if at least one matching recipe was
        // held back by research.
        setResearchBlocked(blocked);
    }

    /**
     * Syncs only when the value changes, so idle ticks do not send a packet every tick.
     */
    private void setResearchBlocked(boolean b) {
        if (researchBlocked != b) {
            researchBlocked = b;
            setChanged();
            syncToClient();
        }
    }

    private boolean matches(CanningRecipe r) {
        return r.food().test(slots.get(SLOT_FOOD))
                && r.sugar().test(slots.get(SLOT_SUGAR))
                && r.canBlank().test(slots.get(SLOT_CAN));
    }

    /**
     * An empty output slot takes anything. Otherwise the item and components must match and the
     * sum must fit, e.g. 60 + 8 > 64 refuses.
     */
    private boolean canMergeOutput(ItemStack outStack) {
        ItemStack out = slots.get(SLOT_OUTPUT);
        if (out.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(out, outStack)) return false;
        return out.getCount() + outStack.getCount() <= out.getMaxStackSize();
    }

    /**
     * Inputs are consumed by each ingredient's count, and the output goes into the slot as a fresh
     * copy or grows the existing stack.
     */
    private void completeRecipe(ServerLevel sl, CanningRecipe r) {
        consume(SLOT_FOOD,  r.food().count());
        consume(SLOT_SUGAR, r.sugar().count());
        consume(SLOT_CAN,   r.canBlank().count());

        ItemStack out = slots.get(SLOT_OUTPUT);
        if (out.isEmpty()) {
            slots.set(SLOT_OUTPUT, pendingOutput.copy());
        } else {
            out.grow(pendingOutput.getCount());
        }

        // Id and count are read before resetProgress(), which nulls the id and empties
        // pendingOutput.
        Identifier finishedId = activeRecipeId;
        int producedCount = pendingOutput.getCount();
        resetProgress();
        if (finishedId != null) {
            ResearchTriggerDispatcher.INSTANCE.fireRecipeCompleted(
                    sl, worldPosition, "canning_recipe", finishedId);
            RecipeCompletedHooks.fire(sl, worldPosition, "canning_recipe", finishedId);
            PreservedGoodsHooks.fire(sl, worldPosition, producedCount);
        }
        syncToClient();
    }

    /**
     * A stack shrunk to zero is replaced by the shared EMPTY constant.
     */
    private void consume(int slot, int count) {
        ItemStack s = slots.get(slot);
        s.shrink(count);
        if (s.isEmpty()) slots.set(slot, ItemStack.EMPTY);
    }

    /**
     * Marks the block dirty only when there was a run to clear, so repeated calls on an idle
     * machine do nothing.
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

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && !level.isClientSide()) {
            for (int i = 0; i < slots.size(); i++) {
                ItemStack s = slots.get(i);
                if (!s.isEmpty()) {
                    Block.popResource(level, pos, s.copy());
                }
                slots.set(i, ItemStack.EMPTY);
            }
            resetProgress();
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Missing keys read back as EMPTY or 0, which matches saveAdditional skipping empty and
        // zero values.
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots.set(i, in.read("slot_" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        progressTicks = in.getIntOr("progress", 0);
        progressTotal = in.getIntOr("progress_total", 0);
        // An absent key leaves activeRecipeId as it already was.
        in.read("active_recipe", Identifier.CODEC).ifPresent(id -> activeRecipeId = id);
        pendingOutput = in.read("pending_output", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Slots are stored under slot_0 to slot_3, and only when non-empty.
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack s = slots.get(i);
            if (!s.isEmpty()) out.store("slot_" + i, ItemStack.CODEC, s);
        }
        if (progressTicks != 0) out.putInt("progress", progressTicks);
        if (progressTotal != 0) out.putInt("progress_total", progressTotal);
        if (activeRecipeId != null) out.store("active_recipe", Identifier.CODEC, activeRecipeId);
        if (!pendingOutput.isEmpty()) out.store("pending_output", ItemStack.CODEC, pendingOutput);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The update packet carries getUpdateTag(), so clients receive the slots and run state
        // whenever syncToClient() is called.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    // ---------------------- Container ----------------------

    @Override public int getContainerSize() { return SLOT_COUNT; }
    @Override public boolean isEmpty() {
        for (ItemStack s : slots) if (!s.isEmpty()) return false;
        return true;
    }
    @Override public ItemStack getItem(int slot) {
        // Out-of-range indices return EMPTY instead of throwing.
        return slot < 0 || slot >= slots.size() ? ItemStack.EMPTY : slots.get(slot);
    }
    @Override public ItemStack removeItem(int slot, int count) {
        // Marks the block dirty only when something was actually removed.
        ItemStack r = ContainerHelper.removeItem(slots, slot, count);
        if (!r.isEmpty()) setChanged();
        return r;
    }
    /**
     * Takes the whole stack without calling setChanged().
     */
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(slots, slot); }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= slots.size()) return;
        slots.set(slot, stack);
        // The stored stack is the same instance, so clamping it to the container's max size also
        // clamps the stored slot.
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }
    @Override public boolean stillValid(Player player) {
        // Valid only while this instance is still at its position and the player is within 8
        // blocks (64 = 8²) of the block's centre.
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) < 64.0;
    }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only the output slot refuses insertion; input slots accept any item, and matches()
        // filters later.
        return slot != SLOT_OUTPUT;
    }
    /**
     * Empties every slot without calling setChanged().
     */
    @Override public void clearContent() { for (int i = 0; i < slots.size(); i++) slots.set(i, ItemStack.EMPTY); }

    // ---------------------- Menu ----------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.sylenix.canning_line");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu gets this block entity as its container plus dataAccess for the progress bar
        // and research flag.
        return new CanningLineMenu(containerId, playerInv, this, dataAccess);
    }

    /**
     * Reads and writes the live fields, so the menu always sees current values; unknown indices
     * read 0 and ignore writes.
     */
    public final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int i) {
            return switch (i) {
                case IDX_PROGRESS       -> progressTicks;
                case IDX_PROGRESS_TOTAL -> progressTotal;
                case IDX_NEEDS_RESEARCH -> researchBlocked ? 1 : 0;
                default -> 0;
            };
        }
        @Override public void set(int i, int v) {
            switch (i) {
                case IDX_PROGRESS       -> progressTicks = v;
                case IDX_PROGRESS_TOTAL -> progressTotal = v;
                case IDX_NEEDS_RESEARCH -> researchBlocked = v != 0;
                default -> {}
            }
        }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };
}
