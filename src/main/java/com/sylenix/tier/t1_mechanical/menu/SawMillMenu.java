/*
 * Builds the saw mill's screen. A log input, a one-item blade slot and two take-only outputs for
 * planks and sawdust come first, then 27 main-inventory and 9 hotbar slots, and the block entity's
 * synced data sits behind getters. On the server the block entity supplies the container and the
 * data. On the client a SimpleContainer and a data array are used, and the position comes from the
 * open-menu buffer. Both outputs share the nested OutputSlot, and quickMoveStack sends
 * blade-tagged stacks to the blade slot before it tries the input.
 */
package com.sylenix.tier.t1_mechanical.menu;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.SawMillBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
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
 * Saw mill menu — log input, blade, plank output and sawdust output, followed by the player
 * inventory and hotbar.
 */
public class SawMillMenu extends AbstractContainerMenu {

    // Slot coordinates.
    private static final int INPUT_X   = 44;
    private static final int INPUT_Y   = 34;
    private static final int BLADE_X   = 44;
    private static final int BLADE_Y   = 58;
    private static final int PLANK_X   = 164;
    private static final int PLANK_Y   = 34;
    private static final int SAWDUST_X = 164;
    private static final int SAWDUST_Y = 58;

    private static final int INV_X    = 31;
    private static final int INV_Y    = 127;
    private static final int HOTBAR_Y = 185;

    private final ContainerLevelAccess access;
    private final BlockPos             blockPos;
    private final ContainerData        data;
    private final Container            container;

    /** Server-side constructor. */
    public SawMillMenu(int containerId, Inventory playerInv, SawMillBlockEntity be, ContainerData data) {
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public SawMillMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The client's own container must not consult the recipe maps, which only the server
        // loads: the input takes anything, the blade slot checks the blade tag, outputs nothing.
        this(containerId, playerInv, new SimpleContainer(SawMillBlockEntity.SLOT_COUNT) {
            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                if (slot == SawMillBlockEntity.SLOT_BLADE) return stack.is(SawMillBlockEntity.BLADE_TAG);
                // The blade slot is judged by tag even on the client; every slot but input and
                // blade, outputs included, refuses.
                return slot == SawMillBlockEntity.SLOT_INPUT;
            }
        }, new SimpleContainerData(SawMillBlockEntity.DATA_COUNT), buf.readBlockPos());
    }

    private SawMillMenu(int containerId, Inventory playerInv, Container container, ContainerData data, BlockPos pos) {
        super(Tier1Mechanical.SAW_MILL_MENU.get(), containerId);
        this.blockPos  = pos;
        this.container = container;
        this.data      = data;
        this.access    = ContainerLevelAccess.create(playerInv.player.level(), pos);

        checkContainerSize(container, SawMillBlockEntity.SLOT_COUNT);

        this.addSlot(new Slot(container, SawMillBlockEntity.SLOT_INPUT, INPUT_X, INPUT_Y) {
            @Override public boolean mayPlace(ItemStack s) { return container.canPlaceItem(SawMillBlockEntity.SLOT_INPUT, s); }
        });
        this.addSlot(new Slot(container, SawMillBlockEntity.SLOT_BLADE, BLADE_X, BLADE_Y) {
            // Checks the tag itself instead of asking the container, so the same rule holds on
            // server and client.
            @Override public boolean mayPlace(ItemStack s) { return s.is(SawMillBlockEntity.BLADE_TAG); }
            // moveItemStackTo honours this cap, so shift-clicking a stack of 5 blades moves one
            // and leaves 4.
            @Override public int getMaxStackSize() { return 1; }
        });
        this.addSlot(new OutputSlot(container, SawMillBlockEntity.SLOT_OUTPUT_PLANK, PLANK_X, PLANK_Y));
        this.addSlot(new OutputSlot(container, SawMillBlockEntity.SLOT_OUTPUT_SAWDUST, SAWDUST_X, SAWDUST_Y));

        // Main inventory rows: player slots 9..35 become menu slots 4..30.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        // Hotbar: player slots 0..8 become menu slots 31..39.
        for (int col = 0; col < 9; col++) addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        addDataSlots(data);
    }

    /** Take-only output slot that publishes the item-acquired event for server players. */
    private static final class OutputSlot extends Slot {
        OutputSlot(Container container, int index, int x, int y) { super(container, index, x, y); }
        @Override public boolean mayPlace(ItemStack s) { return false; }
        @Override public void onTake(Player player, ItemStack taken) {
            if (player instanceof ServerPlayer sp) {
                PlatformEvents.publishItemAcquired(sp, taken);
            }
            super.onTake(player, taken);
        }
    }

    public BlockPos blockPos()  { return blockPos; }
    /**
     * Progress and current rpm sit at fixed indices 0 to 2, the rest at the block entity's named
     * indices.
     */
    public int progressTicks()  { return data.get(0); }
    public int progressTotal()  { return data.get(1); }
    public int currentRpm()     { return data.get(2); }
    public int ratedRpm()       { return data.get(SawMillBlockEntity.IDX_RATED_RPM); }
    public boolean bogging()    { return data.get(SawMillBlockEntity.IDX_BOGGING) != 0; }
    public int wear()           { return data.get(SawMillBlockEntity.IDX_WEAR); }
    /** Fixed ceiling; not synced through the data. */
    public int wearMax()        { return 512; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // Menu layout: machine slots 0..3, main inventory 4..30, hotbar 31..39.
        final int slotCount   = SawMillBlockEntity.SLOT_COUNT;
        final int playerStart = slotCount;
        final int playerEnd   = slotCount + 27;
        final int hotbarEnd   = slotCount + 36;

        if (index < slotCount) {
            // Reverse fill, so the hotbar is tried before the main inventory; false means nothing
            // fit.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else if (stack.is(SawMillBlockEntity.BLADE_TAG)) {
            // SLOT_BLADE serves as the menu index here, which matches only while it equals 1, the
            // menu index of the blade slot added second.
            if (!this.moveItemStackTo(stack, SawMillBlockEntity.SLOT_BLADE, SawMillBlockEntity.SLOT_BLADE + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (container.canPlaceItem(SawMillBlockEntity.SLOT_INPUT, stack)) {
            if (!this.moveItemStackTo(stack, SawMillBlockEntity.SLOT_INPUT, SawMillBlockEntity.SLOT_INPUT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < playerEnd) {
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) {
            return ItemStack.EMPTY;
        }

        // Clears an emptied slot; a partial move just marks it changed, so the smaller count is
        // saved and synced.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else                 slot.setChanged();
        // Nothing moved, so EMPTY ends the base menu's repeat loop, which otherwise calls this
        // again while the slot holds the same item.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        // Only the moved part is reported: 48 planks with room for 30 leave 18, so the plank
        // output publishes 30.
        slot.onTake(player, original.copyWithCount(original.getCount() - stack.getCount()));
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof SawMillBlockEntity)) return false;
            // A squared distance below 64 from the block centre keeps the menu open within 8
            // blocks; a missing or replaced saw mill closes it at any distance.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
