/*
 * Exposes a fixed list of caller-owned fluid tanks as a transactional ResourceHandler, with
 * insert-only tanks at the low slot indices and extract-only tanks after them. Every public method
 * resolves a slot through tankAt, and insert and extract first check that the slot lies in their
 * own range. Before changing a tank, insert and extract enlist that slot's TankJournal in the
 * transaction, which snapshots the stack so an abort can write it back. When the outermost
 * transaction commits, the journal runs the caller's onChange hook.
 */
package com.sylenix.platform.transfer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Minimal {@link ResourceHandler} that backs each slot with a single-tank fluid
 * amount. The backing storage is pluggable through {@link Tank}.
 *
 * <p>Slots partition the index space: slots {@code 0..insertTanks-1} are
 * insert-side, and {@code insertTanks..insertTanks+extractTanks-1} are extract-
 * side. Routing {@link #insert} to the wrong index range or {@link #extract}
 * to the wrong range is rejected.
 *
 * <p>Changes made through this handler are recorded in a per-slot snapshot
 * journal, so they are rolled back when the enclosing transaction aborts.
 */
public final class SlottedFluidHandler implements ResourceHandler<FluidResource> {

    /** Pluggable backing tank. The caller retains ownership of the actual {@link FluidStack}. */
    public interface Tank {
        /**
         * May return the tank's live stack, since the journal copies it before saving a snapshot.
         */
        FluidStack stack();
        int capacity();
        /**
         * Insert and isValid pass a one-unit stack of the candidate fluid, so this judges the
         * fluid and not the amount.
         */
        boolean canAccept(FluidStack candidate);
        /**
         * Called both for normal changes and for rollback, so it must take back any stack the tank
         * earlier held, including FluidStack.EMPTY.
         */
        void set(FluidStack newStack);
    }

    /** Per-slot snapshot journal used by the Transaction SPI's rollback path. */
    private final class TankJournal extends SnapshotJournal<FluidStack> {
        /**
         * Global slot index in the same numbering as size() and tankAt, not an index into either
         * list.
         */
        private final int index;
        TankJournal(int index) { this.index = index; }

        /**
         * Copies the stack so that later set calls on the tank cannot change the saved state.
         */
        @Override protected FluidStack createSnapshot() {
            Tank t = tankAt(index);
            return t == null ? FluidStack.EMPTY : t.stack().copy();
        }

        @Override protected void revertToSnapshot(FluidStack snapshot) {
            Tank t = tankAt(index);
            if (t != null) t.set(snapshot);
        }

        /**
         * Runs once for each journal that recorded a change when the outermost transaction
         * commits, so a commit touching two slots calls onChange twice.
         */
        @Override protected void onRootCommit(FluidStack originalState) {
            onChange.run();
        }
    }

    private final List<Tank> insertTanks;
    private final List<Tank> extractTanks;
    private final Runnable onChange;
    /** Per-slot journals. One journal per slot regardless of direction; `tankAt(i)` routes. */
    private final List<TankJournal> journals;

    private SlottedFluidHandler(List<Tank> insertTanks, List<Tank> extractTanks, Runnable onChange) {
        // List.copyOf fixes the slot layout at construction: later changes to the caller's lists
        // do not alter size() or the journals built below.
        this.insertTanks = List.copyOf(insertTanks);
        this.extractTanks = List.copyOf(extractTanks);
        this.onChange = Objects.requireNonNull(onChange, "onChange");
        int total = this.insertTanks.size() + this.extractTanks.size();
        this.journals = new ArrayList<>(total);
        // One journal per global slot, so journals.get(slot) lines up with tankAt(slot).
        for (int i = 0; i < total; i++) {
            this.journals.add(new TankJournal(i));
        }
    }

    public static SlottedFluidHandler of(List<Tank> insertTanks, List<Tank> extractTanks, Runnable onChange) {
        return new SlottedFluidHandler(insertTanks, extractTanks, onChange);
    }

    /**
     * Example: with 2 insert tanks and 1 extract tank, index 1 gives insertTanks[1], index 2 gives
     * extractTanks[0], and index 3 or any negative index gives null.
     */
    private Tank tankAt(int index) {
        if (index < 0) return null;
        if (index < insertTanks.size()) return insertTanks.get(index);
        int extractIdx = index - insertTanks.size();
        if (extractIdx < extractTanks.size()) return extractTanks.get(extractIdx);
        return null;
    }

    private boolean isInsertIndex(int index) {
        return index >= 0 && index < insertTanks.size();
    }

    private boolean isExtractIndex(int index) {
        // With 2 insert tanks and 1 extract tank, only index 2 passes.
        return index >= insertTanks.size() && index < size();
    }

    @Override
    public int size() {
        return insertTanks.size() + extractTanks.size();
    }

    @Override
    public FluidResource getResource(int slot) {
        Tank t = tankAt(slot);
        if (t == null) return FluidResource.EMPTY;
        var stack = t.stack();
        // An empty stack maps to FluidResource.EMPTY rather than to a resource built from it.
        return stack.isEmpty() ? FluidResource.EMPTY : FluidResource.of(stack);
    }

    @Override
    public long getAmountAsLong(int slot) {
        Tank t = tankAt(slot);
        return t == null ? 0L : t.stack().getAmount();
    }

    @Override
    public long getCapacityAsLong(int slot, FluidResource resource) {
        Tank t = tankAt(slot);
        // The resource argument is not consulted; each tank reports one capacity for every fluid.
        return t == null ? 0L : t.capacity();
    }

    @Override
    public boolean isValid(int slot, FluidResource resource) {
        // Extract-side slots always report invalid, matching insert's refusal of them.
        if (!isInsertIndex(slot) || resource.isEmpty()) return false;
        return insertTanks.get(slot).canAccept(resource.toStack(1));
    }

    @Override
    public int insert(int slot, FluidResource resource, int amount, TransactionContext ctx) {
        if (!isInsertIndex(slot) || resource.isEmpty() || amount <= 0) return 0;
        Tank t = insertTanks.get(slot);
        FluidStack candidate = resource.toStack(1);
        if (!t.canAccept(candidate)) return 0;

        FluidStack current = t.stack();
        int capacity = t.capacity();
        int currentAmount = current.getAmount();
        // A tank already holding a different fluid takes nothing; an empty tank takes any fluid
        // that canAccept allowed.
        if (!current.isEmpty() && !FluidResource.of(current).equals(resource)) return 0;

        // Example: capacity 1000 holding 800 and amount 500 gives free 200, so 200 is inserted and
        // the tank is set to 1000.
        int free = capacity - currentAmount;
        if (free <= 0) return 0;
        int inserted = Math.min(free, amount);
        if (inserted <= 0) return 0;

        // The snapshot has to be taken before set, so that an aborted transaction restores the
        // stack as it was before the insert.
        journals.get(slot).updateSnapshots(ctx);
        // The new stack is built from the resource, which equals the stored fluid whenever the
        // tank was not empty.
        t.set(resource.toStack(currentAmount + inserted));
        return inserted;
    }

    @Override
    public int extract(int slot, FluidResource resource, int amount, TransactionContext ctx) {
        if (!isExtractIndex(slot) || resource.isEmpty() || amount <= 0) return 0;
        Tank t = tankAt(slot);
        if (t == null) return 0;

        FluidStack current = t.stack();
        // The requested resource must match the stored fluid exactly; an empty tank yields 0.
        if (current.isEmpty() || !FluidResource.of(current).equals(resource)) return 0;

        // Example: 300 stored and amount 500 gives extracted 300 and remaining 0, so the tank is
        // set to FluidStack.EMPTY rather than to a zero-amount copy.
        int extracted = Math.min(current.getAmount(), amount);
        if (extracted <= 0) return 0;

        // Snapshot before the change, for the same rollback reason as in insert.
        journals.get(slot).updateSnapshots(ctx);
        int remaining = current.getAmount() - extracted;
        t.set(remaining <= 0 ? FluidStack.EMPTY : current.copyWithAmount(remaining));
        return extracted;
    }
}
