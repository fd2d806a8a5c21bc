package com.sylenix.tier.t2_steam.block;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.IndustrialCrateMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block entity backing {@link IndustrialCrateBlock}. Implements vanilla {@link Container}
 * so hopper adjacency works out-of-the-box, and {@link MenuProvider} to open the crate menu.
 *
 * <p>Inline item filter: the BE stores a parallel 9-slot {@link #filterTemplate()} list
 * of "template" items (one of each type the crate accepts). The filter check is applied
 * at {@link #canPlaceItem} via {@link #canInsertItem}. Filter disabled → accept everything;
 * filter enabled → accept only items matching a template slot.
 *
 * <p>Server-only inventory; block-entity sync via {@link #getUpdatePacket()} pushes the
 * filter contents to clients so the GUI + world render reflect the filter state.
 */
public class IndustrialCrateBlockEntity extends BlockEntity implements Container, MenuProvider {

    /**
     * 54 storage slots, separate from the 9 filter template slots. Both lists are saved under
     * their own key prefixes, "slot_" and "filter_".
     */
    public static final int INVENTORY_SLOTS = 54;
    public static final int FILTER_SLOTS = 9;

    /** ContainerData indices. */
    public static final int IDX_FILTER_ENABLED = 0;
    /**
     * Must match the number of indices dataAccess answers, because the menu syncs exactly this
     * many ints.
     */
    public static final int CONTAINER_DATA_SIZE = 1;

    /** Button id for {@link AbstractContainerMenu#clickMenuButton}: toggle filter. */
    public static final int BUTTON_TOGGLE_FILTER = 0;

    private final NonNullList<ItemStack> contents =
        NonNullList.withSize(INVENTORY_SLOTS, ItemStack.EMPTY);

    /** Parallel template list — single-count copies of filter-accepted types.
     *  Empty slot = "no match for this position", vs filter-active-empty-list which
     *  means "reject everything". The toggle button distinguishes that intent. */
    private final NonNullList<ItemStack> filterTemplate =
        NonNullList.withSize(FILTER_SLOTS, ItemStack.EMPTY);

    /**
     * Saved only when true. A missing key loads as false.
     */
    private boolean filterEnabled = false;

    /** Highest total item count already credited to the storage milestone. Not saved; set on load. */
    private int creditedTotal = 0;

    public IndustrialCrateBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type comes from a registry holder, so this constructor cannot run
        // before registration.
        super(Tier2Steam.INDUSTRIAL_CRATE_BE.get(), pos, state);
    }

    public boolean isFilterEnabled() { return filterEnabled; }

    public void toggleFilter() {
        // Flip, mark dirty so the change is saved, then push a block update so the client GUI and
        // render pick up the new state.
        this.filterEnabled = !this.filterEnabled;
        setChanged();
        syncToClient();
    }

    public NonNullList<ItemStack> filterTemplate() { return filterTemplate; }
    public Container filterContainerView() { return filterContainerView; }

    /** Container view of the filter template — 9 ghost slots the panel renders.
     *  Slots are 1-count each (template); incoming items normalize to copyWithCount(1). */
    private final Container filterContainerView = new Container() {
        @Override public int getContainerSize() { return FILTER_SLOTS; }
        @Override public boolean isEmpty() {
            for (ItemStack s : filterTemplate) if (!s.isEmpty()) return false;
            return true;
        }
        @Override public ItemStack getItem(int slot) { return filterTemplate.get(slot); }
        @Override public ItemStack removeItem(int slot, int count) {
            ItemStack removed = ContainerHelper.removeItem(filterTemplate, slot, count);
            // Only a non-empty removal marks dirty and resyncs. Taking from an already empty
            // template slot changes nothing.
            if (!removed.isEmpty()) { setChanged(); syncToClient(); }
            return removed;
        }
        @Override public ItemStack removeItemNoUpdate(int slot) {
            // As with the main inventory, this path skips setChanged and the client sync.
            return ContainerHelper.takeItem(filterTemplate, slot);
        }
        @Override public void setItem(int slot, ItemStack stack) {
            // Template semantics — slot holds a 1-count sample of the allowed type, not the
            // actual stack. Normalize incoming: copy 1, or clear if new item is empty.
            ItemStack copy = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
            // The stored template is a fresh one-count copy, so later changes to the caller's
            // stack never alter the filter.
            filterTemplate.set(slot, copy);
            setChanged();
            syncToClient();
        }
        @Override public boolean stillValid(net.minecraft.world.entity.player.Player player) {
            return IndustrialCrateBlockEntity.this.stillValid(player);
        }
        // Slot transfer logic reads this cap, so at most one item lands in each template slot.
        // setItem also trims to 1.
        @Override public int getMaxStackSize() { return 1; }
        // Any item may become a template. Acceptance is enforced only by canInsertItem on the main
        // inventory.
        @Override public boolean canPlaceItem(int slot, ItemStack stack) { return true; }
        @Override public void clearContent() { filterTemplate.clear(); }
        @Override public void setChanged() { IndustrialCrateBlockEntity.this.setChanged(); }
    };

    /** Filter-aware acceptance check — used by {@link #canPlaceItem}. */
    public boolean canInsertItem(ItemStack stack) {
        // Empty stacks always pass, whatever the filter state.
        if (stack.isEmpty()) return true;
        if (!filterEnabled) return true;
        // Active filter — accept only if any template slot is non-empty AND matches.
        // Empty template with filter enabled = "no items accepted".
        for (int i = 0; i < FILTER_SLOTS; i++) {
            ItemStack template = filterTemplate.get(i);
            // isSameItem compares item type only, so data components are ignored. A renamed or
            // enchanted template still matches plain copies of that item.
            if (!template.isEmpty() && ItemStack.isSameItem(template, stack)) return true;
        }
        return false;
    }

    /** Set a single filter slot. Slot index 0..8; out-of-range indices are ignored. */
    public void setFilterTemplate(int slot, ItemStack stack) {
        if (slot < 0 || slot >= FILTER_SLOTS) return;
        // Normalize template — slot holds a 1-count sample of allowed type, not the actual stack.
        ItemStack copy = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        this.filterTemplate.set(slot, copy);
        setChanged();
        syncToClient();
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SLOTS;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : contents) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return contents.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack removed = ContainerHelper.removeItem(contents, slot, count);
        if (!removed.isEmpty()) setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(contents, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        contents.set(slot, stack);
        // The clamp runs after storing, so it trims the stored stack itself.
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
        // Storage milestone: credit the nearest player with the rise of the crate total above
        // the highest total already credited.
        int total = 0;
        for (ItemStack s : contents) total += s.getCount();
        int delta = total - creditedTotal;
        // Only rises past that mark are credited, and only on the server, so taking items out and
        // putting them back credits nothing. Types are not distinguished: 32 cobblestone replaced
        // by 40 iron ingots credits at most 8.
        if (delta > 0 && level instanceof net.minecraft.server.level.ServerLevel sLevel) {
            creditedTotal = total;
            com.sylenix.quest.HiddenQuests.fireForNearestPlayer(
                sLevel, worldPosition, 16.0,
                com.sylenix.quest.event.MilestoneId.STORAGE_ITEMS_TOTAL, delta);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Reject once this block entity is gone or replaced at its position.
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        // 64.0 is a squared distance, which means within 8 blocks of the block centre.
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                                     worldPosition.getZ() + 0.5) < 64.0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // The slot index is ignored, so every slot applies the same filter rule. Hoppers and menu
        // slots asking canPlaceItem get the filter check.
        return canInsertItem(stack);
    }

    @Override
    public void clearContent() { contents.clear(); }

    @Override public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drops spawn only on the server. Each slot is emptied after dropping, so nothing in the
        // list is dropped twice.
        if (level != null && !level.isClientSide()) {
            for (int i = 0; i < INVENTORY_SLOTS; i++) {
                ItemStack s = contents.get(i);
                if (!s.isEmpty()) Block.popResource(level, pos, s.copy());
                contents.set(i, ItemStack.EMPTY);
            }
            for (int i = 0; i < FILTER_SLOTS; i++) {
                ItemStack s = filterTemplate.get(i);
                if (!s.isEmpty()) Block.popResource(level, pos, s.copy());
                filterTemplate.set(i, ItemStack.EMPTY);
            }
        }
        // Runs after the lists are emptied.
        super.preRemoveSideEffects(pos, state);
    }

    // ---- Persistence ----

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Every slot is overwritten. A missing key becomes EMPTY, so slots emptied since the last
        // save do not come back.
        for (int i = 0; i < INVENTORY_SLOTS; i++) {
            contents.set(i, in.read("slot_" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        int loadedTotal = 0;
        for (ItemStack s : contents) loadedTotal += s.getCount();
        this.creditedTotal = loadedTotal;
        for (int i = 0; i < FILTER_SLOTS; i++) {
            filterTemplate.set(i, in.read("filter_" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
        this.filterEnabled = in.getBooleanOr("filter_enabled", false);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        for (int i = 0; i < INVENTORY_SLOTS; i++) {
            ItemStack s = contents.get(i);
            // Empty slots are omitted, and the loader turns a missing key into EMPTY.
            if (!s.isEmpty()) out.store("slot_" + i, ItemStack.CODEC, s);
        }
        for (int i = 0; i < FILTER_SLOTS; i++) {
            ItemStack s = filterTemplate.get(i);
            if (!s.isEmpty()) out.store("filter_" + i, ItemStack.CODEC, s);
        }
        if (this.filterEnabled) out.putBoolean("filter_enabled", true);
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // The update tag is the full saved data, so clients receive all 54 slots and the filter
        // flag as well as the templates.
        return saveCustomOnly(registries);
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide()) {
            // The same state is passed twice because only block entity data changed. Flag 2 sends
            // the update to clients without neighbour updates.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    // ---- ContainerData — synced int to the menu (currently just filter-enabled flag) ----

    public final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int idx) {
            // Unknown indices read as 0.
            if (idx == IDX_FILTER_ENABLED) return filterEnabled ? 1 : 0;
            return 0;
        }
        @Override public void set(int idx, int v) {
            // Any nonzero value enables the filter. Unknown indices are ignored.
            if (idx == IDX_FILTER_ENABLED) filterEnabled = (v != 0);
        }
        @Override public int getCount() { return CONTAINER_DATA_SIZE; }
    };

    // ---- MenuProvider ----

    @Override
    public Component getDisplayName() {
        return Component.translatable("sylenix.menu.industrial_crate.title");
    }

    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(
            int containerId, net.minecraft.world.entity.player.Inventory playerInv, Player player) {
        // The menu works directly on this block entity as its container and on dataAccess for the
        // filter flag.
        return new IndustrialCrateMenu(containerId, playerInv, this, dataAccess);
    }
}
