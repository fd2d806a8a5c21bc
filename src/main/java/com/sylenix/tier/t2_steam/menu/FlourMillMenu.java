/*
 * Connects a player to a flour mill block entity: one grain input, one take-only flour output,
 * then the player's main inventory and hotbar. The mill's progress, speed, research, bogging and
 * wear values sync to the client through ContainerData. The server hands in the block entity as
 * the container. The client builds a SimpleContainer whose rule also asks MillingRecipe for a
 * match, so both sides can refuse non-millable items. Shift-clicks rely on the slot order built in
 * the private constructor, and the menu closes when the mill is gone or the player is 8 or more
 * blocks from it.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.FlourMillBlockEntity;
import com.sylenix.tier.t1_mechanical.recipe.MillingRecipe;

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
 * 2-slot menu for {@link FlourMillBlockEntity}:
 * <pre>
 *   [0] grain  →  [1] flour (take-only)
 *   player inventory + hotbar
 * </pre>
 * ContainerData (7): 0 progressTicks, 1 progressTotal, 2 rpm, 3 researchBlocked (0/1),
 * 4 ratedRpm, 5 bogging (0/1), 6 wear.
 */
public class FlourMillMenu extends AbstractContainerMenu {

    /**
     * Rows at y 107, 125 and 143 end at 161, leaving 4 pixels above the hotbar at 165.
     */
    private static final int INV_X = 43, INV_Y = 107;
    private static final int HOTBAR_Y = 165;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;
    /**
     * Holds the block entity or the client copy; quickMoveStack uses it to test whether a player
     * stack can be milled.
     */
    private final Container container;

    /** Server-side constructor. */
    public FlourMillMenu(int containerId, Inventory playerInv, FlourMillBlockEntity be, ContainerData data) {
        // The block entity serves as the Container, so the slots touch the mill's real inventory.
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public FlourMillMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Slot and data counts must match the server side; the position comes from the opening
        // buffer.
        this(containerId, playerInv,
                new SimpleContainer(FlourMillBlockEntity.SLOT_COUNT) {
                    @Override
                    public boolean canPlaceItem(int index, ItemStack stack) {
                        // Accepts only a stack in the grain index that MillingRecipe.findMatch
                        // returns a recipe for; a null result means no recipe takes it.
                        return index == FlourMillBlockEntity.SLOT_INPUT && MillingRecipe.findMatch(stack) != null;
                    }
                },
                new SimpleContainerData(FlourMillBlockEntity.CONTAINER_DATA_SIZE),
                buf.readBlockPos());
    }

    /**
     * The slot order below sets the menu indices that quickMoveStack's ranges assume.
     */
    private FlourMillMenu(int containerId, Inventory playerInv, Container container,
            ContainerData data, BlockPos pos) {
        super(Tier2Steam.FLOUR_MILL_MENU.get(), containerId);
        this.blockPos = pos;
        this.container = container;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // Menu indices: machine 0–1, main inventory 2–28, hotbar 29–37.
        checkContainerSize(container, FlourMillBlockEntity.SLOT_COUNT);

        // Slot 0: grain
        this.addSlot(new Slot(container, FlourMillBlockEntity.SLOT_INPUT, 24, 34) {
            // Defers to the container, so on the client the milling-recipe check also gates hand
            // placement.
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(FlourMillBlockEntity.SLOT_INPUT, stack);
            }
        });
        // Slot 1: output (take-only)
        this.addSlot(new Slot(container, FlourMillBlockEntity.SLOT_OUTPUT, 80, 34) {
            // Rejects all placement, so flour only leaves this slot.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });

        // Inventory index 9 + row × 9 + col; for example, row 0, column 8 is inventory slot 17 at
        // x 187, y 107.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        // Registers the mill's values so the getters below track the server.
        this.addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }

    public int progressTicks()       { return data.get(FlourMillBlockEntity.IDX_PROGRESS); }
    public int progressTotal()       { return data.get(FlourMillBlockEntity.IDX_PROGRESS_TOTAL); }
    public int rpm()                 { return data.get(FlourMillBlockEntity.IDX_RPM); }
    /**
     * Any nonzero value counts as blocked, as with bogging.
     */
    public boolean researchBlocked() { return data.get(FlourMillBlockEntity.IDX_RESEARCH_BLOCKED) != 0; }
    public int ratedRpm()            { return data.get(FlourMillBlockEntity.IDX_RATED_RPM); }
    public boolean bogging()         { return data.get(FlourMillBlockEntity.IDX_BOGGING) != 0; }
    /**
     * The raw synced value; wearMax below is a fixed 512, so a wear of 128 is a quarter of it.
     */
    public int wear()                { return data.get(FlourMillBlockEntity.IDX_WEAR); }
    /** Wear maximum. */
    public int wearMax()             { return 512; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // index is a menu slot index.
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // With two machine slots: player slots 2–28 end at 29, hotbar slots 29–37 end at 38.
        final int beEnd       = FlourMillBlockEntity.SLOT_COUNT;
        final int playerStart = beEnd;
        final int playerEnd   = beEnd + 9 * 3;
        final int hotbarEnd   = beEnd + 9 * 4;

        // Grain and flour both go back to the player, filling from the last hotbar slot first.
        if (index < beEnd) {
            // Machine slot → player inventory, hotbar end first.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            // Lets the slot see how many items left it.
            slot.onQuickCraft(stack, original);
        } else if (container.canPlaceItem(FlourMillBlockEntity.SLOT_INPUT, stack)) {
            // Player slot → grain input (only stacks with a milling recipe).
            if (!this.moveItemStackTo(stack, FlourMillBlockEntity.SLOT_INPUT, FlourMillBlockEntity.SLOT_INPUT + 1, false)) return ItemStack.EMPTY;
        } else if (index < playerEnd) {
            // Main inventory ↔ hotbar
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            // Hotbar → main inventory; reached only when the stack has no milling recipe.
            if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) return ItemStack.EMPTY;
        }

        // moveItemStackTo shrank the stack in place, so a used-up stack is replaced with EMPTY.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning EMPTY when nothing moved ends the repeated shift-click on this slot.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        // Reached only after at least one item moved.
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The mill is looked up again each call, so breaking it or walking 8 or more blocks away
        // ends the menu.
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof FlourMillBlockEntity)) return false;
            // Within 8 blocks of the block centre, since 8² = 64.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
