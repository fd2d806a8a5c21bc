/*
 * Connects a player to a fermenter block entity through a sugar slot and a yeast slot, followed by
 * the player's main inventory and hotbar, and mirrors the fermenter's progress, fluid amounts and
 * status to the client. The server passes the block entity as the container, while the client
 * builds a SimpleContainer and SimpleContainerData of the same sizes for syncing to fill. Both
 * machine slots defer placement to the container's canPlaceItem. quickMoveStack depends on the
 * slot order set in the private constructor, and stillValid requires a fermenter within 8 blocks.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.FermenterBlockEntity;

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
 * 2-slot menu for {@link FermenterBlockEntity}:
 * <pre>
 *   [0] sugar  [1] yeast   (mash leaves as fluid through the back face)
 *   player inventory + hotbar
 * </pre>
 * ContainerData (5): 0 progressTicks, 1 progressTotal, 2 waterMb, 3 mashOutMb,
 * 4 status (0 ok, 1 requires water, 2 output full, 3 requires research).
 */
public class FermenterMenu extends AbstractContainerMenu {

    /**
     * Main grid rows fall at y 107, 125 and 143; the last row ends at 161, leaving a 4-pixel gap
     * above the hotbar at 165.
     */
    private static final int INV_X = 43, INV_Y = 107;
    private static final int HOTBAR_Y = 165;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;
    /**
     * Holds the block entity on the server or the client SimpleContainer; quickMoveStack consults
     * it through the sugar slot's rule.
     */
    private final Container container;

    /** Server-side constructor. */
    public FermenterMenu(int containerId, Inventory playerInv, FermenterBlockEntity be, ContainerData data) {
        // The block entity doubles as the Container, so its own placement rule applies on the
        // server.
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public FermenterMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Slot and data counts must match the server side; the position comes from the opening
        // buffer.
        this(containerId, playerInv,
                new SimpleContainer(FermenterBlockEntity.SLOT_COUNT) {
                    @Override
                    public boolean canPlaceItem(int index, ItemStack stack) {
                        // The client copy admits any stack in the sugar or yeast index and checks
                        // no item type.
                        return index == FermenterBlockEntity.SLOT_SUGAR || index == FermenterBlockEntity.SLOT_YEAST;
                    }
                },
                new SimpleContainerData(FermenterBlockEntity.CONTAINER_DATA_SIZE),
                buf.readBlockPos());
    }

    /**
     * The slots are added machine first, then main grid, then hotbar; quickMoveStack's ranges rely
     * on this order.
     */
    private FermenterMenu(int containerId, Inventory playerInv, Container container,
            ContainerData data, BlockPos pos) {
        super(Tier2Steam.FERMENTER_MENU.get(), containerId);
        this.blockPos = pos;
        this.container = container;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // Menu indices: machine 0–1, main inventory 2–28, hotbar 29–37.
        checkContainerSize(container, FermenterBlockEntity.SLOT_COUNT);

        // Slot 0: sugar
        this.addSlot(new Slot(container, FermenterBlockEntity.SLOT_SUGAR, 24, 28) {
            // Each slot asks its backing container, so the server and client rules can differ.
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(FermenterBlockEntity.SLOT_SUGAR, stack);
            }
        });
        // Slot 1: yeast
        this.addSlot(new Slot(container, FermenterBlockEntity.SLOT_YEAST, 24, 50) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(FermenterBlockEntity.SLOT_YEAST, stack);
            }
        });

        // Maps inventory index 9 + row × 9 + col; for example, row 2, column 0 is inventory slot
        // 27 at x 43, y 143.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        // Registered last, after all slots, so these values sync alongside them.
        this.addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }

    public int progressTicks() { return data.get(FermenterBlockEntity.IDX_PROGRESS); }
    public int progressTotal() { return data.get(FermenterBlockEntity.IDX_PROGRESS_TOTAL); }
    public int waterMb()       { return data.get(FermenterBlockEntity.IDX_WATER_MB); }
    public int mashOutMb()     { return data.get(FermenterBlockEntity.IDX_MASH_OUT_MB); }
    /**
     * Returns the raw code without mapping it.
     */
    public int status()        { return data.get(FermenterBlockEntity.IDX_STATUS); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // index counts menu slots, not inventory slots.
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // With two machine slots: player slots 2–28 end at 29 and hotbar slots 29–37 end at 38.
        final int beEnd       = FermenterBlockEntity.SLOT_COUNT;
        final int playerStart = beEnd;
        final int playerEnd   = beEnd + 9 * 3;
        final int hotbarEnd   = beEnd + 9 * 4;

        // Sugar and yeast both return to the player by this branch.
        if (index < beEnd) {
            // Machine slot → player inventory, hotbar end first.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            // Lets the slot compare the remaining stack with original.
            slot.onQuickCraft(stack, original);
        } else if (container.canPlaceItem(FermenterBlockEntity.SLOT_SUGAR, stack)) {
            // Player slot → sugar / yeast; a stack joins a matching one first.
            if (!this.moveItemStackTo(stack, 0, FermenterBlockEntity.SLOT_COUNT, false)) return ItemStack.EMPTY;
        } else if (index < playerEnd) {
            // Main inventory ↔ hotbar
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            // Which branch runs is decided only by the sugar slot's rule, so a stack it rejects
            // moves between hotbar and main inventory.
            if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) return ItemStack.EMPTY;
        }

        // The stack was shrunk in place, so an emptied stack must be replaced by EMPTY in the
        // slot.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning EMPTY when nothing moved ends the repeated shift-click on this slot.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        // Reached only after a partial or full move.
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Fails when the position no longer holds a fermenter or the player is 8 or more blocks
        // from its centre.
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof FermenterBlockEntity)) return false;
            // Within 8 blocks of the block centre, since 8² = 64.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
