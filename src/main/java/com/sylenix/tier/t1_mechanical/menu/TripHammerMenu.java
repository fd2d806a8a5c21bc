/*
 * Builds the trip hammer anvil's container menu: two machine slots (input, output), then 27
 * main-inventory slots and 9 hotbar slots. It also tracks the block entity's ContainerData so the
 * screen accessors can read progress, RPM, mode, wear and side-config values. The server
 * constructor uses the real block entity as its container. The client constructor uses a local
 * SimpleContainer and reads the block position from the opening buffer. Both delegate to the
 * private constructor. Button clicks and stillValid look up the block entity at the stored
 * position through ContainerLevelAccess, and answer false when no trip hammer anvil is found
 * there.
 */
package com.sylenix.tier.t1_mechanical.menu;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigMenu;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.TripHammerAnvilBlock;
import com.sylenix.tier.t1_mechanical.block.TripHammerAnvilBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
 * Trip hammer anvil menu — one input slot and one output slot, followed by
 * the player inventory and hotbar.
 */
public class TripHammerMenu extends AbstractContainerMenu {

    /** {@code clickMenuButton} id for the mode-cycle button. */
    public static final int BUTTON_TOGGLE_MODE = 0;

    // Slot coordinates.
    private static final int INPUT_X  = 44;
    private static final int INPUT_Y  = 34;
    private static final int OUTPUT_X = 152;
    private static final int OUTPUT_Y = 34;

    /**
     * The player grid starts at x 25 with 18-pixel spacing. The hotbar at y 185 sits 58 below
     * INV_Y: three rows of 18 (54) plus a 4-pixel gap.
     */
    private static final int INV_X    = 25;
    private static final int INV_Y    = 127;
    private static final int HOTBAR_Y = 185;

    /**
     * Binds the player's level to the block position, so clickMenuButton and stillValid can reach
     * the block entity later.
     */
    private final ContainerLevelAccess access;
    private final BlockPos             blockPos;
    private final ContainerData        data;
    private final Container            container;

    /** Server-side constructor. */
    public TripHammerMenu(int containerId, Inventory playerInv, TripHammerAnvilBlockEntity be, ContainerData data) {
        // The block entity itself serves as the slot container, so slot edits act directly on its
        // stored items.
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public TripHammerMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Client slots sit on a local SimpleContainer that the menu sync fills. Its canPlaceItem
        // admits only slot 0, so the input slot's mayPlace and quickMoveStack behave the same way
        // on the client. The buffer must begin with the block position.
        this(containerId, playerInv, new SimpleContainer(TripHammerAnvilBlockEntity.SLOT_COUNT) {
            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                return slot == 0;
            }
        }, new SimpleContainerData(TripHammerAnvilBlockEntity.CONTAINER_DATA_SIZE), buf.readBlockPos());
    }

    private TripHammerMenu(int containerId, Inventory playerInv, Container container, ContainerData data, BlockPos pos) {
        super(Tier1Mechanical.TRIP_HAMMER_MENU.get(), containerId);
        this.blockPos      = pos;
        this.container     = container;
        this.data          = data;
        this.access        = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // Throws if the container has fewer than two slots, because the input and output slots
        // below address indices up to SLOT_OUTPUT.
        checkContainerSize(container, 2);

        this.addSlot(new Slot(container, TripHammerAnvilBlockEntity.SLOT_INPUT,
                INPUT_X, INPUT_Y) {
            // Defers to the container's own rule: the block entity's on the server, the slot-0
            // rule on the client.
            @Override public boolean mayPlace(ItemStack s) { return container.canPlaceItem(TripHammerAnvilBlockEntity.SLOT_INPUT, s); }
        });
        this.addSlot(new Slot(container, TripHammerAnvilBlockEntity.SLOT_OUTPUT,
                OUTPUT_X, OUTPUT_Y) {
            @Override public boolean mayPlace(ItemStack s) { return false; }
            // The acquisition event fires only for a ServerPlayer, so client-side takes publish
            // nothing; super.onTake then runs the normal take handling.
            @Override public void onTake(Player player, ItemStack taken) {
                if (player instanceof ServerPlayer sp) {
                    PlatformEvents.publishItemAcquired(sp, taken);
                }
                super.onTake(player, taken);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory index is 9 + row * 9 + col. Row 0, col 0 is index 9 at (25, 127); row
                // 2, col 8 is index 35 at (169, 163). Menu slots 2 to 28 hold these.
                addSlot(new Slot(playerInv, 9 + row * 9 + col,
                        INV_X + col * 18, INV_Y + row * 18));
            }
        }
        // Hotbar inventory indices 0 to 8 become menu slots 29 to 37.
        for (int col = 0; col < 9; col++) addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        // Registers every data index for tracking so server values reach the client. Until the
        // first sync the client data reads as zeros.
        addDataSlots(data);
    }

    public BlockPos blockPos()  { return blockPos; }
    public int progressTicks()  { return data.get(TripHammerAnvilBlockEntity.IDX_PROGRESS_TICKS);   }
    public int progressTotal()  { return data.get(TripHammerAnvilBlockEntity.IDX_PROGRESS_TOTAL);      }
    public int currentRpm()     { return data.get(TripHammerAnvilBlockEntity.IDX_CACHED_RPM);        }
    public int currentModeOrdinal() { return data.get(TripHammerAnvilBlockEntity.IDX_MODE_ORDINAL);   }
    public boolean wetActive()  { return data.get(TripHammerAnvilBlockEntity.IDX_WET_AVAILABLE) != 0;   }
    public boolean researchBlocked() { return data.get(TripHammerAnvilBlockEntity.IDX_RESEARCH_BLOCKED) != 0; }
    public int ratedRpm()       { return data.get(TripHammerAnvilBlockEntity.IDX_RATED_RPM);  }
    public boolean bogging()    { return data.get(TripHammerAnvilBlockEntity.IDX_BOGGING) != 0; }
    public int wear()           { return data.get(TripHammerAnvilBlockEntity.IDX_WEAR);       }
    /**
     * A fixed bound, not a synced value.
     */
    public int wearMax()        { return 512;                  }

    public Direction faceFor(SideConfigEndpoint endpoint) {
        int ord = data.get(TripHammerAnvilBlockEntity.IDX_SIDE_CFG_BASE + endpoint.ordinal());
        // The side-config slot for an endpoint is IDX_SIDE_CFG_BASE plus its ordinal. A stored
        // value outside 0 to 5, such as -1, yields null.
        return ord < 0 || ord >= Direction.values().length ? null : Direction.values()[ord];
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == BUTTON_TOGGLE_MODE) {
            // Cycles the block state first, then tells the block entity, so onModeChanged runs
            // after the new mode is in place.
            return access.evaluate((level, pos) -> {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof TripHammerAnvilBlockEntity anvil) {
                    TripHammerAnvilBlock.cycleMode(level, pos);
                    anvil.onModeChanged();
                    return true;
                }
                return false;
            }, false);
        }
        if (SideConfigMenu.isSideConfigButton(id)) {
            return access.evaluate((level, pos) -> {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof TripHammerAnvilBlockEntity anvil) {
                    // Side-config button ids go to SideConfigMenu with NORTH passed as the facing.
                    return SideConfigMenu.handle(anvil.sideConfig(), id, Direction.NORTH);
                }
                return false;
            }, false);
        }
        // Unknown button ids are rejected.
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // Menu layout: 0 to 1 machine, 2 to 28 main inventory (playerEnd 29 exclusive), 29 to 37
        // hotbar (hotbarEnd 38 exclusive).
        final int slotCount     = 2;
        final int playerStart   = slotCount;
        final int playerEnd     = slotCount + 27;
        final int hotbarEnd     = slotCount + 36;

        if (index < slotCount) {
            // Machine items go to menu slots 2 to 37. The search runs from the end, so hotbar
            // slots fill first.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(stack, original);
        } else if (container.canPlaceItem(TripHammerAnvilBlockEntity.SLOT_INPUT, stack)) {
            // Items the input slot accepts may only go to slot 0. If it is full, the method
            // returns EMPTY and does not fall through to the inventory and hotbar swap.
            if (!this.moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (index < playerEnd) {
            // A main-inventory item that the machine rejects moves to the hotbar, and a hotbar
            // item moves to the main inventory.
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) {
            return ItemStack.EMPTY;
        }

        // Clears the slot once fully moved; otherwise marks the partial stack changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else                 slot.setChanged();
        // No count change means nothing moved, so EMPTY is returned to tell the caller to stop.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        // onTake receives only the moved amount. For example, 64 original with 40 left passes 24,
        // which also fires the output slot's acquisition event.
        slot.onTake(player, original.copyWithCount(original.getCount() - stack.getCount()));
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof TripHammerAnvilBlockEntity)) return false;
            // Valid only while a trip hammer anvil entity remains at the position and the player
            // is within 8 blocks of its centre (64 = 8 squared).
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
