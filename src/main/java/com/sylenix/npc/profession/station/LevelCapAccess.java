/*
 * Reads and moves items in blocks of a server level for the profession stations, behind the
 * CapAccess interface. Each operation first checks for a furnace-type block entity and works on
 * its fixed slots directly. Otherwise it goes through an item resource handler, taken from the
 * block capability or wrapped around a vanilla Container. If neither exists, it returns 0, null or
 * an empty list. Furnace writes call setChanged themselves; handler writes run inside their own
 * root transaction, which is committed before returning.
 */
package com.sylenix.npc.profession.station;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * {@link CapAccess} over the live world. Storage is reached through the NeoForge item capability,
 * falling back to a vanilla {@link Container} block entity. Furnace-like cookers are read by slot:
 * input goes to slot 0, fuel to slot 1, and what can be taken out is the result in slot 2.
 */
public final class LevelCapAccess implements CapAccess {

    /**
     * This is the only state; nothing is cached, so each call sees the blocks as they are at that
     * moment.
     */
    private final ServerLevel level;

    public LevelCapAccess(ServerLevel level) {
        this.level = level;
    }

    // ---------- lookup ----------

    @Nullable
    private AbstractFurnaceBlockEntity furnace(BlockPos pos) {
        // Every method below tries this first, so a furnace is never handled as generic storage
        // through its capability.
        return level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity f ? f : null;
    }

    @Nullable
    private ResourceHandler<ItemResource> handler(BlockPos pos) {
        // The capability is queried with a null context, meaning no particular side.
        ResourceHandler<ItemResource> cap = level.getCapability(Capabilities.Item.BLOCK, pos, null);
        if (cap != null) return cap;
        BlockEntity be = level.getBlockEntity(pos);
        // A block with no capability but a vanilla Container still gets a handler through the
        // wrapper. Anything else gives null, which callers treat as no storage.
        return be instanceof Container c ? VanillaContainerWrapper.of(c) : null;
    }

    // ---------- ItemMover ----------

    @Override
    public int extractableCount(BlockPos pos) {
        AbstractFurnaceBlockEntity f = furnace(pos);
        // For a furnace only the result slot counts, so input and fuel are never reported as
        // extractable.
        if (f != null) return f.getItem(AbstractFurnaceBlockEntity.SLOT_RESULT).getCount();
        ResourceHandler<ItemResource> h = handler(pos);
        if (h == null) return 0;
        int total = 0;
        for (int i = 0; i < h.size(); i++) {
            // Amounts of every kind are summed: 10 cobblestone plus 5 dirt gives 15.
            if (!h.getResource(i).isEmpty()) total += h.getAmountAsInt(i);
        }
        return total;
    }

    @Override
    @Nullable
    public Item peekItem(@Nullable BlockPos pos) {
        // A null position yields null before any world lookup.
        if (pos == null) return null;
        AbstractFurnaceBlockEntity f = furnace(pos);
        if (f != null) {
            ItemStack out = f.getItem(AbstractFurnaceBlockEntity.SLOT_RESULT);
            return out.isEmpty() ? null : out.getItem();
        }
        ResourceHandler<ItemResource> h = handler(pos);
        if (h == null) return null;
        for (int i = 0; i < h.size(); i++) {
            ItemResource r = h.getResource(i);
            // Slot order decides: the item in the first non-empty slot is returned, even when
            // other kinds are stored later.
            if (!r.isEmpty() && h.getAmountAsLong(i) > 0) return r.getItem();
        }
        return null;
    }

    @Override
    public List<Item> extractableItems(BlockPos pos) {
        List<Item> items = new ArrayList<>();
        AbstractFurnaceBlockEntity f = furnace(pos);
        if (f != null) {
            ItemStack out = f.getItem(AbstractFurnaceBlockEntity.SLOT_RESULT);
            if (!out.isEmpty()) items.add(out.getItem());
            return items;
        }
        ResourceHandler<ItemResource> h = handler(pos);
        if (h == null) return items;
        for (int i = 0; i < h.size(); i++) {
            ItemResource r = h.getResource(i);
            // The contains check keeps each item once, in the order its first slot appears.
            if (!r.isEmpty() && h.getAmountAsLong(i) > 0 && !items.contains(r.getItem())) items.add(r.getItem());
        }
        return items;
    }

    @Override
    public int countOf(BlockPos pos, Item item) {
        AbstractFurnaceBlockEntity f = furnace(pos);
        if (f != null) {
            ItemStack out = f.getItem(AbstractFurnaceBlockEntity.SLOT_RESULT);
            return out.is(item) ? out.getCount() : 0;
        }
        ResourceHandler<ItemResource> h = handler(pos);
        if (h == null) return 0;
        int total = 0;
        for (int i = 0; i < h.size(); i++) {
            // Only slots holding this item add their amounts; other kinds are ignored.
            if (h.getResource(i).is(item)) total += h.getAmountAsInt(i);
        }
        return total;
    }

    @Override
    public int extract(BlockPos pos, int amount) {
        // Takes the first stored kind only, so the caller's peeked item is what comes out.
        Item item = peekItem(pos);
        return item == null ? 0 : extract(pos, item, amount);
    }

    @Override
    public int extract(BlockPos pos, Item item, int amount) {
        // Non-positive amounts return 0 before any block is touched.
        if (amount <= 0) return 0;
        AbstractFurnaceBlockEntity f = furnace(pos);
        if (f != null) {
            ItemStack out = f.getItem(AbstractFurnaceBlockEntity.SLOT_RESULT);
            if (!out.is(item)) return 0;
            int taken = Math.min(amount, out.getCount());
            // The result stack is shrunk in place. Once it reaches zero, the slot is reset to
            // ItemStack.EMPTY, and setChanged marks the furnace for saving.
            out.shrink(taken);
            if (out.isEmpty()) f.setItem(AbstractFurnaceBlockEntity.SLOT_RESULT, ItemStack.EMPTY);
            f.setChanged();
            return taken;
        }
        ResourceHandler<ItemResource> h = handler(pos);
        if (h == null) return 0;
        // The extraction only takes effect on commit. If extract throws, the transaction closes
        // uncommitted and is rolled back.
        try (Transaction tx = Transaction.openRoot()) {
            // This extracts up to amount of the item across slots and returns what was actually
            // removed, which may be less.
            int taken = h.extract(ItemResource.of(item), amount, tx);
            tx.commit();
            return taken;
        }
    }

    @Override
    public int insertInput(BlockPos pos, Item item, int amount) {
        if (amount <= 0) return 0;
        AbstractFurnaceBlockEntity f = furnace(pos);
        // Furnace input is placed in the input slot through insertSlot, capped by the room in that
        // slot.
        if (f != null) return insertSlot(f, AbstractFurnaceBlockEntity.SLOT_INPUT, item, amount);
        ResourceHandler<ItemResource> h = handler(pos);
        if (h == null) return 0;
        try (Transaction tx = Transaction.openRoot()) {
            // The accepted count can be below amount when the handler is nearly full.
            int accepted = h.insert(ItemResource.of(item), amount, tx);
            tx.commit();
            return accepted;
        }
    }

    @Override
    public int roomFor(BlockPos pos, Item item) {
        AbstractFurnaceBlockEntity f = furnace(pos);
        if (f != null) return roomInSlot(f, AbstractFurnaceBlockEntity.SLOT_INPUT, item);
        ResourceHandler<ItemResource> h = handler(pos);
        if (h == null) return 0;
        // Measured by a trial insert that is rolled back.
        try (Transaction tx = Transaction.openRoot()) {
            // Half of Integer.MAX_VALUE asks for far more than a container holds, so the accepted
            // amount is the room. For example, an empty 27-slot chest with a 64-stack item reports
            // 1728.
            int room = h.insert(ItemResource.of(item), Integer.MAX_VALUE / 2, tx);
            // Aborting undoes the trial insert, so nothing is actually stored.
            tx.abort();
            return room;
        }
    }

    // ---------- CapAccess ----------

    @Override
    public int insertFuel(BlockPos pos, Item item, int count) {
        AbstractFurnaceBlockEntity f = furnace(pos);
        // Only furnaces have a fuel slot. Non-fuel items and non-positive counts are refused with
        // 0.
        if (f == null || count <= 0 || !isFuel(item)) return 0;
        return insertSlot(f, AbstractFurnaceBlockEntity.SLOT_FUEL, item, count);
    }

    @Override
    public boolean hasFuelSlot(BlockPos pos) {
        return furnace(pos) != null;
    }

    @Override
    public int fuelCount(BlockPos pos) {
        AbstractFurnaceBlockEntity f = furnace(pos);
        return f == null ? 0 : f.getItem(AbstractFurnaceBlockEntity.SLOT_FUEL).getCount();
    }

    @Override
    public boolean isFuel(Item item) {
        // Whether an item is fuel comes from the level's fuel values, checked on a one-item stack.
        return level.fuelValues().isFuel(new ItemStack(item));
    }

    // ---------- furnace slots ----------

    private static int roomInSlot(AbstractFurnaceBlockEntity f, int slot, Item item) {
        // An empty slot takes a full stack of the item, and a different item leaves 0 room.
        // Otherwise room is the smaller stack limit minus the count: 40 coal in a 64 slot leaves
        // 24.
        ItemStack cur = f.getItem(slot);
        int max = new ItemStack(item).getMaxStackSize();
        if (cur.isEmpty()) return max;
        return cur.is(item) ? Math.max(0, Math.min(max, cur.getMaxStackSize()) - cur.getCount()) : 0;
    }

    private static int insertSlot(AbstractFurnaceBlockEntity f, int slot, Item item, int amount) {
        // At most the room is moved, so asking for 100 with 24 free moves 24.
        int move = Math.min(amount, roomInSlot(f, slot, item));
        if (move <= 0) return 0;
        ItemStack cur = f.getItem(slot);
        // An empty slot gets a new stack, while a filled one grows in place; setChanged then
        // records either change.
        if (cur.isEmpty()) f.setItem(slot, new ItemStack(item, move));
        else cur.grow(move);
        f.setChanged();
        return move;
    }
}
