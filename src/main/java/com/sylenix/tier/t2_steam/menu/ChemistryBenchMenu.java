/*
 * Ties the chemistry bench's five item slots and its synced tank, progress and state values to the
 * player's screen. Screen buttons become toggle, tank-drain and side-config actions on the block
 * entity. The server and client constructors meet in one private constructor: the server passes
 * the block entity and its ContainerData, and the client passes a local SimpleContainer and
 * SimpleContainerData plus the position read from the buffer. Menu slots 0–4 are the bench in the
 * order they are added (two inputs, output, byproduct, gas cylinder), 5–31 the main inventory and
 * 32–40 the hotbar, and quickMoveStack hard-codes those ranges.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigMenu;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.ChemistryBenchBlockEntity;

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
 * 5-slot menu for {@link ChemistryBenchBlockEntity}:
 * <pre>
 *   [0] item in  [1] item in(opt)    [2] item out    [3] byproduct
 *                [4] gas in
 *   player inventory + hotbar
 * </pre>
 *
 * <h3>ContainerData layout (17 entries)</h3>
 * <ul>
 *   <li>0  progressTicks</li>
 *   <li>1  progressTotal</li>
 *   <li>2  fluidIn1Mb</li>
 *   <li>3  fluidIn2Mb</li>
 *   <li>4  fluidOutMb</li>
 *   <li>5  gasInVolumeMl</li>
 *   <li>6  hasMatchedRecipe (0/1)</li>
 *   <li>7  onOff (0/1)</li>
 *   <li>8  researchBlocked (0/1)</li>
 *   <li>9+ face ordinal per side-config endpoint (outside 0–5 = none)</li>
 * </ul>
 */
public class ChemistryBenchMenu extends AbstractContainerMenu {

    private static final int ITEM_IN_1_X = 40, ITEM_IN_1_Y = 34;
    private static final int ITEM_IN_2_X = 58, ITEM_IN_2_Y = 34;
    /**
     * The gas slot at x=92 sits on screen between the inputs and the outputs, yet it is added last
     * and so is menu slot 4.
     */
    private static final int GAS_IN_X    = 92, GAS_IN_Y   = 34;
    private static final int ITEM_OUT_X  = 218, ITEM_OUT_Y = 34;
    private static final int BYPRODUCT_X = 236, BYPRODUCT_Y = 34;

    private static final int INV_X = 71, INV_Y = 135;
    /**
     * The hotbar at 193 sits one 18 px row plus a 4 px gap below the last inventory row at 135 +
     * 2*18 = 171.
     */
    private static final int HOTBAR_Y = 193;

    /**
     * Bound to the player's level and block position; every world action in this menu runs through
     * it.
     */
    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;
    private final Container container;

    /** Server-side constructor. */
    public ChemistryBenchMenu(int containerId,
                              Inventory playerInv,
                              ChemistryBenchBlockEntity be,
                              ContainerData data) {
        // The block entity is the slot container, so its placement rules govern insertion on the
        // server.
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public ChemistryBenchMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Reads the position the server wrote into the open-menu buffer; the local container and
        // data are then filled by server updates.
        this(containerId, playerInv,
                new SimpleContainer(ChemistryBenchBlockEntity.SLOT_COUNT) {
                    @Override
                    public boolean canPlaceItem(int index, ItemStack stack) {
                        // Indices 0, 1 and 4 (both inputs and the gas cylinder) take any stack,
                        // while 2 and 3, the outputs, refuse all.
                        return index == 0
                                || index == 1
                                || index == 4;
                    }
                },
                new SimpleContainerData(ChemistryBenchBlockEntity.CONTAINER_DATA_SIZE),
                buf.readBlockPos());
    }

    private ChemistryBenchMenu(int containerId,
                               Inventory playerInv,
                               Container container,
                               ContainerData data,
                               BlockPos pos) {
        super(Tier2Steam.CHEMISTRY_BENCH_MENU.get(), containerId);
        this.blockPos = pos;
        this.container = container;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // Throws if the container holds fewer than 5 slots.
        checkContainerSize(container, 5);

        // Slot 0: item in 1
        this.addSlot(new Slot(container, ChemistryBenchBlockEntity.SLOT_ITEM_IN_1,
                ITEM_IN_1_X, ITEM_IN_1_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                // Delegates to the container's rule for the first input's index.
                return container.canPlaceItem(ChemistryBenchBlockEntity.SLOT_ITEM_IN_1, stack);
            }
        });
        // Slot 1: item in 2
        this.addSlot(new Slot(container, ChemistryBenchBlockEntity.SLOT_ITEM_IN_2,
                ITEM_IN_2_X, ITEM_IN_2_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(ChemistryBenchBlockEntity.SLOT_ITEM_IN_2, stack);
            }
        });
        // Slot 2: item output (take-only)
        this.addSlot(new Slot(container, ChemistryBenchBlockEntity.SLOT_ITEM_OUT,
                ITEM_OUT_X, ITEM_OUT_Y) {
            // Output and byproduct refuse every insertion and only allow taking.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        // Slot 3: byproduct (take-only)
        this.addSlot(new Slot(container, ChemistryBenchBlockEntity.SLOT_BYPRODUCT_OUT,
                BYPRODUCT_X, BYPRODUCT_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        // Slot 4: gas-in delivery
        this.addSlot(new Slot(container, ChemistryBenchBlockEntity.SLOT_GAS_IN_CYLINDER,
                GAS_IN_X, GAS_IN_Y) {
            // Added fifth, so this is menu slot 4 whatever value SLOT_GAS_IN_CYLINDER has;
            // quickMoveStack targets it by the menu range 4–5.
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(ChemistryBenchBlockEntity.SLOT_GAS_IN_CYLINDER, stack);
            }
        });

        // Player inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Row 2, col 8 is inventory slot 9 + 18 + 8 = 35, drawn at (71 + 144, 135 + 36) =
                // (215, 171).
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
        }

        // Registers the data entries in index order for syncing, which keeps the getters' indices
        // aligned on the client.
        this.addDataSlots(data);
    }

    // ── Getters used by the screen ───────────────────────────────────────

    public BlockPos blockPos()        { return blockPos; }
    public int  progressTicks()  { return data.get(ChemistryBenchBlockEntity.IDX_PROGRESS_TICKS); }
    public Direction faceFor(SideConfigEndpoint ep) {
        // The endpoint's face is at IDX_SIDE_CFG_BASE plus its ordinal. Values 0–5 index
        // Direction.values(), so 3 gives SOUTH, while anything else gives null.
        int ord = data.get(ChemistryBenchBlockEntity.IDX_SIDE_CFG_BASE + ep.ordinal());
        if (ord < 0 || ord >= Direction.values().length) return null;
        return Direction.values()[ord];
    }

    public int  progressTotal()  { return data.get(ChemistryBenchBlockEntity.IDX_PROGRESS_TOTAL); }
    public int  fluidIn1Mb()     { return data.get(ChemistryBenchBlockEntity.IDX_FLUID_IN_1_MB); }
    public int  fluidIn2Mb()     { return data.get(ChemistryBenchBlockEntity.IDX_FLUID_IN_2_MB); }
    public int  fluidOutMb()     { return data.get(ChemistryBenchBlockEntity.IDX_FLUID_OUT_MB); }
    public int  gasInVolumeMl()  { return data.get(ChemistryBenchBlockEntity.IDX_GAS_IN_VOLUME_ML); }
    public boolean hasMatchedRecipe() { return data.get(ChemistryBenchBlockEntity.IDX_HAS_MATCHED_RECIPE) != 0; }
    /** 1 if the machine is ON; 0 if OFF. */
    public boolean isOn()        { return data.get(ChemistryBenchBlockEntity.IDX_ON_OFF) != 0; }
    /** 1 if blocked by missing research; 0 if research is unlocked. */
    public boolean researchBlocked() { return data.get(ChemistryBenchBlockEntity.IDX_RESEARCH_BLOCKED) != 0; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Id 0 is checked before the drain and side-config ids, so it always toggles.
        if (id == 0) {
            return access.evaluate((level, pos) -> {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof ChemistryBenchBlockEntity bench) { bench.toggleOnOff(); return true; }
                return false;
            }, false);
        }
        // Buttons 1–3 drain tanks 0–2
        if (id == 1 || id == 2 || id == 3) {
            // Button ids map to tank indices one lower, so id 3 drains tank 2.
            final int tankIdx = switch (id) {
                case 1 -> 0;
                case 2 -> 1;
                case 3 -> 2;
                default -> -1;
            };
            return access.evaluate((level, pos) -> {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof ChemistryBenchBlockEntity bench) {
                    // The clicking player is passed along, and the button reports success whenever
                    // a bench is present, whatever the drain did.
                    bench.drainTank(tankIdx, player);
                    return true;
                }
                return false;
            }, false);
        }
        if (SideConfigMenu.isSideConfigButton(id)) {
            return access.evaluate((level, pos) -> {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof ChemistryBenchBlockEntity bench) {
                    // The bench's horizontal FACING goes to the side-config handler with the id.
                    Direction facing = bench.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
                    return SideConfigMenu.handle(bench.sideConfig(), id, facing);
                }
                return false;
            }, false);
        }
        // Ids matching no branch are rejected.
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // The copy survives moveItemStackTo shrinking stack, serving as the return value and the
        // no-progress baseline.
        ItemStack original = stack.copy();
        final int beEnd   = 5;
        final int playerStart = beEnd;
        // Ranges are half-open: main inventory 5–31, hotbar 32–40.
        final int playerEnd   = beEnd + 9 * 3;                        // 32
        final int hotbarEnd   = beEnd + 9 * 4;                        // 41

        // Player stacks are tried against the gas-cylinder rule first, then the first input's
        // rule, whose match may fill either input (range 0–2). With the client's container the gas
        // test accepts every stack.
        if (index < beEnd) {
            // Bench stacks, outputs included, go to player slots 5–40, filled from the hotbar end
            // because of the reverse flag.
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            // Passes the moved amount, original count minus the remainder, to the slot.
            slot.onQuickCraft(stack, original);
        } else if (container.canPlaceItem(ChemistryBenchBlockEntity.SLOT_GAS_IN_CYLINDER, stack)) {
            // Player slot → gas-in delivery
            if (!this.moveItemStackTo(stack, 4, 5, false)) return ItemStack.EMPTY;
        } else if (container.canPlaceItem(ChemistryBenchBlockEntity.SLOT_ITEM_IN_1, stack)) {
            // Player slot → item in 1 or 2
            if (!this.moveItemStackTo(stack, 0, 2, false)) return ItemStack.EMPTY;
        } else if (index < playerEnd) {
            // Main-inventory stacks that no bench slot takes move to the hotbar.
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            // Hotbar stacks move to the main inventory; a failed move here, as in every branch,
            // returns EMPTY without trying elsewhere.
            if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) return ItemStack.EMPTY;
        }

        // An emptied slot is cleared; otherwise setChanged marks the partial stack as modified.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();

        // Returning EMPTY when nothing moved stops the caller, which repeats quickMoveStack while
        // it gets back the same item.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof ChemistryBenchBlockEntity)) return false;
            // Open only while a bench is at the position and the player is within 8 blocks of its
            // centre, compared squared: 64.0 = 8*8.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
