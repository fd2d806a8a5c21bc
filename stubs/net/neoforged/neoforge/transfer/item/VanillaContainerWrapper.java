// Stand-in for NeoForge's VanillaContainerWrapper, written from this project's calls.
package net.neoforged.neoforge.transfer.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * A ResourceHandler over a vanilla Container: one index per slot. Changes are journaled per slot
 * (rolled back on abort) and the container is marked changed when the root transaction commits.
 */
public final class VanillaContainerWrapper implements ResourceHandler<ItemResource> {
    private final Container container;
    private final List<SlotJournal> journals = new ArrayList<>();

    private VanillaContainerWrapper(Container container) {
        this.container = container;
    }

    public static ResourceHandler<ItemResource> of(Container container) {
        return new VanillaContainerWrapper(container);
    }

    public Container getContainer() {
        return container;
    }

    private SlotJournal journal(int index) {
        while (journals.size() <= index) {
            journals.add(new SlotJournal(journals.size()));
        }
        return journals.get(index);
    }

    private final class SlotJournal extends SnapshotJournal<ItemStack> {
        private final int slot;

        SlotJournal(int slot) {
            this.slot = slot;
        }

        @Override
        protected ItemStack createSnapshot() {
            return container.getItem(slot).copy();
        }

        @Override
        protected void revertToSnapshot(ItemStack snapshot) {
            container.setItem(slot, snapshot);
        }

        @Override
        protected void onRootCommit(ItemStack originalState) {
            container.setChanged();
        }
    }

    @Override
    public int size() {
        return container.getContainerSize();
    }

    @Override
    public ItemResource getResource(int index) {
        return index < 0 || index >= size() ? ItemResource.EMPTY : ItemResource.of(container.getItem(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return index < 0 || index >= size() ? 0 : container.getItem(index).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        int limit = container.getMaxStackSize();
        return resource == null || resource.isEmpty() ? limit : Math.min(limit, resource.getMaxStackSize());
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return index >= 0 && index < size() && resource != null && !resource.isEmpty()
                && container.canPlaceItem(index, resource.toStack());
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (amount <= 0 || !isValid(index, resource)) {
            return 0;
        }
        ItemStack current = container.getItem(index);
        if (!current.isEmpty() && !resource.matches(current)) {
            return 0;
        }
        int limit = (int) getCapacityAsLong(index, resource);
        int inserted = Math.min(amount, limit - current.getCount());
        if (inserted <= 0) {
            return 0;
        }
        journal(index).updateSnapshots(transaction);
        container.setItem(index, resource.toStack(current.getCount() + inserted));
        return inserted;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (amount <= 0 || index < 0 || index >= size() || resource == null || resource.isEmpty()) {
            return 0;
        }
        ItemStack current = container.getItem(index);
        if (current.isEmpty() || !resource.matches(current)) {
            return 0;
        }
        int extracted = Math.min(amount, current.getCount());
        journal(index).updateSnapshots(transaction);
        int left = current.getCount() - extracted;
        container.setItem(index, left <= 0 ? ItemStack.EMPTY : current.copyWithCount(left));
        return extracted;
    }
}
