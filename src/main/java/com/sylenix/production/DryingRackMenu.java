/*
 * Builds the drying rack's screen menu through one private constructor shared by two public ones.
 * The server side passes the rack block entity as the container plus a read-only view of its
 * progress, while the client side builds an empty container and data array of the same sizes and
 * reads the rack position from the buffer. The shared constructor lays out the two rack slots,
 * then the player's grid and hotbar, and registers the data so progress values sync to the client.
 * quickMoveStack handles shift-clicks between the rack and the player.
 */
package com.sylenix.production;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * 2-slot menu for {@link DryingRackBlockEntity}:
 * <pre>
 *   [0] input (dryable only, up to 8)  →  [1] output (take-only)
 *   player inventory + hotbar
 * </pre>
 * ContainerData: {@link DryingRackBlockEntity#DATA_PROGRESS} progress ticks,
 * {@link DryingRackBlockEntity#DATA_PROGRESS_TOTAL} cycle length.
 */
public class DryingRackMenu extends AbstractContainerMenu {

    /**
     * Screen pixel offsets of each slot's top-left corner; inventory slots below are spaced 18
     * pixels apart.
     */
    private static final int INPUT_X = 44, INPUT_Y = 34;
    private static final int OUTPUT_X = 152, OUTPUT_Y = 34;
    private static final int INV_X = 25, INV_Y = 127;
    private static final int HOTBAR_Y = 185;

    private final Container container;
    private final ContainerData data;

    /** Server-side constructor. */
    public DryingRackMenu(int containerId, Inventory playerInv, DryingRackBlockEntity be) {
        this(containerId, playerInv, be, new ContainerData() {
            @Override
            public int get(int index) {
                // Any index other than DATA_PROGRESS, such as DATA_PROGRESS_TOTAL, returns the
                // cycle length.
                return index == DryingRackBlockEntity.DATA_PROGRESS ? be.progress() : be.progressTotal();
            }

            @Override
            public void set(int index, int value) {
                // Read-only view of the block entity.
            }

            @Override
            public int getCount() {
                return DryingRackBlockEntity.DATA_COUNT;
            }
        }, be.getBlockPos());
    }

    /** Client-side constructor; the buffer carries the rack's position. */
    public DryingRackMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // These client copies start empty; the synced slots and data slots fill them once the
        // server sends contents.
        this(containerId, playerInv, new SimpleContainer(DryingRackBlockEntity.SLOT_COUNT),
                new SimpleContainerData(DryingRackBlockEntity.DATA_COUNT), buf.readBlockPos());
    }

    private DryingRackMenu(int containerId, Inventory playerInv, Container container,
                           ContainerData data, BlockPos pos) {
        super(SylenixProduction.DRYING_RACK_MENU.get(), containerId);
        this.container = container;
        this.data = data;
        // Throws if the container has fewer than SLOT_COUNT slots, which keeps the rack slot
        // indices below in range.
        checkContainerSize(container, DryingRackBlockEntity.SLOT_COUNT);

        // Slot 0: input. The block entity trims anything over 8, so the slot never takes more.
        this.addSlot(new Slot(container, DryingRackBlockEntity.INPUT_SLOT, INPUT_X, INPUT_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(DryingRackBlockEntity.INPUT_SLOT, stack);
            }

            @Override public int getMaxStackSize() {
                return DryingRackBlockEntity.INPUT_MAX_STACK;
            }
        });
        // Slot 1: output (take-only)
        this.addSlot(new Slot(container, DryingRackBlockEntity.OUTPUT_SLOT, OUTPUT_X, OUTPUT_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 form the main grid; e.g. row 1, column 2 is
                // index 20, drawn at x 61, y 145.
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0 to 8 sit on their own row at HOTBAR_Y.
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
        }

        // Registers the data as tracked slots, so the server's progress values reach the client
        // copy that progress() and progressTotal() read.
        this.addDataSlots(data);
    }

    public int progress() { return data.get(DryingRackBlockEntity.DATA_PROGRESS); }
    public int progressTotal() { return data.get(DryingRackBlockEntity.DATA_PROGRESS_TOTAL); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Menu indices: 0–1 rack, 2–28 main inventory, 29–37 hotbar.
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        final int rackEnd = DryingRackBlockEntity.SLOT_COUNT;
        // Rack slots come first, then 36 player slots; with two rack slots the player range runs
        // from 2 up to 38 exclusive.
        final int playerEnd = rackEnd + 9 * 4;

        // The reverse flag below fills the player range from its end, so the hotbar is tried
        // before the main grid.
        if (index < rackEnd) {
            // Rack → player inventory
            if (!this.moveItemStackTo(stack, rackEnd, playerEnd, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else if (container.canPlaceItem(DryingRackBlockEntity.INPUT_SLOT, stack)) {
            // Player → input, when dryable
            if (!this.moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else {
            // Items the input refuses stay where they are; nothing is shuffled between player
            // slots.
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();

        // Returning EMPTY when nothing moved ends the shift-click, e.g. when the input already
        // holds its cap; otherwise the pre-move copy is returned.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // On the client the container is a SimpleContainer, so this check rests on its own
        // stillValid.
        return container.stillValid(player);
    }
}
