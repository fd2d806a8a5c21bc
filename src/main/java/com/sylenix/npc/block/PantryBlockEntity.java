/*
 * A 27-slot food store that takes only items tagged sylenix:worker_food, reached through the
 * container for menus, a per-slot handler for automated insertion, and the one-item consumeOneFood
 * and tryInsert calls. Every path writes into the same SimpleContainer, and changes mark the block
 * entity dirty so the contents persist under per-slot keys. While loaded on a server its position
 * is listed in PantryRegistry, and its items spill out when the block is removed.
 */
package com.sylenix.npc.block;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.menu.PantryMenu;
import com.sylenix.platform.transfer.SlottedItemHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A pantry: a 27-slot inventory restricted to worker-food items via the
 * {@link #WORKER_FOOD} tag. Registers its position in {@link PantryRegistry} while loaded.
 */
public class PantryBlockEntity extends BlockEntity implements MenuProvider {
    /** Item tag every pantry slot enforces. */
    public static final TagKey<Item> WORKER_FOOD = TagKey.create(
            Registries.ITEM, Identifier.fromNamespaceAndPath("sylenix", "worker_food"));

    public static final int SLOTS = 27;
    private static final String NBT_INVENTORY = "Inventory";

    /**
     * Menu slots consult canPlaceItem, so empty or untagged stacks are refused; the setChanged
     * override forwards container edits to the block entity so the chunk gets saved.
     */
    private final SimpleContainer inventory = new SimpleContainer(SLOTS) {
        @Override public boolean canPlaceItem(int slot, ItemStack stack) {
            return !stack.isEmpty() && stack.is(WORKER_FOOD);
        }
        @Override public void setChanged() {
            super.setChanged();
            PantryBlockEntity.this.setChanged();
        }
    };

    private final SlottedItemHandler insertHandler;

    public PantryBlockEntity(BlockPos pos, BlockState state) {
        super(NpcFacade.PANTRY_BE.get(), pos, state);
        // The insert handler is tag-gated like the container itself.
        List<SlottedItemHandler.Slot> slots = new ArrayList<>(SLOTS);
        for (int i = 0; i < SLOTS; i++) {
            final int idx = i;
            // Each handler slot is a view onto the container slot with the same index, not a
            // separate store, so handler and menu see the same stacks.
            slots.add(new SlottedItemHandler.Slot() {
                @Override public ItemStack stack() { return inventory.getItem(idx); }
                @Override public int capacity(ItemStack proposed) { return 64; }
                @Override public boolean canAccept(ItemStack proposed) {
                    return !proposed.isEmpty() && proposed.is(WORKER_FOOD);
                }
                @Override public void set(ItemStack stack) { inventory.setItem(idx, stack); }
            });
        }
        this.insertHandler = SlottedItemHandler.of(slots, List.of(), this::onInventoryChanged);
    }

    public SimpleContainer inventory() { return inventory; }
    public SlottedItemHandler itemHandler() { return insertHandler; }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Contents become item entities only on the server, before removal proceeds; the client
        // side spawns nothing.
        if (level != null && !level.isClientSide()) Containers.dropContents(level, pos, inventory);
        super.preRemoveSideEffects(pos, state);
    }

    private void onInventoryChanged() {
        setChanged();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            // Registration is keyed by dimension and position and happens only on a server level,
            // so lookups never see client-side copies.
            com.sylenix.npc.block.PantryRegistry.add(sl.dimension(), worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        if (level instanceof ServerLevel sl) {
            // Unregistering before super.setRemoved keeps the registry from pointing at a pantry
            // that was unloaded or broken.
            com.sylenix.npc.block.PantryRegistry.remove(sl.dimension(), worldPosition);
        }
        super.setRemoved();
    }

    /**
     * Takes one item from the first non-empty slot. Returns the consumed item (with count 1)
     * or {@link ItemStack#EMPTY} if no food is available.
     */
    public ItemStack consumeOneFood() {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (!s.isEmpty()) {
                // The copy taken before shrinking is what the caller gets; shrink(1) then removes
                // one from the stored stack itself.
                ItemStack one = s.copy();
                one.setCount(1);
                s.shrink(1);
                if (s.isEmpty()) inventory.setItem(i, ItemStack.EMPTY);
                // Marks the block entity dirty directly, since the in-place shrink does not go
                // through the container.
                setChanged();
                return one;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Inserts one item into the pantry. Returns true if the item was placed.
     */
    public boolean tryInsert(ItemStack one) {
        // Only one item is stored however many 'one' holds, and 'one' is not modified; the caller
        // removes the item from its own stack.
        if (one.isEmpty() || !one.is(PantryBlockEntity.WORKER_FOOD)) return false;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            // First pass tops up a matching stack that has room, so food already in slot 5 gains
            // one there before an empty slot 0 is used.
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, one)
                    && s.getCount() < s.getMaxStackSize()) {
                s.grow(1);
                setChanged();
                return true;
            }
        }
        // Second pass puts a single-item copy in the first empty slot; false means every slot is
        // full or holds another item.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).isEmpty()) {
                ItemStack copy = one.copy();
                copy.setCount(1);
                inventory.setItem(i, copy);
                setChanged();
                return true;
            }
        }
        return false;
    }

    /** Returns the fill state: 0 = empty, 2 = every slot holds a full stack, 1 otherwise. */
    public int fillLevel() {
        // Counts full stacks and returns 1 at the first partial one: a full slot 0 and 3 items in
        // slot 1 give 1 at slot 1 without looking further.
        int filled = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (!s.isEmpty() && s.getCount() >= s.getMaxStackSize()) filled++;
            else if (!s.isEmpty()) return 1;
        }
        if (filled == 0) return 0;
        if (filled >= SLOTS) return 2;
        return 1;
    }

    // ---------- MenuProvider ----------

    @Override
    public Component getDisplayName() {
        return Component.translatable("sylenix.menu.pantry.title");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
        return new PantryMenu(id, inv, this);
    }

    // ---------- persistence ----------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Each non-empty slot is stored under its own key, Slot0 to Slot26; empty slots write
        // nothing.
        for (int i = 0; i < SLOTS; i++) {
            ItemStack s = inventory.getItem(i);
            if (!s.isEmpty()) {
                output.store("Slot" + i, ItemStack.CODEC, s);
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (int i = 0; i < SLOTS; i++) {
            // Every slot is overwritten and a missing key becomes EMPTY, so loading clears slots
            // absent from the saved data.
            inventory.setItem(i, input.read("Slot" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
