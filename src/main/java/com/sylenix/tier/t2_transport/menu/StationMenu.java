/*
 * Builds the station's container menu on either side: the server wraps the block entity's own
 * buffer container and data, while the client makes an empty SimpleContainer and
 * SimpleContainerData of the same sizes, which the container sync then fills. Slots are added
 * buffer first, then the main inventory, then the hotbar, and quickMoveStack relies on that order
 * to tell the two ranges apart. The synced data is decoded by status and locoDocked, and
 * stillValid closes the menu once the station is gone or the player walks away.
 */
package com.sylenix.tier.t2_transport.menu;

import com.sylenix.tier.t2_transport.Tier2Transport;
import com.sylenix.tier.t2_transport.block.StationBlockEntity;
import com.sylenix.tier.t2_transport.data.StationStatus;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Station menu: the 60-slot item buffer of a {@link StationBlockEntity} plus the player
 * inventory.
 *
 * <h3>Slot indices</h3>
 * <pre>
 *   [0 .. 59]   station buffer (12 × 5 at (20,42))
 *   [60 .. 86]  player inventory at (47,144)
 *   [87 .. 95]  hotbar at (47,202)
 * </pre>
 *
 * <h3>ContainerData</h3>
 * The station's {@code dataAccess}: fluid mB, locomotive docked (0/1), status ordinal.
 */
public class StationMenu extends AbstractContainerMenu {

    /**
     * Twelve columns by five rows gives the 60 buffer slots that quickMoveStack counts through
     * BUFFER_SIZE.
     */
    private static final int BUFFER_COLS = 12;
    private static final int BUFFER_ROWS = 5;
    /**
     * Screen pixel offsets; each slot steps 18 pixels across and down.
     */
    private static final int BUFFER_X = 20;
    private static final int BUFFER_Y = 42;
    private static final int INV_X = 47;
    private static final int INV_Y = 144;
    private static final int HOTBAR_Y = 202;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;

    /** Server-side constructor. */
    public StationMenu(int containerId, Inventory playerInv, StationBlockEntity be, ContainerData data) {
        // The slots wrap whatever container bufferContainer returns, so moves made in the menu act
        // on it.
        this(containerId, playerInv, be.bufferContainer(), data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public StationMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Both sizes must match the server's so every synced slot and data index lands on the same
        // entry.
        this(containerId, playerInv,
                new SimpleContainer(StationBlockEntity.BUFFER_SIZE),
                new SimpleContainerData(StationBlockEntity.CONTAINER_DATA_SIZE),
                buf.readBlockPos());
    }

    private StationMenu(int containerId, Inventory playerInv, Container buffer, ContainerData data, BlockPos pos) {
        super(Tier2Transport.STATION_MENU.get(), containerId);
        this.blockPos = pos;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // checkContainerSize throws when the buffer holds fewer than BUFFER_SIZE slots, before any
        // slot could point past its end.
        checkContainerSize(buffer, StationBlockEntity.BUFFER_SIZE);

        for (int row = 0; row < BUFFER_ROWS; row++) {
            for (int col = 0; col < BUFFER_COLS; col++) {
                // Row-major indices: row 2, column 3 is buffer slot 27, drawn at (20 + 54, 42 +
                // 36) = (74, 78).
                this.addSlot(new Slot(buffer, row * BUFFER_COLS + col,
                        BUFFER_X + col * 18, BUFFER_Y + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory starts at player index 9, so row 0, column 0 is inventory index 9
                // and menu slot 60.
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
        }

        // Registering the data here makes each index sync to the client copy created in the client
        // constructor.
        this.addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }

    /** The station block entity at this menu's position, or null when it is gone. */
    @Nullable
    public StationBlockEntity findBE(Level level) {
        // A null level gives null, as a missing block entity does.
        if (level == null) return null;
        return level.getBlockEntity(blockPos) instanceof StationBlockEntity be ? be : null;
    }

    public StationStatus status() {
        // An ordinal outside the enum's range, such as a negative value, falls back to NO_LOCO
        // instead of throwing.
        int ordinal = data.get(StationBlockEntity.IDX_STATUS);
        StationStatus[] values = StationStatus.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : StationStatus.NO_LOCO;
    }

    public boolean locoDocked() {
        // Any nonzero value counts as docked.
        return data.get(StationBlockEntity.IDX_LOCO_DOCKED) != 0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        final int bufferEnd = StationBlockEntity.BUFFER_SIZE;   // 60
        final int hotbarEnd = bufferEnd + 9 * 4;                // 96

        // With reverse set to true the move fills the player range from its far end, so the hotbar
        // is tried before the main inventory.
        if (index < bufferEnd) {
            // Buffer → player inventory
            if (!this.moveItemStackTo(stack, bufferEnd, hotbarEnd, true)) return ItemStack.EMPTY;
        } else {
            // Player → buffer
            if (!this.moveItemStackTo(stack, 0, bufferEnd, false)) return ItemStack.EMPTY;
        }

        // A fully moved stack clears the slot; a partly moved one marks the slot changed so the
        // remainder is saved and synced.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        // When nothing moved, returning EMPTY ends the repeated shift-click on this slot.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof StationBlockEntity)) return false;
            // The player must be within 8 blocks of the block centre, since 8² = 64.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
