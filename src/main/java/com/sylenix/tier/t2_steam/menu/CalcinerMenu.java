/*
 * Container menu for the calciner with four machine slots (item in, item out, gas in, gas out),
 * the 36 player inventory slots, and a block of synced integers covering progress, steam, water,
 * gas volumes, flags and side configuration. On the server the block entity itself serves as the
 * container and supplies the data. On the client a local SimpleContainer and a blank
 * SimpleContainerData are used, with the position read from the open buffer, and sync fills them.
 * Button 0 toggles the machine on or off, side-config buttons go to SideConfigMenu, and
 * shift-click routes stacks between machine and player slots.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigMenu;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.CalcinerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;

public class CalcinerMenu extends AbstractContainerMenu {

    /**
     * Top-left pixel positions of the slots within the screen; the player grid and the hotbar step
     * by 18 pixels from INV_X.
     */
    private static final int ITEM_IN_X = 24;
    private static final int ITEM_IN_Y = 34;

    private static final int ITEM_OUT_X = 80;
    private static final int ITEM_OUT_Y = 34;

    private static final int GAS_IN_X = 128;
    private static final int GAS_IN_Y = 34;

    private static final int GAS_OUT_X = 150;
    private static final int GAS_OUT_Y = 34;

    private static final int INV_X = 55;
    private static final int INV_Y = 127;

    private static final int HOTBAR_Y = 185;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;
    /**
     * The block entity on the server and a local SimpleContainer on the client; the slots'
     * mayPlace checks defer to it.
     */
    private final Container container;

    public CalcinerMenu(int containerId, Inventory playerInv, CalcinerBlockEntity be,
                        ContainerData data) {
        // The block entity is passed as the container, so the slots read and write its inventory
        // directly.
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    public CalcinerMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv,
                new SimpleContainer(CalcinerBlockEntity.SLOT_COUNT) {
                    @Override
                    public boolean canPlaceItem(int slot, ItemStack stack) {
                        // Client-side placement filter: container slots 0, 2 and 3 accept any
                        // stack and every other slot refuses, while on the server the block
                        // entity's own canPlaceItem decides.
                        return slot == 0
                                || slot == 2
                                || slot == 3;
                    }
                },
                new SimpleContainerData(CalcinerBlockEntity.CONTAINER_DATA_SIZE),
                buf.readBlockPos());
    }

    private CalcinerMenu(int containerId, Inventory playerInv, Container container,
                         ContainerData data, BlockPos pos) {
        super(Tier2Steam.CALCINER_MENU.get(), containerId);
        this.blockPos = pos;
        this.container = container;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // Throws if the container has fewer than four slots, since the four machine slots below
        // index into it.
        checkContainerSize(container, 4);

        // The adding order fixes menu indices 0 to 3 as item in, item out, gas in and gas out, and
        // quickMoveStack hardcodes those indices.
        addSlot(new Slot(container, CalcinerBlockEntity.SLOT_ITEM_IN, ITEM_IN_X, ITEM_IN_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(CalcinerBlockEntity.SLOT_ITEM_IN, stack);
            }
        });
        addSlot(new Slot(container, CalcinerBlockEntity.SLOT_ITEM_OUT, ITEM_OUT_X, ITEM_OUT_Y) {
            // Output slot: players can take from it but never place into it.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        addSlot(new Slot(container, CalcinerBlockEntity.SLOT_GAS_IN, GAS_IN_X, GAS_IN_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(CalcinerBlockEntity.SLOT_GAS_IN, stack);
            }
        });
        addSlot(new Slot(container, CalcinerBlockEntity.SLOT_GAS_OUT, GAS_OUT_X, GAS_OUT_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(CalcinerBlockEntity.SLOT_GAS_OUT, stack);
            }
        });

        // Main inventory, player indices 9 to 35, which become menu slots 4 to 30. For example,
        // row 1, column 2 is index 20 at (91, 145).
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
        // Hotbar, player indices 0 to 8, which become menu slots 31 to 39.
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }

    /**
     * Resolve what world face is mapped to a given endpoint. Returns null if the
     * endpoint isn't mapped to any face.
     */
    public Direction faceFor(SideConfigEndpoint endpoint) {
        // Each endpoint has its own data slot at IDX_SIDE_CFG_BASE plus its ordinal, so ordinal 2
        // reads base + 2.
        int ord = data.get(CalcinerBlockEntity.IDX_SIDE_CFG_BASE + endpoint.ordinal());
        // Values 0 to 5 index Direction.values() (2 is NORTH); anything else, such as −1, yields
        // null.
        return ord >= 0 && ord < Direction.values().length ? Direction.values()[ord] : null;
    }

    public int progressTicks()      { return data.get(CalcinerBlockEntity.IDX_PROGRESS_TICKS); }
    public int progressTotal()      { return data.get(CalcinerBlockEntity.IDX_PROGRESS_TOTAL); }
    public int steamPressureCentibar() { return data.get(CalcinerBlockEntity.IDX_STEAM_PRESSURE_CENTIBAR); }
    public int waterMb()            { return data.get(CalcinerBlockEntity.IDX_WATER_MB); }
    public int gasInVolumeMl()      { return data.get(CalcinerBlockEntity.IDX_GAS_IN_VOLUME_ML); }
    public int gasOutVolumeMl()     { return data.get(CalcinerBlockEntity.IDX_GAS_OUT_VOLUME_ML); }
    public boolean forcedDraftAvailable() { return data.get(CalcinerBlockEntity.IDX_FORCED_DRAFT_AVAILABLE) != 0; }
    public boolean hasMatchedRecipe()     { return data.get(CalcinerBlockEntity.IDX_HAS_MATCHED_RECIPE) != 0; }
    public boolean ventActive()           { return data.get(CalcinerBlockEntity.IDX_VENT_ACTIVE) != 0; }
    public boolean isOn()             { return data.get(CalcinerBlockEntity.IDX_ON_OFF) != 0; }
    public int diagnosticCode()       { return data.get(CalcinerBlockEntity.IDX_DIAGNOSTIC); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Id 0 is checked first, so it always toggles power even if the side-config range included
        // it.
        if (id == 0) {
            return access.evaluate((level, pos) -> {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof CalcinerBlockEntity calciner) {
                    calciner.toggleOnOff();
                    return true;
                }
                return false;
            }, false);
        }
        if (SideConfigMenu.isSideConfigButton(id)) {
            return access.evaluate((level, pos) -> {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof CalcinerBlockEntity calciner) {
                    // The block's horizontal facing is passed along with the id, and handle's
                    // result becomes the click's result.
                    Direction facing = calciner.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
                    return SideConfigMenu.handle(
                        calciner.sideConfig(), id, facing);
                }
                return false;
            }, false);
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // Menu index ranges with exclusive ends: machine 0–3, main inventory 4–30 (playerEnd 31),
        // hotbar 31–39 (hotbarEnd 40).
        int slotCount = 4;
        int playerStart = slotCount;
        int playerEnd = playerStart + 27;
        int hotbarEnd = playerEnd + 9;

        if (index < slotCount) {
            // Taking from a machine slot fills the player slots from the hotbar end backwards,
            // because reverse is true.
            if (!moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else if (container.canPlaceItem(CalcinerBlockEntity.SLOT_GAS_IN, stack)
                && slots.get(2).getItem().isEmpty()) {
            // Player stacks try gas in, then gas out, each only while that slot is empty, and then
            // item in. The first target that matches is final, so a failed merge moves nothing
            // rather than falling through.
            if (!moveItemStackTo(stack, 2,
                    3, false)) return ItemStack.EMPTY;
        } else if (container.canPlaceItem(CalcinerBlockEntity.SLOT_GAS_OUT, stack)
                && slots.get(3).getItem().isEmpty()) {
            if (!moveItemStackTo(stack, 3,
                    4, false)) return ItemStack.EMPTY;
        } else if (container.canPlaceItem(CalcinerBlockEntity.SLOT_ITEM_IN, stack)) {
            if (!moveItemStackTo(stack, 0,
                    1, false)) return ItemStack.EMPTY;
        } else if (index < playerEnd) {
            // Stacks that no machine slot accepts move between the main inventory and the hotbar.
            if (!moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            if (!moveItemStackTo(stack, playerStart, playerEnd, false)) return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning EMPTY when nothing moved stops the caller from repeating the shift-click.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        // Runs the source slot's take handling on the stack that moved out.
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            // Fails as soon as the calciner is gone, even if the player stands close; otherwise
            // the player must be within 8 blocks of its centre (squared distance under 64).
            if (!(be instanceof CalcinerBlockEntity)) return false;
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
