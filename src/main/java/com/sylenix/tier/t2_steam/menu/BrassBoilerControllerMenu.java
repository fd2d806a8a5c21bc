/*
 * Models the brass boiler controller's screen: one fuel slot backed by the controller, the
 * player's main inventory and hotbar, and eight synced values for water, temperature, pressure,
 * pressure cap, bellows boost, on/off and fuel burn time. The server constructor uses the live
 * block entity and its data. The client constructor builds a one-slot SimpleContainer and a
 * SimpleContainerData of matching size and reads the position from the opening buffer. Both end in
 * one private constructor, so slot order matches. Button id 0 toggles the boiler through the level
 * access, quickMoveStack routes shift-clicks, and stillValid keeps the menu open only near an
 * existing controller.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.BrassBoilerControllerBlockEntity;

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
 * Brass boiler controller menu: one fuel slot (the controller is the container), the player
 * inventory, an 8-value ContainerData for the gauges and the on/off toggle (click id 0).
 *
 * <p>Data: 0 waterMb, 1 temperatureK, 2 pressureMillibar, 3 pressureCapCentibar,
 * 4 bellowsBoosted, 5 on/off, 6 fuelTicksRemaining, 7 fuelTicksTotal.
 */
public class BrassBoilerControllerMenu extends AbstractContainerMenu {

    private static final int FUEL_X = 50, FUEL_Y = 34;

    /**
     * Top-left of the 3×9 main grid of 18 px slots, which spans y 127–181, so the hotbar row at
     * 185 sits 4 px below it.
     */
    private static final int INV_X = 43, INV_Y = 127;
    private static final int HOTBAR_Y = 185;

    /**
     * Used by clickMenuButton and stillValid to run a lambda against the player's level at the
     * controller's position.
     */
    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;
    /**
     * Holds the controller on the server or the client's SimpleContainer; quickMoveStack asks it
     * whether a stack counts as fuel.
     */
    private final Container container;

    /** Server-side constructor. */
    public BrassBoilerControllerMenu(int containerId, Inventory playerInv,
                                     BrassBoilerControllerBlockEntity be, ContainerData data) {
        // The block entity is itself the container, so the fuel slot reads and writes the
        // controller's inventory directly.
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public BrassBoilerControllerMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Expects the opening buffer to start with the controller's BlockPos; slot contents and
        // data values arrive later through menu sync.
        this(containerId, playerInv,
                new SimpleContainer(BrassBoilerControllerBlockEntity.SLOT_COUNT) {
                    @Override
                    public boolean canPlaceItem(int index, ItemStack stack) {
                        // Mirrors the controller: any non-empty stack may sit in the fuel slot.
                        return index == BrassBoilerControllerBlockEntity.SLOT_FUEL && !stack.isEmpty();
                    }
                },
                new SimpleContainerData(BrassBoilerControllerBlockEntity.CONTAINER_DATA_SIZE),
                buf.readBlockPos());
    }

    /**
     * Both constructors end here, so the fuel slot is menu index 0 on both client and server.
     */
    private BrassBoilerControllerMenu(int containerId, Inventory playerInv, Container container,
                                      ContainerData data, BlockPos pos) {
        super(Tier2Steam.BRASS_BOILER_CONTROLLER_MENU.get(), containerId);
        this.blockPos = pos;
        this.container = container;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // Menu indices: fuel 0, main inventory 1–27, hotbar 28–36.
        checkContainerSize(container, BrassBoilerControllerBlockEntity.SLOT_COUNT);

        // Placement defers to the container's canPlaceItem, so the fuel rule is the controller's
        // on the server and the non-empty check on the client.
        this.addSlot(new Slot(container, BrassBoilerControllerBlockEntity.SLOT_FUEL, FUEL_X, FUEL_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(BrassBoilerControllerBlockEntity.SLOT_FUEL, stack);
            }
        });

        // Main inventory uses player indices 9–35 in row-major order, e.g. row 0, col 0 is index 9
        // at (43, 127).
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        // Registers all eight data values for syncing; the getters below read them.
        this.addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }

    public int waterMb()              { return data.get(BrassBoilerControllerBlockEntity.IDX_WATER_MB); }
    public int temperatureK()         { return data.get(BrassBoilerControllerBlockEntity.IDX_TEMPERATURE_K); }
    public int pressureMillibar()     { return data.get(BrassBoilerControllerBlockEntity.IDX_PRESSURE_MILLIBAR); }
    public int pressureCapCentibar()  { return data.get(BrassBoilerControllerBlockEntity.IDX_PRESSURE_CAP_CENTIBAR); }
    /**
     * Flags are stored as ints, and any non-zero value reads as true.
     */
    public boolean bellowsBoosted()   { return data.get(BrassBoilerControllerBlockEntity.IDX_BELLOWS_BOOSTED) != 0; }
    public boolean isOn()             { return data.get(BrassBoilerControllerBlockEntity.IDX_ON_OFF) != 0; }
    public int fuelTicksRemaining()   { return data.get(BrassBoilerControllerBlockEntity.IDX_FUEL_TICKS); }
    public int fuelTicksTotal()       { return data.get(BrassBoilerControllerBlockEntity.IDX_FUEL_TICKS_TOTAL); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only id 0 (on/off) is handled; every other id returns false and changes nothing.
        if (id != 0) return false;
        // Toggles only if a controller still stands at the position, and the click then reports
        // true; otherwise it reports false.
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof BrassBoilerControllerBlockEntity boiler) {
                boiler.toggleOnOff();
                return true;
            }
            return false;
        }, false);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Bounds are derived from SLOT_COUNT (1), and each end value is exclusive.
        final int beEnd       = BrassBoilerControllerBlockEntity.SLOT_COUNT;   // 1
        final int playerStart = beEnd;
        final int playerEnd   = beEnd + 9 * 3;                                 // 28
        final int hotbarEnd   = beEnd + 9 * 4;                                 // 37

        // A player-side stack goes to the fuel slot only when the container accepts it there;
        // otherwise it moves between main inventory and hotbar.
        if (index < beEnd) {
            // Fuel → player inventory, hotbar end first.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            // Hands the before and after stacks to the slot's quick-craft hook, which works from
            // the difference in their counts.
            slot.onQuickCraft(stack, original);
        } else if (container.canPlaceItem(BrassBoilerControllerBlockEntity.SLOT_FUEL, stack)) {
            // Player slot → fuel
            if (!this.moveItemStackTo(stack, 0, beEnd, false)) return ItemStack.EMPTY;
        } else if (index < playerEnd) {
            // A non-fuel stack from the main inventory (1–27) moves to the hotbar (28–36).
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            // A non-fuel stack from the hotbar (28–36) moves to the main inventory (1–27).
            if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) return ItemStack.EMPTY;
        }

        // The move shrinks stack in place, so an emptied source slot is cleared and a partial one
        // is marked changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // EMPTY ends the repeated shift-click when nothing moved; otherwise onTake runs and the
        // pre-move copy is returned.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid only while a boiler controller sits at the position and the player's squared
        // distance to its centre is under 64, i.e. under 8 blocks.
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof BrassBoilerControllerBlockEntity)) return false;
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
