/*
 * Builds the cementation furnace's screen. Four machine slots come first: fuel, iron, carbon and a
 * take-only steel output. Then come 27 main-inventory slots and 9 hotbar slots, and seven synced
 * integers are read through getters. On the server the controller block entity itself is the
 * container, and its data is passed in. On the client a SimpleContainer and a SimpleContainerData,
 * filled by menu sync, take their place, and the controller position comes from the open-menu
 * buffer. quickMoveStack routes shift-clicks by this slot order, and stillValid closes the screen
 * once the controller is gone or the player is 8 or more blocks away.
 */
package com.sylenix.tier.t1_mechanical.menu;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.CementationFurnaceControllerBlockEntity;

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
 * Cementation furnace menu — fuel, iron, carbon and steel output slots, followed by the player inventory and hotbar.
 */
public class CementationFurnaceMenu extends AbstractContainerMenu {

    /** Synced values: progress, total, temperature, required temperature, burn left, burn total, batch size. */
    private static final int DATA_COUNT = 7;

    private static final int OUTPUT_X = 80;
    private static final int OUTPUT_Y = 34;

    /**
     * Columns are 18 pixels apart, so the nine slots span x 31 to 175; the main rows sit at y 127,
     * 145 and 163, and the hotbar at 185 leaves a 4-pixel gap under the last row.
     */
    private static final int INV_X    = 31;
    private static final int INV_Y    = 127;
    private static final int HOTBAR_Y = 185;

    private final ContainerLevelAccess access;
    private final BlockPos             blockPos;
    /**
     * The seven values are read by index in the order listed on DATA_COUNT; on the client they
     * stay zero until the first sync arrives.
     */
    private final ContainerData        data;
    private final Container            container;

    /** Server-side constructor. */
    public CementationFurnaceMenu(int containerId, Inventory playerInv, CementationFurnaceControllerBlockEntity be, ContainerData data) {
        // The block entity is the container, so every slot reads and writes the furnace's real
        // inventory.
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public CementationFurnaceMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The client's own container must not consult the recipe maps, which only the server
        // loads: fuel is checked by burn time, the other input slots take anything, the output
        // nothing.
        this(containerId, playerInv, new SimpleContainer(CementationFurnaceControllerBlockEntity.SLOT_COUNT) {
            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                if (slot == CementationFurnaceControllerBlockEntity.SLOT_FUEL) return CementationFurnaceControllerBlockEntity.isFuel(stack);
                // Every slot other than fuel and output accepts any stack, so on the client iron
                // and carbon are not told apart.
                return slot != CementationFurnaceControllerBlockEntity.SLOT_OUTPUT;
            }
        }, new SimpleContainerData(DATA_COUNT), buf.readBlockPos());
    }

    private CementationFurnaceMenu(int containerId, Inventory playerInv, Container container, ContainerData data, BlockPos pos) {
        super(Tier1Mechanical.CEMENTATION_FURNACE_MENU.get(), containerId);
        this.blockPos  = pos;
        this.container = container;
        this.data      = data;
        this.access    = ContainerLevelAccess.create(playerInv.player.level(), pos);

        checkContainerSize(container, CementationFurnaceControllerBlockEntity.SLOT_COUNT);

        // Machine slots are added before any player slot, so they take the lowest menu indices;
        // each forwards mayPlace to the container, so server and client each apply their own
        // container's rule.
        this.addSlot(new Slot(container, CementationFurnaceControllerBlockEntity.SLOT_FUEL, 60, 58) {
            @Override public boolean mayPlace(ItemStack s) { return container.canPlaceItem(CementationFurnaceControllerBlockEntity.SLOT_FUEL, s); }
        });
        this.addSlot(new Slot(container, CementationFurnaceControllerBlockEntity.SLOT_IRON, 24, 34) {
            @Override public boolean mayPlace(ItemStack s) { return container.canPlaceItem(CementationFurnaceControllerBlockEntity.SLOT_IRON, s); }
        });
        this.addSlot(new Slot(container, CementationFurnaceControllerBlockEntity.SLOT_CARBON, 40, 58) {
            @Override public boolean mayPlace(ItemStack s) { return container.canPlaceItem(CementationFurnaceControllerBlockEntity.SLOT_CARBON, s); }
        });
        this.addSlot(new Slot(container, CementationFurnaceControllerBlockEntity.SLOT_OUTPUT, OUTPUT_X, OUTPUT_Y) {
            // Take-only.
            @Override public boolean mayPlace(ItemStack s) { return false; }
            // Publishes only for a ServerPlayer, so the event fires on the server alone;
            // quickMoveStack also calls onTake with the moved amount, so shift-clicked steel is
            // reported too.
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
                // Player slot 9 + row * 9 + col: row 1, col 4 is slot 22, drawn at x 103, y 145.
                addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }
    public int progressTicks() { return data.get(0); }
    public int progressTotal() { return data.get(1); }
    public int temperatureK() { return data.get(2); }
    public int requiredTemperatureK() { return data.get(3); }
    public int burnTicksRemaining() { return data.get(4); }
    public int burnTicksTotal() { return data.get(5); }
    public int batchSize() { return data.get(6); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // Machine slots lie below SLOT_COUNT, the main inventory runs to SLOT_COUNT + 27 and the
        // hotbar to SLOT_COUNT + 36, both exclusive; these ranges hold only while SLOT_COUNT
        // machine slots were added first.
        final int slotCount   = CementationFurnaceControllerBlockEntity.SLOT_COUNT;
        final int playerStart = slotCount;
        final int playerEnd   = slotCount + 27;
        final int hotbarEnd   = slotCount + 36;

        if (index < slotCount) {
            // The reverse flag fills from the end, so hotbar slots are tried before the main
            // inventory; false means nothing fit and the click changes nothing.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else {
            // The first machine slot that accepts the stack gets it; else inventory <-> hotbar.
            int target = -1;
            for (int i = 0; i < slotCount; i++) {
                if (i != CementationFurnaceControllerBlockEntity.SLOT_OUTPUT && container.canPlaceItem(i, stack)) { target = i; break; }
            }
            if (target >= 0) {
                // target, a container index, is used here as the menu index, which is correct only
                // while the machine slot constants match the order the slots were added.
                if (!this.moveItemStackTo(stack, target, target + 1, false)) return ItemStack.EMPTY;
            } else if (index < playerEnd) {
                if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
            } else if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else                 slot.setChanged();
        // Nothing moved, so EMPTY ends the click; a non-empty return makes the base menu call this
        // again while the slot still holds the same item.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        // Only the moved part is reported: 64 steel with room for 40 leaves 24, so onTake gets 40
        // and the output slot publishes 40.
        slot.onTake(player, original.copyWithCount(original.getCount() - stack.getCount()));
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof CementationFurnaceControllerBlockEntity)) return false;
            // A squared distance below 64 means within 8 blocks of the block centre; a broken or
            // replaced controller fails the instanceof check and closes the menu at any distance.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
