/*
 * Connects a player to a crucible block entity through four machine slots plus the player's 27
 * main-inventory and 9 hotbar slots, and mirrors the machine's readings to the client through
 * ContainerData. On the server the block entity itself is the container. On the client a
 * SimpleContainer and a SimpleContainerData of matching sizes are filled by menu syncing. Every
 * machine slot's mayPlace defers to the container's canPlaceItem. quickMoveStack routes
 * shift-clicks by the fixed slot order the private constructor builds, and stillValid keeps the
 * menu open only while a crucible stands within 8 blocks.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.CrucibleBlockEntity;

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
 * 4-slot menu for {@link CrucibleBlockEntity}:
 * <pre>
 *   [0] input A  [1] input B  [2] input C  →  [3] alloy (take-only)
 *   player inventory + hotbar
 * </pre>
 * ContainerData (6): 0 progressTicks, 1 progressTotal, 2 temperatureK, 3 suRequired,
 * 4 diagnostic ({@link CrucibleBlockEntity#DIAG_NEEDS_RESEARCH}), 5 wear.
 */
public class CrucibleMenu extends AbstractContainerMenu {

    /**
     * Pixel origin of the 3×9 main grid. With 18-pixel steps its rows sit at y 127, 145 and 163,
     * so the last row ends at 181 and leaves a 4-pixel gap above the hotbar at 185.
     */
    private static final int INV_X = 49, INV_Y = 127;
    private static final int HOTBAR_Y = 185;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;
    /**
     * Holds the block entity on the server and the SimpleContainer on the client; quickMoveStack
     * asks it whether a stack may enter input A.
     */
    private final Container container;

    /** Server-side constructor. */
    public CrucibleMenu(int containerId, Inventory playerInv, CrucibleBlockEntity be, ContainerData data) {
        // The block entity is passed as the Container, so the slots edit the machine's own
        // inventory and its canPlaceItem rule decides placement.
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public CrucibleMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Slot and data counts must match the server side; the position comes from the opening
        // buffer.
        this(containerId, playerInv,
                new SimpleContainer(CrucibleBlockEntity.SLOT_COUNT) {
                    @Override
                    public boolean canPlaceItem(int index, ItemStack stack) {
                        // The client copy takes any stack in indices 0 to SLOT_INPUT_C and none in
                        // the output; it checks no item type.
                        return index >= 0 && index <= CrucibleBlockEntity.SLOT_INPUT_C;
                    }
                },
                new SimpleContainerData(CrucibleBlockEntity.DATA_COUNT),
                buf.readBlockPos());
    }

    /**
     * The order of the addSlot calls below fixes the menu indices that quickMoveStack's ranges
     * assume, so adding or reordering slots needs matching range changes there.
     */
    private CrucibleMenu(int containerId, Inventory playerInv, Container container,
            ContainerData data, BlockPos pos) {
        super(Tier2Steam.CRUCIBLE_MENU.get(), containerId);
        this.blockPos = pos;
        this.container = container;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // Menu indices: machine 0–3, main inventory 4–30, hotbar 31–39.
        checkContainerSize(container, CrucibleBlockEntity.SLOT_COUNT);

        // Slot 0: input A
        this.addSlot(new Slot(container, CrucibleBlockEntity.SLOT_INPUT_A, 32, 34) {
            // Delegating means each side follows the rule of whichever container backs it.
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(CrucibleBlockEntity.SLOT_INPUT_A, stack);
            }
        });
        // Slot 1: input B
        this.addSlot(new Slot(container, CrucibleBlockEntity.SLOT_INPUT_B, 50, 34) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(CrucibleBlockEntity.SLOT_INPUT_B, stack);
            }
        });
        // Slot 2: input C
        this.addSlot(new Slot(container, CrucibleBlockEntity.SLOT_INPUT_C, 68, 34) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(CrucibleBlockEntity.SLOT_INPUT_C, stack);
            }
        });
        // Slot 3: output (take-only)
        this.addSlot(new Slot(container, CrucibleBlockEntity.SLOT_OUTPUT, 116, 34) {
            // Rejects every placement, so the alloy slot is only ever emptied; shift-clicks into
            // the machine never reach it, because their range stops before SLOT_OUTPUT.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });

        // Inventory indices 9–35 form the main grid; for example, row 1, column 2 is inventory
        // slot 20, drawn at x 85, y 145.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
        // Inventory indices 0–8 are the hotbar, added after the main grid so they follow it in
        // menu order.
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        // Registers the values for change-based syncing; on the client the getters read zero until
        // the first update arrives.
        this.addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }

    /**
     * The fixed indices 0–3 must follow the block entity's data order, because the client has no
     * other source for these numbers.
     */
    public int progressTicks()     { return data.get(0); }
    public int progressTotal()     { return data.get(1); }
    public int temperatureK()      { return data.get(2); }
    public int suRequired()        { return data.get(3); }
    /**
     * Only the DIAG_NEEDS_RESEARCH code reads true; any other diagnostic value gives false.
     */
    public boolean needsResearch() { return data.get(4) == CrucibleBlockEntity.DIAG_NEEDS_RESEARCH; }
    public int wear()              { return data.get(CrucibleBlockEntity.IDX_WEAR); }
    /** Wear maximum. */
    public int wearMax()           { return 512; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // index is a menu index. getItem returns the live stack, which moveItemStackTo shrinks in
        // place, so original keeps the starting count for the comparisons below.
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // With four machine slots these give half-open ranges: player 4–30 ends at 31 and hotbar
        // 31–39 ends at 40.
        final int beEnd       = CrucibleBlockEntity.SLOT_COUNT;
        final int playerStart = beEnd;
        final int playerEnd   = beEnd + 9 * 3;
        final int hotbarEnd   = beEnd + 9 * 4;

        if (index < beEnd) {
            // Machine slot → player inventory, hotbar end first.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            // Reports the moved amount to the slot by comparing the shrunk stack with original.
            slot.onQuickCraft(stack, original);
        } else if (container.canPlaceItem(CrucibleBlockEntity.SLOT_INPUT_A, stack)) {
            // Player slot → the three inputs; a stack joins a matching one first.
            if (!this.moveItemStackTo(stack, 0, CrucibleBlockEntity.SLOT_OUTPUT, false)) return ItemStack.EMPTY;
        } else if (index < playerEnd) {
            // Main inventory ↔ hotbar
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            // A stack that input A accepts never reaches this branch or the one above, even when
            // no input has room; in that case it stays where it is.
            if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) return ItemStack.EMPTY;
        }

        // Clears the slot once the whole stack moved; otherwise it marks the partial change so it
        // syncs.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning EMPTY when nothing moved ends the repeated shift-click on this slot.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        // Runs only when at least one item moved.
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The block entity is looked up again on each call, so a broken or replaced crucible ends
        // the menu.
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof CrucibleBlockEntity)) return false;
            // Within 8 blocks of the block centre, since 8² = 64.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
