/*
 * Models the bakery's screen: four machine slots (flour, yeast, dough and a take-only bread slot),
 * then the player's 27 main-inventory and 9 hotbar slots, plus the machine's synced values for
 * progress, water, status, steam pressure and side-config faces. The server constructor wraps the
 * live block entity, and the client constructor builds a SimpleContainer and SimpleContainerData
 * of the same sizes and reads the position from the opening buffer. Both pass through one private
 * constructor, so slot order is identical on each side. Button clicks go to SideConfigMenu,
 * quickMoveStack routes shift-clicks, and stillValid closes the menu once the bakery is gone or
 * the player is too far away.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigMenu;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.BakeryBlockEntity;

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

/**
 * 4-slot menu for {@link BakeryBlockEntity}:
 * <pre>
 *   [0] flour  [1] yeast  →  [2] dough  →  [3] bread (take-only)
 *   player inventory + hotbar
 * </pre>
 *
 * <p>ContainerData (12 entries): 0 progressTicks, 1 progressTotal, 2 recipeKind, 3 waterMb,
 * 4 status, 5 steamPressureX10, 6–11 face ordinal per side-config endpoint (outside 0–5 = none).
 * There is no on/off button; side-config buttons are handled by {@link SideConfigMenu}.
 */
public class BakeryMenu extends AbstractContainerMenu {

    /**
     * Flour and yeast share one column 22 px apart (y 26 and 48), with dough and bread on the row
     * midway between them at y 37.
     */
    private static final int FLOUR_X = 24, FLOUR_Y = 26;
    private static final int YEAST_X = 24, YEAST_Y = 48;
    private static final int DOUGH_X = 80, DOUGH_Y = 37;
    private static final int OUT_X   = 136, OUT_Y  = 37;

    /**
     * Top-left of the 3×9 main grid of 18 px slots, which ends at y 107 + 54 = 161, so the hotbar
     * at 165 sits 4 px below it.
     */
    private static final int INV_X = 49, INV_Y = 107;
    private static final int HOTBAR_Y = 165;

    /**
     * Runs lambdas against the player's level at the bakery's position; clickMenuButton and
     * stillValid both go through it.
     */
    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;
    private final Container container;

    /** Server-side constructor. */
    public BakeryMenu(int containerId, Inventory playerInv, BakeryBlockEntity be, ContainerData data) {
        // The block entity is passed as the Container, so slots read and write the bakery's own
        // inventory directly.
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public BakeryMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Expects the opening buffer to begin with the bakery's BlockPos; only sizes must match
        // the server, since contents and values arrive through menu sync.
        this(containerId, playerInv,
                new SimpleContainer(BakeryBlockEntity.SLOT_COUNT) {
                    @Override
                    public boolean canPlaceItem(int index, ItemStack stack) {
                        // Mirrors the bakery: the three inputs take any stack, the bread slot none.
                        return index == 0 || index == 1 || index == 2;
                    }
                },
                new SimpleContainerData(BakeryBlockEntity.CONTAINER_DATA_SIZE),
                buf.readBlockPos());
    }

    /**
     * Shared by both constructors, so menu indices line up on both sides: machine 0–3, main
     * inventory 4–30 and hotbar 31–39.
     */
    private BakeryMenu(int containerId, Inventory playerInv, Container container,
                       ContainerData data, BlockPos pos) {
        super(Tier2Steam.BAKERY_MENU.get(), containerId);
        this.blockPos = pos;
        this.container = container;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // Fails fast if the container holds fewer than SLOT_COUNT slots, before any slot is bound
        // to an index that would not exist.
        checkContainerSize(container, BakeryBlockEntity.SLOT_COUNT);

        // Each input slot defers to the container's canPlaceItem for its own index, so the
        // placement rule is the block entity's on the server and the local container's on the
        // client.
        this.addSlot(new Slot(container, BakeryBlockEntity.SLOT_FLOUR, FLOUR_X, FLOUR_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(BakeryBlockEntity.SLOT_FLOUR, stack);
            }
        });
        this.addSlot(new Slot(container, BakeryBlockEntity.SLOT_YEAST, YEAST_X, YEAST_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(BakeryBlockEntity.SLOT_YEAST, stack);
            }
        });
        this.addSlot(new Slot(container, BakeryBlockEntity.SLOT_DOUGH, DOUGH_X, DOUGH_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(BakeryBlockEntity.SLOT_DOUGH, stack);
            }
        });
        // Bread output (take-only)
        this.addSlot(new Slot(container, BakeryBlockEntity.SLOT_OUTPUT, OUT_X, OUT_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });

        // Main inventory uses player indices 9–35 in row-major order, e.g. row 2, col 8 → index 35
        // at x 49 + 144 = 193, y 107 + 36 = 143.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        // Registers every ContainerData index for syncing; the getters below read these synced
        // values.
        this.addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }

    /** World face mapped to an endpoint, or null when the endpoint has none. */
    public Direction faceFor(SideConfigEndpoint ep) {
        // The endpoint faces sit at consecutive indices from IDX_SIDE_CFG_BASE, in
        // SideConfigEndpoint ordinal order.
        int ord = data.get(BakeryBlockEntity.IDX_SIDE_CFG_BASE + ep.ordinal());
        // Any value outside 0–5 (e.g. -1 or 6) means no face and returns null; the check also
        // guards the array index.
        if (ord < 0 || ord >= Direction.values().length) return null;
        return Direction.values()[ord];
    }

    public int progressTicks()    { return data.get(BakeryBlockEntity.IDX_PROGRESS); }
    public int progressTotal()    { return data.get(BakeryBlockEntity.IDX_PROGRESS_TOTAL); }
    public int recipeKind()       { return data.get(BakeryBlockEntity.IDX_RECIPE_KIND); }
    public int waterMb()          { return data.get(BakeryBlockEntity.IDX_WATER_MB); }
    public int status()           { return data.get(BakeryBlockEntity.IDX_STATUS); }
    public int steamPressureX10() { return data.get(BakeryBlockEntity.IDX_STEAM_PRESSURE_X10); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids that are not side-config buttons are refused before the world is touched.
        if (!SideConfigMenu.isSideConfigButton(id)) return false;
        return access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof BakeryBlockEntity bakery) {
                // The block's horizontal facing is passed to SideConfigMenu.handle together with
                // the id and the bakery's side config, and handle's result is returned.
                Direction facing = bakery.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
                return SideConfigMenu.handle(bakery.sideConfig(), id, facing);
            }
            // If the block at the position is no longer a bakery, the click changes nothing and
            // reports false.
            return false;
        }, false);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Menu index bounds are derived from SLOT_COUNT, and each end value is exclusive.
        final int beEnd       = BakeryBlockEntity.SLOT_COUNT;   // 4
        final int playerStart = beEnd;
        final int playerEnd   = beEnd + 9 * 3;                  // 31
        final int hotbarEnd   = beEnd + 9 * 4;                  // 40

        // A player-side stack is offered to the inputs only when the container accepts it in the
        // flour slot; that one check stands for all three input slots.
        if (index < beEnd) {
            // Machine slot → player inventory, hotbar end first.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            // Hands the before and after stacks to the slot's quick-craft hook, which works from
            // the difference in their counts.
            slot.onQuickCraft(stack, original);
        } else if (container.canPlaceItem(BakeryBlockEntity.SLOT_FLOUR, stack)) {
            // Player slot → the inputs (flour, yeast, dough); a stack joins a matching one first.
            if (!this.moveItemStackTo(stack, 0, BakeryBlockEntity.SLOT_OUTPUT, false)) return ItemStack.EMPTY;
        } else if (index < playerEnd) {
            // A main-inventory stack (4–30) that the inputs refuse moves to the hotbar (31–39).
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            // A hotbar stack (31–39) moves to the main inventory (4–30).
            if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) return ItemStack.EMPTY;
        }

        // moveItemStackTo shrinks stack in place, so an emptied source slot is cleared and a
        // partly moved one is marked changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // EMPTY ends the repeated shift-click when no items left the slot; otherwise onTake runs
        // and the pre-move copy is returned.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the bakery is gone or the squared distance to the block centre
        // reaches 64; a player exactly 8 blocks off along one axis is already out.
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof BakeryBlockEntity)) return false;
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
