// Stand-in for the host's net.minecraft.world.ContainerHelper, written from this project's calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Slot-list helpers: split / take, and saving a slot list under "Items". */
public final class ContainerHelper {
    public static final String TAG_ITEMS = "Items";

    private ContainerHelper() {
    }

    public static ItemStack removeItem(List<ItemStack> stacks, int slot, int amount) {
        return slot >= 0 && slot < stacks.size() && !stacks.get(slot).isEmpty() && amount > 0
                ? stacks.get(slot).split(amount)
                : ItemStack.EMPTY;
    }

    public static ItemStack takeItem(List<ItemStack> stacks, int slot) {
        if (slot < 0 || slot >= stacks.size()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = stacks.get(slot);
        stacks.set(slot, ItemStack.EMPTY);
        return stack;
    }

    public static void saveAllItems(ValueOutput out, List<ItemStack> stacks) {
        saveAllItems(out, stacks, true);
    }

    /** Writes each non-empty stack with its "Slot" index to the "Items" list. */
    public static void saveAllItems(ValueOutput out, List<ItemStack> stacks, boolean saveEmpty) {
        List<ItemStackWithSlot> list = new ArrayList<>();
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            if (!stack.isEmpty()) {
                list.add(new ItemStackWithSlot(i, stack));
            }
        }
        if (!list.isEmpty() || saveEmpty) {
            out.store(TAG_ITEMS, ItemStackWithSlot.CODEC.listOf(), list);
        }
    }

    public static void loadAllItems(ValueInput in, List<ItemStack> stacks) {
        for (ItemStackWithSlot entry : in.read(TAG_ITEMS, ItemStackWithSlot.CODEC.listOf()).orElse(List.of())) {
            if (entry.isValidInContainer(stacks.size())) {
                stacks.set(entry.slot(), entry.stack());
            }
        }
    }
}
