// Stand-in for the host's net.minecraft.world.inventory.AbstractContainerMenu, written from this project's calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * A menu: slots over containers, synced data slots, the carried stack, and real click handling
 * (pick up / place / split, shift-click through quickMoveStack, hotbar swap, throw).
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    private final MenuType<?> menuType;
    public final int containerId;
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ContainerListener> containerListeners = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    // ---- building ----

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    /** Adds the 27 inventory slots and the 9 hotbar slots (58 pixels lower) of a player. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        addInventoryExtendedSlots(inventory, left, top);
        addInventoryHotbarSlots(inventory, left, top + 58);
    }

    protected void addInventoryExtendedSlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, left + col * 18, top + row * 18));
            }
        }
    }

    protected void addInventoryHotbarSlots(Container inventory, int left, int top) {
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, left + col * 18, top));
        }
    }

    protected static void checkContainerSize(Container container, int min) {
        if (container.getContainerSize() < min) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize()
                    + " is smaller than expected " + min);
        }
    }

    // ---- queries ----

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot slot : slots) {
            items.add(slot.getItem());
        }
        return items;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack == null ? ItemStack.EMPTY : stack;
    }

    /**
     * Always true in this stub, so a menu that does not override it never closes because the
     * player walked away or the block is gone. In Minecraft this method is abstract and each menu
     * must define it.
     */
    public boolean stillValid(Player player) {
        return true;
    }

    public static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.canInteractWithBlock(pos, 4.0), true);
    }

    /** Shift-click: the subclass moves the slot's stack elsewhere; the base moves nothing. */
    public ItemStack quickMoveStack(Player player, int index) {
        // Returns empty here, so the QUICK_MOVE loop in doClick stops after one call and a
        // shift-click moves nothing unless a subclass overrides this. In Minecraft this method is
        // abstract.
        return ItemStack.EMPTY;
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    // ---- data ----

    public void setData(int index, int value) {
        dataSlots.get(index).set(value);
    }

    public void setItem(int slotIndex, int stateId, ItemStack stack) {
        getSlot(slotIndex).set(stack);
        this.stateId = stateId;
    }

    // ---- listeners and sync ----

    public void addSlotListener(ContainerListener listener) {
        if (!containerListeners.contains(listener)) {
            containerListeners.add(listener);
            broadcastChanges();
        }
    }

    public void removeSlotListener(ContainerListener listener) {
        containerListeners.remove(listener);
    }

    /** Tells the listeners every slot and data slot that changed since the last call. */
    public void broadcastChanges() {
        // Only the registered listeners are told. This stub has no remote synchronizer, so the
        // carried stack and stateId are never sent anywhere. Minecraft's menu also syncs slots,
        // data slots and the carried stack to the client.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            ItemStack last = lastSlots.get(i);
            if (!ItemStack.matches(last, now)) {
                ItemStack copy = now.copy();
                lastSlots.set(i, copy);
                for (ContainerListener listener : List.copyOf(containerListeners)) {
                    listener.slotChanged(this, i, copy);
                }
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot data = dataSlots.get(i);
            if (data.checkAndClearUpdateFlag()) {
                for (ContainerListener listener : List.copyOf(containerListeners)) {
                    listener.dataChanged(this, i, data.get());
                }
            }
        }
    }

    // ---- clicks ----

    /** A click on a slot (or outside, -999) with a button and a click type. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Delegates directly, so any exception from doClick reaches the caller unchanged.
        // Minecraft wraps this call and rethrows a failure as a crash report naming the slot and
        // click type.
        doClick(slotId, button, clickType, player);
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        // No branch handles ClickType.QUICK_CRAFT, so dragging a stack across slots does nothing
        // in this stub. Minecraft tracks such a drag over several clicks and spreads the carried
        // stack among the slots.
        if (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.isEmpty()) {
                    if (button == 0) {
                        player.drop(carried, true);
                        carried = ItemStack.EMPTY;
                    } else {
                        player.drop(carried.split(1), true);
                    }
                }
                return;
            }
            if (slotId < 0 || slotId >= slots.size()) {
                return;
            }
            Slot slot = slots.get(slotId);
            if (clickType == ClickType.QUICK_MOVE) {
                if (!slot.mayPickup(player)) {
                    return;
                }
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
                return;
            }
            ItemStack inSlot = slot.getItem();
            if (inSlot.isEmpty()) {
                if (!carried.isEmpty()) {
                    int amount = button == 0 ? carried.getCount() : 1;
                    carried = slot.safeInsert(carried, amount);
                }
            } else if (slot.mayPickup(player)) {
                if (carried.isEmpty()) {
                    int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                    slot.tryRemove(amount, Integer.MAX_VALUE, player).ifPresent(taken -> {
                        carried = taken;
                        slot.onTake(player, taken);
                    });
                } else if (slot.mayPlace(carried)) {
                    if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                        int amount = button == 0 ? carried.getCount() : 1;
                        carried = slot.safeInsert(carried, amount);
                    } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                        ItemStack old = inSlot;
                        slot.setByPlayer(carried);
                        carried = old;
                        slot.onTake(player, old);
                    }
                } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player)
                            .ifPresent(taken -> {
                                carried.grow(taken.getCount());
                                slot.onTake(player, taken);
                            });
                }
            }
            slot.setChanged();
        } else if (clickType == ClickType.SWAP && slotId >= 0 && slotId < slots.size()
                && (button >= 0 && button < 9 || button == 40)) {
            Slot slot = slots.get(slotId);
            ItemStack hotbar = inventory.getItem(button);
            ItemStack inSlot = slot.getItem();
            if (hotbar.isEmpty() && inSlot.isEmpty()) {
                return;
            }
            if (hotbar.isEmpty()) {
                if (slot.mayPickup(player)) {
                    inventory.setItem(button, inSlot);
                    slot.setByPlayer(ItemStack.EMPTY);
                    slot.onTake(player, inSlot);
                }
            } else if (inSlot.isEmpty()) {
                if (slot.mayPlace(hotbar)) {
                    int max = slot.getMaxStackSize(hotbar);
                    if (hotbar.getCount() > max) {
                        slot.setByPlayer(hotbar.split(max));
                    } else {
                        inventory.setItem(button, ItemStack.EMPTY);
                        slot.setByPlayer(hotbar);
                    }
                }
            } else if (slot.mayPickup(player) && slot.mayPlace(hotbar)
                    && hotbar.getCount() <= slot.getMaxStackSize(hotbar)) {
                slot.setByPlayer(hotbar);
                inventory.setItem(button, inSlot);
                slot.onTake(player, inSlot);
            }
        } else if (clickType == ClickType.CLONE && player.hasInfiniteMaterials() && carried.isEmpty()
                && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) {
                carried = slot.getItem().copyWithCount(slot.getItem().getMaxStackSize());
            }
        } else if (clickType == ClickType.THROW && carried.isEmpty() && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            int amount = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack taken = slot.safeTake(amount, Integer.MAX_VALUE, player);
            if (!taken.isEmpty()) {
                player.drop(taken, true);
            }
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0 && !carried.isEmpty()) {
            // Makes one pass from the first slot and takes from full stacks as well. Minecraft
            // makes two passes, leaving full stacks for the second, and walks backwards when the
            // button is not 0. It also acts only when the clicked slot is empty or cannot be
            // picked up, which this stub does not check.
            for (Slot slot : slots) {
                if (carried.getCount() >= carried.getMaxStackSize()) {
                    break;
                }
                if (slot.hasItem() && ItemStack.isSameItemSameComponents(slot.getItem(), carried)
                        && slot.mayPickup(player) && canTakeItemForPickAll(carried, slot)) {
                    ItemStack taken = slot.safeTake(slot.getItem().getCount(),
                            carried.getMaxStackSize() - carried.getCount(), player);
                    carried.grow(taken.getCount());
                }
            }
        }
    }

    /** The menu closes: a carried stack goes back to the player (or is dropped). */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (player.isAlive() && !player.isRemoved()) {
                player.getInventory().placeItemBackInInventory(carried);
            } else {
                player.drop(carried, false);
            }
            carried = ItemStack.EMPTY;
        }
    }

    // ---- moving stacks ----

    /**
     * Moves as much of the stack as fits into slots [start, end): first onto matching stacks, then
     * into empty slots; true if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int total = here.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(here);
                    if (total <= max) {
                        stack.setCount(0);
                        here.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (here.getCount() < max) {
                        stack.shrink(max - here.getCount());
                        here.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (here.isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + containerId + ", slots=" + slots.size() + "]";
    }
}
