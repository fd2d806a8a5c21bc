// Stand-in for the host's net.minecraft.world.entity.player.Inventory, written from this project's calls.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A player's inventory: 36 main slots (0-8 hotbar), then feet, legs, chest, head (36-39) and the
 * off hand (40). The selected hotbar slot is the main hand.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;
    private static final EquipmentSlot[] EXTRA = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> extra = NonNullList.withSize(EXTRA.length, ItemStack.EMPTY);
    private int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (isHotbarSlot(slot)) {
            this.selected = slot;
        }
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public ItemStack setSelectedItem(ItemStack stack) {
        return items.set(selected, stack);
    }

    /** Equipment slots held by the inventory (armour and off hand), or null. */
    static int extraIndex(EquipmentSlot slot) {
        for (int i = 0; i < EXTRA.length; i++) {
            if (EXTRA[i] == slot) {
                return i;
            }
        }
        return -1;
    }

    ItemStack getEquipment(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            return getSelectedItem();
        }
        int i = extraIndex(slot);
        return i < 0 ? ItemStack.EMPTY : extra.get(i);
    }

    void setEquipment(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            setSelectedItem(stack);
            return;
        }
        int i = extraIndex(slot);
        if (i >= 0) {
            extra.set(i, stack);
        }
    }

    // ---- Container ----

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + EXTRA.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            return items.get(slot);
        }
        int i = slot - INVENTORY_SIZE;
        return i >= 0 && i < extra.size() ? extra.get(i) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else {
            int i = slot - INVENTORY_SIZE;
            if (i >= 0 && i < extra.size()) {
                extra.set(i, stack);
            }
        }
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(amount);
        setChanged();
        return taken;
    }

    public void removeItem(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i) == stack) {
                setItem(i, ItemStack.EMPTY);
                return;
            }
        }
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, ItemStack.EMPTY);
        } else if (slot - INVENTORY_SIZE >= 0 && slot - INVENTORY_SIZE < extra.size()) {
            extra.set(slot - INVENTORY_SIZE, ItemStack.EMPTY);
        }
        return stack;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : items) {
            if (!s.isEmpty()) {
                return false;
            }
        }
        for (ItemStack s : extra) {
            if (!s.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        items.clear();
        extra.clear();
        setChanged();
    }

    // ---- adding and finding ----

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelectedItem(), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(extra.get(4), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack here, ItemStack stack) {
        return !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.isStackable()
                && here.getCount() < getMaxStackSize(here);
    }

    /**
     * Adds the stack to matching stacks, then to free slots. The given stack shrinks by what was
     * taken; true if all of it went in.
     */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (slot == -1) {
            while (!stack.isEmpty()) {
                int target = stack.isStackable() ? getSlotWithRemainingSpace(stack) : -1;
                if (target == -1) {
                    target = getFreeSlot();
                }
                if (target == -1) {
                    break;
                }
                ItemStack here = getItem(target);
                if (here.isEmpty()) {
                    setItem(target, stack.split(getMaxStackSize(stack)));
                } else {
                    int move = Math.min(stack.getCount(), getMaxStackSize(here) - here.getCount());
                    if (move <= 0) {
                        break;
                    }
                    here.grow(move);
                    stack.shrink(move);
                    setChanged();
                }
            }
            return stack.isEmpty();
        }
        ItemStack here = getItem(slot);
        if (here.isEmpty()) {
            setItem(slot, stack.copyAndClear());
            return true;
        }
        return false;
    }

    /** Adds what fits and drops the rest at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        placeItemBackInInventory(stack, true);
    }

    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        if (stack.isEmpty()) {
            return;
        }
        add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack here = getItem(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(TagKey<Item> tag) {
        return contains(s -> s.is(tag));
    }

    public boolean contains(Predicate<ItemStack> predicate) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (predicate.test(getItem(i))) {
                return true;
            }
        }
        return false;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                return i;
            }
        }
        return -1;
    }

    // ---- saving ----

    public void save(ValueOutput out) {
        net.minecraft.world.ContainerHelper.saveAllItems(out, items);
        out.putInt("SelectedItemSlot", selected);
    }

    public void load(ValueInput in) {
        items.clear();
        net.minecraft.world.ContainerHelper.loadAllItems(in, items);
        selected = in.getIntOr("SelectedItemSlot", 0);
    }

    @Override
    public String toString() {
        return "Inventory" + items.stream().filter(s -> !s.isEmpty()).toList();
    }
}
