package com.sylenix.notepad.locate;

import com.sylenix.notepad.SylenixNotepad;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu backing the Locate ghost-slot workflow.
 */
public class LocateMenu extends AbstractContainerMenu {

    /** ContainerData slot index for the currently-selected radius. */
    public static final int IDX_RADIUS = 0;

    /** Number of ContainerData slots synced to the client. */
    public static final int CONTAINER_DATA_SIZE = 1;

    /** Button IDs; each selects the matching entry of RADIUS_VALUES. */
    public static final int BUTTON_SET_RADIUS_8 = 0;
    public static final int BUTTON_SET_RADIUS_16 = 1;
    public static final int BUTTON_SET_RADIUS_32 = 2;
    public static final int BUTTON_SET_RADIUS_64 = 3;
    public static final int BUTTON_SET_RADIUS_128 = 4;

    /** The selectable radius values, indexed by button ID. */
    private static final int[] RADIUS_VALUES = new int[]{8, 16, 32, 64, 128};

    /**
     * Slot positions in screen pixels; slots sit 18 pixels apart in both directions.
     */
    private static final int GHOST_X = 84;
    private static final int GHOST_Y = 24;
    private static final int INV_X = 8;
    private static final int INV_Y = 124;
    private static final int HOTBAR_Y = 182;

    /**
     * Holds the single ghost item, separate from the player inventory.
     */
    private final SimpleContainer ghostContainer = new SimpleContainer(1);
    private final ContainerData data;

    /** Uses a fresh ContainerData; the radius then defaults to 32. */
    public LocateMenu(int containerId, Inventory playerInv) {
        this(containerId, playerInv, new SimpleContainerData(CONTAINER_DATA_SIZE));
    }

    /** Network constructor; the buffer is not read. */
    public LocateMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv, new SimpleContainerData(CONTAINER_DATA_SIZE));
    }

    /** Full constructor. */
    public LocateMenu(int containerId, Inventory playerInv, ContainerData data) {
        super(SylenixNotepad.LOCATE_MENU.get(), containerId);
        this.data = data;
        // Default the radius to 32 when unset.
        if (data.get(IDX_RADIUS) == 0) data.set(IDX_RADIUS, 32);

        // Slot 0 is the ghost slot, 1 to 27 the main inventory (player indices 9 to 35), 28 to 36
        // the hotbar (indices 0 to 8); quickMoveStack relies on index 0.
        addSlot(new GhostItemSlot(ghostContainer, 0, GHOST_X, GHOST_Y));

        // Player inventory grid (3 rows of 9).
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory starts at player index 9 because 0 to 8 are the hotbar; its
                // bottom row sits at y 160, above the hotbar at 182.
                addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        // Hotbar.
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
        }

        // Syncs the radius to the client, so the client's fresh ContainerData ends up holding the
        // server's value.
        addDataSlots(data);
    }

    /** The ghost-slot stack. */
    public ItemStack getTarget() {
        return ghostContainer.getItem(0);
    }

    /** Currently-selected radius (read live from ContainerData). */
    public int radius() {
        return data.get(IDX_RADIUS);
    }

    /** Click a radius button: set the radius value. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button ids outside RADIUS_VALUES are refused and leave the radius as it was.
        if (id < 0 || id >= RADIUS_VALUES.length) return false;
        data.set(IDX_RADIUS, RADIUS_VALUES[id]);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        if (index == 0) {
            // Shift-click on the ghost slot: clear the ghost.
            slot.set(ItemStack.EMPTY);
            return ItemStack.EMPTY;
        }
        // Shift-click from player inv into ghost: copy just one of the stack.
        ItemStack copy = stack.copyWithCount(1);
        // The source stack is left untouched; the ghost only records which item to look for.
        // Returning EMPTY reports that nothing moved, so the shift-click is not repeated.
        slots.get(0).set(copy);
        return ItemStack.EMPTY;
    }

    /** Closing the menu (Cancel, Esc) stops the player's scan, so no more progress arrives. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        if (player instanceof ServerPlayer sp) LocateScanner.cancel(sp);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
