/*
 * Builds the coke kiln's screen. Four machine slots (fuel, input, kindling and a take-only coke
 * output) come ahead of 27 main-inventory and 9 hotbar slots, and six synced integers sit behind
 * getters. On the server the controller block entity is the container. On the client a
 * SimpleContainer and a SimpleContainerData take its place and are filled by menu sync, and the
 * controller position comes from the open-menu buffer. Shift-clicks are routed by that slot order,
 * and the menu stays valid only while the controller exists within 8 blocks.
 */
package com.sylenix.tier.t1_mechanical.menu;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.CokeKilnControllerBlockEntity;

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
 * Coke kiln menu — fuel, input, kindling and coke output slots, followed by the player inventory and hotbar.
 */
public class CokeKilnMenu extends AbstractContainerMenu {

    /** Synced values: progress, total, temperature, coal tar mB, burn left, burn total. */
    private static final int DATA_COUNT = 6;

    private static final int OUTPUT_X = 80;
    private static final int OUTPUT_Y = 34;

    private static final int INV_X    = 31;
    private static final int INV_Y    = 127;
    private static final int HOTBAR_Y = 185;

    private final ContainerLevelAccess access;
    private final BlockPos             blockPos;
    private final ContainerData        data;
    /**
     * Kept so quickMoveStack can call canPlaceItem directly: on the server this reaches the kiln's
     * own rules, on the client the looser ones of the anonymous container.
     */
    private final Container            container;

    /** Server-side constructor. */
    public CokeKilnMenu(int containerId, Inventory playerInv, CokeKilnControllerBlockEntity be, ContainerData data) {
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public CokeKilnMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The client's own container must not consult the recipe maps, which only the server
        // loads: fuel is checked by burn time, the other input slots take anything, the output
        // nothing.
        this(containerId, playerInv, new SimpleContainer(CokeKilnControllerBlockEntity.SLOT_COUNT) {
            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                if (slot == CokeKilnControllerBlockEntity.SLOT_FUEL) return CokeKilnControllerBlockEntity.isFuel(stack);
                // Every slot except fuel and output answers true, so the client lets any item into
                // input or kindling.
                return slot != CokeKilnControllerBlockEntity.SLOT_OUTPUT;
            }
        }, new SimpleContainerData(DATA_COUNT), buf.readBlockPos());
    }

    private CokeKilnMenu(int containerId, Inventory playerInv, Container container, ContainerData data, BlockPos pos) {
        super(Tier1Mechanical.COKE_KILN_MENU.get(), containerId);
        this.blockPos  = pos;
        this.container = container;
        this.data      = data;
        this.access    = ContainerLevelAccess.create(playerInv.player.level(), pos);

        checkContainerSize(container, CokeKilnControllerBlockEntity.SLOT_COUNT);

        this.addSlot(new Slot(container, CokeKilnControllerBlockEntity.SLOT_FUEL, 60, 58) {
            @Override public boolean mayPlace(ItemStack s) { return container.canPlaceItem(CokeKilnControllerBlockEntity.SLOT_FUEL, s); }
        });
        this.addSlot(new Slot(container, CokeKilnControllerBlockEntity.SLOT_INPUT, 24, 34) {
            @Override public boolean mayPlace(ItemStack s) { return container.canPlaceItem(CokeKilnControllerBlockEntity.SLOT_INPUT, s); }
        });
        this.addSlot(new Slot(container, CokeKilnControllerBlockEntity.SLOT_KINDLING, 40, 58) {
            @Override public boolean mayPlace(ItemStack s) { return container.canPlaceItem(CokeKilnControllerBlockEntity.SLOT_KINDLING, s); }
        });
        // Placement is refused outright rather than asked of the container, so no container rule
        // can let items into the output.
        this.addSlot(new Slot(container, CokeKilnControllerBlockEntity.SLOT_OUTPUT, OUTPUT_X, OUTPUT_Y) {
            // Take-only.
            @Override public boolean mayPlace(ItemStack s) { return false; }
            @Override public void onTake(Player player, ItemStack taken) {
                if (player instanceof ServerPlayer sp) {
                    PlatformEvents.publishItemAcquired(sp, taken);
                }
                super.onTake(player, taken);
            }
        });

        // Main inventory rows: player slots 9..35, then the hotbar, player slots 0..8.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        // Registers the six data values for syncing; the client's SimpleContainerData starts at
        // zero and takes the server's values as they arrive, and the getters return those.
        addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }
    public int progressTicks() { return data.get(0); }
    public int progressTotal() { return data.get(1); }
    public int temperatureK() { return data.get(2); }
    public int coalTarMb() { return data.get(3); }
    public int burnTicksRemaining() { return data.get(4); }
    public int burnTicksTotal() { return data.get(5); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        final int slotCount   = CokeKilnControllerBlockEntity.SLOT_COUNT;
        final int playerStart = slotCount;
        final int playerEnd   = slotCount + 27;
        final int hotbarEnd   = slotCount + 36;

        if (index < slotCount) {
            // True fills from the end of the range, so the hotbar fills before the main inventory;
            // false means nothing fit at all.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            // Gets the remaining and the original stack; the base Slot derives the moved amount
            // from their counts.
            slot.onQuickCraft(stack, original);
        } else {
            // The first machine slot that accepts the stack gets it; else inventory <-> hotbar.
            int target = -1;
            for (int i = 0; i < slotCount; i++) {
                // Stops at the lowest accepting index, so a stack that both input and kindling
                // would take goes only to the first of them and never spills into the second.
                if (i != CokeKilnControllerBlockEntity.SLOT_OUTPUT && container.canPlaceItem(i, stack)) { target = i; break; }
            }
            if (target >= 0) {
                if (!this.moveItemStackTo(stack, target, target + 1, false)) return ItemStack.EMPTY;
            } else if (index < playerEnd) {
                // No machine slot takes it: a main-inventory stack goes to the hotbar, and the
                // next branch sends a hotbar stack to the main inventory.
                if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
            } else if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) {
                return ItemStack.EMPTY;
            }
        }

        // An emptied slot is cleared; a partial move only marks the slot changed, so the smaller
        // count is saved and synced.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else                 slot.setChanged();
        // Nothing moved, so EMPTY stops the base menu, which otherwise repeats the quick move
        // while the slot holds the same item.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        // For example, 20 coke with room for 12 leaves 8; onTake gets 12 and the output slot
        // publishes that amount.
        slot.onTake(player, original.copyWithCount(original.getCount() - stack.getCount()));
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof CokeKilnControllerBlockEntity)) return false;
            // Measured squared from the block centre, so under 64 means closer than 8 blocks; the
            // instanceof check closes the menu once the controller is broken or replaced.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
