/*
 * Builds the edge runner mill's screen. An input slot and a take-only output come first, then 27
 * main-inventory and 9 hotbar slots, and the block entity's synced data is read through its named
 * indices. On the server the bed block entity supplies the container and the data. On the client a
 * SimpleContainer and a data array sized by CONTAINER_DATA_SIZE are used, and the position comes
 * from the open-menu buffer. Besides routing shift-clicks, the menu decodes each side-config
 * endpoint's face from the data and passes side-config button ids to the bed's side config.
 */
package com.sylenix.tier.t1_mechanical.menu;

import com.sylenix.platform.event.PlatformEvents;
import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigMenu;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.EdgeRunnerBedBlockEntity;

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
 * Edge runner mill menu — one input slot and one output slot, followed by the player inventory
 * and hotbar; the side-config drawer's buttons are handled here.
 */
public class EdgeRunnerMenu extends AbstractContainerMenu {

    // Slot coordinates.
    private static final int INPUT_X  = 44;
    private static final int INPUT_Y  = 34;
    private static final int OUTPUT_X = 152;
    private static final int OUTPUT_Y = 34;

    private static final int INV_X    = 25;
    /**
     * Columns 18 pixels apart put the nine slots at x 25 to 169; the rows are at y 127, 145 and
     * 163, and the hotbar is at 185.
     */
    private static final int INV_Y    = 127;
    private static final int HOTBAR_Y = 185;

    private final ContainerLevelAccess access;
    private final BlockPos             blockPos;
    private final ContainerData        data;
    private final Container            container;

    /** Server-side constructor. */
    public EdgeRunnerMenu(int containerId, Inventory playerInv, EdgeRunnerBedBlockEntity be, ContainerData data) {
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public EdgeRunnerMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The client's two-slot container takes anything in slot 0; the server decides.
        this(containerId, playerInv, new SimpleContainer(EdgeRunnerBedBlockEntity.SLOT_COUNT) {
            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                // Only the input index answers true, so on the client the output and any other
                // index refuse placement.
                return slot == EdgeRunnerBedBlockEntity.SLOT_INPUT;
            }
        }, new SimpleContainerData(EdgeRunnerBedBlockEntity.CONTAINER_DATA_SIZE), buf.readBlockPos());
    }

    private EdgeRunnerMenu(int containerId, Inventory playerInv, Container container, ContainerData data, BlockPos pos) {
        super(Tier1Mechanical.EDGE_RUNNER_MENU.get(), containerId);
        this.blockPos  = pos;
        this.container = container;
        this.data      = data;
        this.access    = ContainerLevelAccess.create(playerInv.player.level(), pos);

        checkContainerSize(container, EdgeRunnerBedBlockEntity.SLOT_COUNT);

        this.addSlot(new Slot(container, EdgeRunnerBedBlockEntity.SLOT_INPUT, INPUT_X, INPUT_Y) {
            @Override public boolean mayPlace(ItemStack s) { return container.canPlaceItem(EdgeRunnerBedBlockEntity.SLOT_INPUT, s); }
        });
        this.addSlot(new Slot(container, EdgeRunnerBedBlockEntity.SLOT_OUTPUT, OUTPUT_X, OUTPUT_Y) {
            // Placement is refused; onTake publishes the acquired event only for a ServerPlayer,
            // before the base bookkeeping runs.
            @Override public boolean mayPlace(ItemStack s) { return false; }
            @Override public void onTake(Player player, ItemStack taken) {
                if (player instanceof ServerPlayer sp) {
                    PlatformEvents.publishItemAcquired(sp, taken);
                }
                super.onTake(player, taken);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player slot 9 + row * 9 + col: row 2, col 8 is slot 35, drawn at x 169, y 163.
                addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        addDataSlots(data);
    }

    public BlockPos blockPos()  { return blockPos; }
    public int progressTicks()  { return data.get(EdgeRunnerBedBlockEntity.IDX_PROGRESS_TICKS); }
    public int progressTotal()  { return data.get(EdgeRunnerBedBlockEntity.IDX_PROGRESS_TOTAL); }
    public int currentRpm()     { return data.get(EdgeRunnerBedBlockEntity.IDX_CACHED_RPM); }
    /**
     * Flags are stored as ints, and any nonzero value reads as true.
     */
    public boolean wetActive()  { return data.get(EdgeRunnerBedBlockEntity.IDX_WET_AVAILABLE) != 0; }
    public int ratedRpm()       { return data.get(EdgeRunnerBedBlockEntity.IDX_RATED_RPM); }
    public boolean bogging()    { return data.get(EdgeRunnerBedBlockEntity.IDX_BOGGING) != 0; }
    public int wear()           { return data.get(EdgeRunnerBedBlockEntity.IDX_WEAR); }
    /** Fixed ceiling; not synced through the data. */
    public int wearMax()        { return 512; }

    public Direction faceFor(SideConfigEndpoint endpoint) {
        // Endpoint faces sit at IDX_SIDE_CFG_BASE plus the endpoint ordinal; -1 means none.
        int ord = data.get(EdgeRunnerBedBlockEntity.IDX_SIDE_CFG_BASE + endpoint.ordinal());
        // The index follows Direction.values(): 2 gives NORTH, while -1 or anything above 5 gives
        // null.
        return ord < 0 || ord >= Direction.values().length ? null : Direction.values()[ord];
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids outside the side-config set fall through to false, so the menu handles no other
        // buttons.
        if (SideConfigMenu.isSideConfigButton(id)) {
            // Acts on the live bed at the menu's position and returns false if no bed is there any
            // more.
            return access.evaluate((level, pos) -> {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof EdgeRunnerBedBlockEntity bed) {
                    // NORTH is passed on every call, whatever the bed's placement; handle's result
                    // becomes the click result.
                    return SideConfigMenu.handle(bed.sideConfig(), id, Direction.NORTH);
                }
                return false;
            }, false);
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // Machine slots lie below SLOT_COUNT, the main inventory runs to SLOT_COUNT + 27 and the
        // hotbar to SLOT_COUNT + 36, both exclusive; these ranges hold only while SLOT_COUNT
        // machine slots were added first.
        final int slotCount   = EdgeRunnerBedBlockEntity.SLOT_COUNT;
        final int playerStart = slotCount;
        final int playerEnd   = slotCount + 27;
        final int hotbarEnd   = slotCount + 36;

        if (index < slotCount) {
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else if (container.canPlaceItem(0, stack)) {
            if (!this.moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (index < playerEnd) {
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else                 slot.setChanged();
        // Nothing moved, so EMPTY stops the base menu's repeat; a non-empty return makes it try
        // again while the slot holds the same item.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        // Only the moved part is reported: 32 items with room for 10 leave 22, so the output slot
        // publishes 10.
        slot.onTake(player, original.copyWithCount(original.getCount() - stack.getCount()));
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof EdgeRunnerBedBlockEntity)) return false;
            // Under 64 squared means closer than 8 blocks to the block centre; a missing or
            // replaced bed closes the menu at any distance.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
