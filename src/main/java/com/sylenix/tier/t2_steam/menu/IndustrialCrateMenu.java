package com.sylenix.tier.t2_steam.menu;

import com.sylenix.quest.event.hooks.CrateFilterConfiguredHooks;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.IndustrialCrateBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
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
 * 54-slot chest menu + 9-slot filter-template zone for {@link IndustrialCrateBlockEntity}.
 *
 * <h3>Slot indices</h3>
 * <pre>
 *   [0 .. 53]  BE main slots
 *   [54 .. 62] BE filter-template slots (FilterTemplateSlot)
 * </pre>
 *
 * <h3>Layout</h3>
 * <ul>
 *   <li>6×9 main grid at (11,22)</li>
 *   <li>3×3 filter grid at (65,140)</li>
 *   <li>Player inventory at (11,204), hotbar at (11,262)</li>
 * </ul>
 *
 * <h3>ContainerData</h3>
 * <ul>
 *   <li>0 — filterEnabled flag (0 or 1)</li>
 * </ul>
 *
 * <h3>shift-click</h3>
 * Main → player inventory. Filter → player inventory. Player inv → main first, then between
 * inventory and hotbar; filter slots are never auto-filled.
 */
public class IndustrialCrateMenu extends AbstractContainerMenu {

    /**
     * 63 block entity slots in all: main at menu indices 0–53, filter templates at 54–62.
     */
    public static final int MAIN_SLOT_COUNT   = 54;
    public static final int FILTER_SLOT_COUNT = 9;
    public static final int BE_SLOT_COUNT     = MAIN_SLOT_COUNT + FILTER_SLOT_COUNT;

    public static final int FILTER_SLOT_START = MAIN_SLOT_COUNT;          // 54

    // Main grid: 6 rows × 9 cols starting at (11, 22).
    private static final int MAIN_GRID_X      = 11;
    private static final int MAIN_GRID_Y      = 22;

    // Filter grid: 3×3 at (65, 140).
    private static final int FILTER_GRID_X    = 65;
    /**
     * x 65 = 11 + 3×18, so the filter grid lines up with the fourth main column.
     */
    private static final int FILTER_GRID_Y    = 140;

    // Player inventory: 3 rows at (11, 204) + 18px each; hotbar at (11, 262).
    private static final int INV_X            = 11;
    private static final int INV_Y            = 204;
    /**
     * Hotbar y 262 = 204 + 3×18 + a 4 px gap.
     */
    private static final int HOTBAR_Y         = 262;

    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;
    private final Container mainContainer;
    private final Container filterContainer;

    /** Server-side constructor. */
    public IndustrialCrateMenu(int containerId,
                               Inventory playerInv,
                               IndustrialCrateBlockEntity be,
                               ContainerData data) {
        // Main slots use the block entity directly, and filter slots use a separate view of its
        // template. Each container is indexed from 0: 0–53 and 0–8.
        this(containerId, playerInv, be, be.filterContainerView(), data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public IndustrialCrateMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Sizes must match the server: 54 main slots, 9 filter slots and 1 data entry.
        this(containerId, playerInv,
                new SimpleContainer(MAIN_SLOT_COUNT),
                new SimpleContainer(FILTER_SLOT_COUNT),
                new SimpleContainerData(IndustrialCrateBlockEntity.CONTAINER_DATA_SIZE),
                buf.readBlockPos());
    }

    private IndustrialCrateMenu(int containerId,
                                Inventory playerInv,
                                Container mainContainer,
                                Container filterContainer,
                                ContainerData data,
                                BlockPos pos) {
        super(Tier2Steam.INDUSTRIAL_CRATE_MENU.get(), containerId);
        this.blockPos = pos;
        this.mainContainer = mainContainer;
        this.filterContainer = filterContainer;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // Each call throws if its container is smaller than the expected count.
        checkContainerSize(mainContainer, MAIN_SLOT_COUNT);
        checkContainerSize(filterContainer, FILTER_SLOT_COUNT);

        // Main slots 0-53 (6 rows × 9 cols)
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Container index for the main grid, 0–53, row by row.
                int idx = row * 9 + col;
                this.addSlot(new Slot(mainContainer, idx,
                        MAIN_GRID_X + col * 18, MAIN_GRID_Y + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // getContainerSlot returns this slot's idx, so each main slot applies the
                        // container rule for its own position.
                        return mainContainer.canPlaceItem(getContainerSlot(), stack);
                    }
                });
            }
        }

        // Filter slots 54-62 (3×3, FilterTemplateSlot)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Filter container index 0–8, which lands at menu index 54 + idx.
                int idx = row * 3 + col;
                this.addSlot(new FilterTemplateSlot(filterContainer, idx,
                        FILTER_GRID_X + col * 18, FILTER_GRID_Y + row * 18));
            }
        }

        // Player inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col,
                        INV_X + col * 18, INV_Y + row * 18));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
        }

        this.addDataSlots(data);
    }

    public BlockPos blockPos() { return blockPos; }

    /** 1 if the recipe filter is enabled; 0 if disabled. */
    public boolean isFilterEnabled() { return data.get(IndustrialCrateBlockEntity.IDX_FILTER_ENABLED) != 0; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only button 0 is handled; it toggles the filter.
        if (id != 0) return false;
        return access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof IndustrialCrateBlockEntity crate) {
                // The checks below run after the toggle. So the hook fires only on the click that
                // turns the filter on, and only where the player is a ServerPlayer.
                crate.toggleFilter();
                // Fire the filter-configured hook only when the filter is enabled and
                // at least one template slot is non-empty: the flag alone doesn't
                // guarantee the player set up a filter.
                if (crate.isFilterEnabled()
                        && hasAnyFilterTemplateEntry(crate)
                        && player instanceof ServerPlayer sp) {
                    CrateFilterConfiguredHooks.onCrateFilterConfigured(sp);
                }
                return true;
            }
            return false;
        }, false);
    }

    /**
     * True if at least one of the filter-template slots has a non-empty
     * ItemStack. Used to discriminate a real "filter configured" action from
     * toggling the flag on/off with no template content.
     */
    private static boolean hasAnyFilterTemplateEntry(IndustrialCrateBlockEntity crate) {
        // Stops at the first non-empty entry; an empty or all-empty template returns false.
        NonNullList<ItemStack> template = crate.filterTemplate();
        for (int i = 0; i < template.size(); i++) {
            if (!template.get(i).isEmpty()) return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        final int beStart    = 0;
        // The main rows end at 63 + 27 = 90, and the hotbar ends at 63 + 36 = 99.
        final int beEnd      = BE_SLOT_COUNT;                // 63
        final int filterEnd  = beEnd;                         // 63
        final int playerStart = filterEnd;
        final int playerEnd   = filterEnd + 9 * 3;            // 90
        final int hotbarEnd   = filterEnd + 9 * 4;            // 99

        // Main and filter slots unload into the whole player area, hotbar end first.
        if (index < MAIN_SLOT_COUNT) {
            // Main → player inventory
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
        } else if (index < BE_SLOT_COUNT) {
            // Filter → player inventory
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
        } else {
            // Player → main
            if (!this.moveItemStackTo(stack, beStart, MAIN_SLOT_COUNT, false)) {
                // Only reached when nothing fit into the main slots; a partial move into main
                // stops there. Filter slots are never a target.
                if (index < playerEnd) {
                    if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
                } else {
                    if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) return ItemStack.EMPTY;
                }
            }
        }

        // An emptied slot is set to EMPTY; otherwise it is marked changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        // Returning EMPTY on no progress makes vanilla's shift-click loop stop.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof IndustrialCrateBlockEntity)) return false;
            // The square of 8 blocks, measured from the block centre.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
