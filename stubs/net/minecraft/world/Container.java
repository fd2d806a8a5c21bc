// Stand-in for the host's net.minecraft.world.Container, written from this project's calls.
package net.minecraft.world;


import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A fixed row of item slots. Every method has a plain default so partial implementations work. */
public interface Container extends Iterable<ItemStack> {
    int DEFAULT_DISTANCE_BUFFER = 4;

    /**
     * Every member here has a plain default (size 0, empty stacks, no-op writes), whereas
     * Minecraft's Container leaves getContainerSize, getItem, setItem, removeItem and similar
     * methods abstract for each implementer to supply.
     */
    default int getContainerSize() {
        return 0;
    }

    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    default ItemStack getItem(int slot) {
        return ItemStack.EMPTY;
    }

    default ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(amount);
        setChanged();
        return taken;
    }

    default ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * An implementer that keeps this no-op default makes removeItemNoUpdate and clearContent
     * change nothing, which Minecraft avoids by making setItem abstract.
     */
    default void setItem(int slot, ItemStack stack) {
    }

    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    default void setChanged() {
    }

    default boolean stillValid(Player player) {
        return true;
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) {
            setItem(i, ItemStack.EMPTY);
        }
    }

    default int countItem(Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.getItem() == item) {
                count += stack.getCount();
            }
        }
        return count;
    }

    @Override
    default java.util.Iterator<ItemStack> iterator() {
        java.util.List<ItemStack> list = new java.util.ArrayList<>();
        for (int i = 0; i < getContainerSize(); i++) {
            list.add(getItem(i));
        }
        return list.iterator();
    }

    static boolean stillValidBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be, Player player) {
        return stillValidBlockEntity(be, player, DEFAULT_DISTANCE_BUFFER);
    }

    static boolean stillValidBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be, Player player, float distance) {
        net.minecraft.world.level.Level level = be.getLevel();
        net.minecraft.core.BlockPos pos = be.getBlockPos();
        if (level == null || level.getBlockEntity(pos) != be) {
            return false;
        }
        return player.canInteractWithBlock(pos, distance);
    }
}
