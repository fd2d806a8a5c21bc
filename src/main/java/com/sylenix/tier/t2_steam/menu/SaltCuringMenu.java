/*
 * Backs the salt curing screen with a three-slot machine grid above the player's inventory. On the
 * server, the block entity itself is the Container and its live ContainerData supplies the values.
 * On the client, a local container and data of the same sizes are built, and the block position is
 * read from the opening buffer. Both paths end in the private constructor, which adds slots in a
 * fixed order and registers the data slots so the screen's getters see synced values.
 * quickMoveStack routes shift-clicks by menu index, and stillValid rechecks the block entity and
 * the player's distance through the stored level access.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.SaltCuringBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * 3-slot menu for {@link SaltCuringBlockEntity}:
 * <pre>
 *   [0] meat  [1] salt  →  [2] cured meat (take-only)
 *   player inventory + hotbar
 * </pre>
 * ContainerData (4): 0 progressTicks, 1 progressTotal, 2 stage (0..2), 3 needsResearch (0/1).
 */
public class SaltCuringMenu extends AbstractContainerMenu {

    /**
     * Player slots sit on an 18-pixel pitch; the hotbar is 58 pixels below the first inventory
     * row, which is three 18-pixel rows plus a 4-pixel gap.
     */
    private static final int INV_X = 8, INV_Y = 84;
    private static final int HOTBAR_Y = 142;

    /**
     * Binds the menu to the player's level and the block position; stillValid looks up the block
     * entity through it.
     */
    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    /**
     * On the server these are the block entity's own values; on the client it is a
     * SimpleContainerData that the synced data slots overwrite.
     */
    private final ContainerData data;
    /**
     * Kept so quickMoveStack can apply the same placement rule that the meat slot uses.
     */
    private final Container container;

    /** Server-side constructor. */
    public SaltCuringMenu(int containerId, Inventory playerInv, SaltCuringBlockEntity be, ContainerData data) {
        // The block entity is passed as the Container, so slot reads and writes go straight to its
        // inventory.
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public SaltCuringMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Slot and data counts must match the server side; the position comes from the opening
        // buffer.
        this(containerId, playerInv,
                new SimpleContainer(SaltCuringBlockEntity.SLOT_COUNT) {
                    // The client copy refuses only the output index and accepts any item
                    // elsewhere.
                    @Override
                    public boolean canPlaceItem(int index, ItemStack stack) {
                        return index != SaltCuringBlockEntity.SLOT_OUTPUT;
                    }
                },
                new SimpleContainerData(SaltCuringBlockEntity.CONTAINER_DATA_SIZE),
                buf.readBlockPos());
    }

    private SaltCuringMenu(int containerId, Inventory playerInv, Container container,
            ContainerData data, BlockPos pos) {
        super(Tier2Steam.SALT_CURING_MENU.get(), containerId);
        this.blockPos = pos;
        this.container = container;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // Menu indices: machine 0–2, main inventory 3–29, hotbar 30–38.
        checkContainerSize(container, SaltCuringBlockEntity.SLOT_COUNT);

        // Slot 0: meat
        this.addSlot(new Slot(container, SaltCuringBlockEntity.SLOT_MEAT, 29, 34) {
            // The rule comes from the container: the block entity's own check on the server, the
            // override above on the client.
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(SaltCuringBlockEntity.SLOT_MEAT, stack);
            }
        });
        // Slot 1: salt
        this.addSlot(new Slot(container, SaltCuringBlockEntity.SLOT_SALT, 55, 34) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(SaltCuringBlockEntity.SLOT_SALT, stack);
            }
        });
        // Slot 2: output (take-only)
        this.addSlot(new Slot(container, SaltCuringBlockEntity.SLOT_OUTPUT, 133, 34) {
            // Nothing can be put into the output, whether by hand or by shift-click.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });

        // Player inventory indices 9–35 become menu slots right after the machine slots, then
        // hotbar indices 0–8; quickMoveStack depends on this order.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        // Each index is sent to the client's SimpleContainerData, so both sides need
        // CONTAINER_DATA_SIZE entries in the same order.
        this.addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }

    public int progressTicks()     { return data.get(SaltCuringBlockEntity.IDX_PROGRESS); }
    public int progressTotal()     { return data.get(SaltCuringBlockEntity.IDX_PROGRESS_TOTAL); }
    public int stage()             { return data.get(SaltCuringBlockEntity.IDX_STAGE); }
    /**
     * Any nonzero value counts as true.
     */
    public boolean needsResearch() { return data.get(SaltCuringBlockEntity.IDX_NEEDS_RESEARCH) != 0; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The index follows the order in which the constructor added the slots.
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // moveItemStackTo shrinks the slot's own stack in place, so this copy keeps the count from
        // before the move.
        ItemStack original = stack.copy();
        // With three machine slots: beEnd and playerStart are 3, playerEnd is 30 and hotbarEnd is
        // 39, matching the layout noted in the constructor.
        final int beEnd       = SaltCuringBlockEntity.SLOT_COUNT;
        final int playerStart = beEnd;
        final int playerEnd   = beEnd + 9 * 3;
        final int hotbarEnd   = beEnd + 9 * 4;

        // A machine slot empties into the player inventory. Otherwise, a stack the meat slot
        // accepts goes into menu slots 0 up to SLOT_OUTPUT, a range that leaves the output out.
        // Any other stack moves between the main inventory and the hotbar.
        if (index < beEnd) {
            // Machine slot → player inventory, hotbar end first.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            // Passes the counts from before and after the move, so the slot learns how many items
            // left it.
            slot.onQuickCraft(stack, original);
        } else if (container.canPlaceItem(SaltCuringBlockEntity.SLOT_MEAT, stack)) {
            // Player slot → meat / salt; a stack joins a matching one first.
            if (!this.moveItemStackTo(stack, 0, SaltCuringBlockEntity.SLOT_OUTPUT, false)) return ItemStack.EMPTY;
        } else if (index < playerEnd) {
            // Main inventory ↔ hotbar
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) return ItemStack.EMPTY;
        }

        // An emptied slot is reset to EMPTY; a partial move only marks the container changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning EMPTY when nothing moved ends the repeated shift-click on this slot.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        // Runs the slot's take hook with the stack that remains, then returns the pre-move copy.
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Returns false when the block at the position no longer holds a salt curing block entity,
        // or when the player is 8 or more blocks from its centre.
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof SaltCuringBlockEntity)) return false;
            // Within 8 blocks of the block centre, since 8² = 64.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
