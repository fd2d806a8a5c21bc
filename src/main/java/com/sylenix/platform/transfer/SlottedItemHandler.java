package com.sylenix.platform.transfer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Minimal {@link ResourceHandler} backed by a slot-indexed list of
 * {@link Slot}s. Each slot reports its own capacity for a given stack and
 * decides which items it accepts through {@link Slot#canAccept}.
 *
 * <p>Slots partition the index space: slots {@code 0..insertSlots-1} are
 * insert-side and {@code insertSlots..insertSlots+extractSlots-1} are
 * extract-side. Routing {@link #insert} to the wrong index range or
 * {@link #extract} to the wrong range is rejected.
 *
 * <p>Changes made through this handler are recorded in a per-slot snapshot
 * journal, so they are rolled back when the enclosing transaction aborts.
 */
public final class SlottedItemHandler implements ResourceHandler<ItemResource> {

    /** Pluggable slot backing. The caller retains ownership of the underlying {@link ItemStack}. */
    public interface Slot {
        ItemStack stack();
        int capacity(ItemStack stack);
        boolean canAccept(ItemStack candidate);
        void set(ItemStack newStack);
    }

    /**
     * Per-slot snapshot journal used by the Transaction SPI's rollback path.
     * createSnapshot copies the stack, revertToSnapshot restores it, and
     * onRootCommit fires the caller's onChange hook.
     */
    private final class SlotJournal extends SnapshotJournal<ItemStack> {
        /**
         * This is the handler's slot index, not a position in either slot list. slotAt maps it to
         * a slot.
         */
        private final int index;
        SlotJournal(int index) { this.index = index; }

        /**
         * The stack is copied so that later in-place changes to the slot cannot alter the
         * snapshot.
         */
        @Override protected ItemStack createSnapshot() {
            Slot s = slotAt(index);
            return s == null ? ItemStack.EMPTY : s.stack().copy();
        }

        @Override protected void revertToSnapshot(ItemStack snapshot) {
            Slot s = slotAt(index);
            if (s != null) s.set(snapshot);
        }

        @Override protected void onRootCommit(ItemStack originalState) {
            onChange.run();
        }
    }

    private final List<Slot> insertSlots;
    private final List<Slot> extractSlots;
    private final Runnable onChange;
    /** Per-slot journals. One journal per slot regardless of direction; `slotAt(i)` routes. */
    private final List<SlotJournal> journals;

    private SlottedItemHandler(List<Slot> insertSlots, List<Slot> extractSlots, Runnable onChange) {
        // The copies fix the slot layout: later changes to the caller's lists do not change
        // size(). List.copyOf also rejects null slots.
        this.insertSlots = List.copyOf(insertSlots);
        this.extractSlots = List.copyOf(extractSlots);
        this.onChange = Objects.requireNonNull(onChange, "onChange");
        int total = this.insertSlots.size() + this.extractSlots.size();
        this.journals = new ArrayList<>(total);
        for (int i = 0; i < total; i++) {
            this.journals.add(new SlotJournal(i));
        }
    }

    public static SlottedItemHandler of(List<Slot> insertSlots, List<Slot> extractSlots, Runnable onChange) {
        return new SlottedItemHandler(insertSlots, extractSlots, onChange);
    }

    /**
     * Example with 2 insert and 3 extract slots: indices 0-1 are insert-side and 2-4 extract-side.
     * Index 3 maps to extract slot 1, and index 5 returns null.
     */
    private Slot slotAt(int index) {
        if (index < 0) return null;
        if (index < insertSlots.size()) return insertSlots.get(index);
        int extractIdx = index - insertSlots.size();
        if (extractIdx < extractSlots.size()) return extractSlots.get(extractIdx);
        return null;
    }

    private boolean isInsertIndex(int index) {
        return index >= 0 && index < insertSlots.size();
    }

    private boolean isExtractIndex(int index) {
        return index >= insertSlots.size() && index < size();
    }

    @Override
    public int size() {
        return insertSlots.size() + extractSlots.size();
    }

    @Override
    public ItemResource getResource(int slot) {
        Slot s = slotAt(slot);
        if (s == null) return ItemResource.EMPTY;
        ItemStack stack = s.stack();
        return stack.isEmpty() ? ItemResource.EMPTY : ItemResource.of(stack);
    }

    @Override
    public long getAmountAsLong(int slot) {
        Slot s = slotAt(slot);
        return s == null ? 0L : s.stack().getCount();
    }

    @Override
    public long getCapacityAsLong(int slot, ItemResource resource) {
        Slot s = slotAt(slot);
        if (s == null) return 0L;
        // With an empty resource, the slot's current stack is used as the probe, so the capacity
        // reflects what the slot already holds.
        ItemStack probe = resource.isEmpty() ? s.stack() : resource.toStack(1);
        return s.capacity(probe);
    }

    @Override
    public boolean isValid(int slot, ItemResource resource) {
        if (!isInsertIndex(slot)) return false;
        if (resource.isEmpty()) return false;
        // Only insert slots can report valid. A one-item stack probes the slot's filter.
        return insertSlots.get(slot).canAccept(resource.toStack(1));
    }

    @Override
    public int insert(int slot, ItemResource resource, int amount, TransactionContext ctx) {
        if (!isInsertIndex(slot) || resource.isEmpty() || amount <= 0) return 0;
        Slot s = insertSlots.get(slot);
        ItemStack candidate = resource.toStack(1);
        if (!s.canAccept(candidate)) return 0;

        ItemStack current = s.stack();
        // Capacity is asked for each candidate, so it can differ by item. Zero means the slot
        // takes none of that item.
        int capacity = s.capacity(candidate);
        if (capacity <= 0) return 0;
        int currentCount = current.getCount();
        // A slot holding a different item or different components refuses. Only an equal resource
        // stacks onto it.
        if (!current.isEmpty() && !ItemResource.of(current).equals(resource)) return 0;

        // Example: capacity 64, holding 40, asked for 30. Free space is 24, so 24 are inserted and
        // the slot ends at 64.
        int free = capacity - currentCount;
        if (free <= 0) return 0;
        int inserted = Math.min(free, amount);
        if (inserted <= 0) return 0;

        // The snapshot must be taken before set so that an aborted transaction restores the
        // earlier stack.
        journals.get(slot).updateSnapshots(ctx);
        // The stored stack is rebuilt from the resource rather than grown in place.
        s.set(resource.toStack(currentCount + inserted));
        return inserted;
    }

    @Override
    public int extract(int slot, ItemResource resource, int amount, TransactionContext ctx) {
        if (!isExtractIndex(slot) || resource.isEmpty() || amount <= 0) return 0;
        Slot s = slotAt(slot);
        if (s == null) return 0;

        ItemStack current = s.stack();
        if (current.isEmpty() || !ItemResource.of(current).equals(resource)) return 0;

        int extracted = Math.min(current.getCount(), amount);
        if (extracted <= 0) return 0;

        journals.get(slot).updateSnapshots(ctx);
        int remaining = current.getCount() - extracted;
        // Taking the last item stores EMPTY. Otherwise a copy of the current stack keeps its
        // components with the smaller count.
        s.set(remaining <= 0 ? ItemStack.EMPTY : current.copyWithCount(remaining));
        return extracted;
    }
}
