/*
 * Exposes the cement mixer's four item slots and its synced status values to the player's screen,
 * and carries the screen's button presses back to the block entity. The server builds the menu
 * around the block entity and its ContainerData. The client builds a local SimpleContainer and
 * SimpleContainerData and reads the block position from the open-menu buffer. Both routes meet in
 * one private constructor that adds the slots in a fixed order: menu slots 0–3 are the machine,
 * 4–30 the main inventory and 31–39 the hotbar, and quickMoveStack hard-codes those ranges. The
 * getters only read the data array, and clickMenuButton and stillValid reach the world only
 * through the ContainerLevelAccess bound to the block position.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.platform.transfer.sideconfig.SideConfigEndpoint;
import com.sylenix.platform.transfer.sideconfig.SideConfigMenu;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.CementMixerBlockEntity;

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
 * 4-slot menu for {@link CementMixerBlockEntity}:
 * <pre>
 *   [0] quicklime  [1] sand  [2] gravel  →  [3] output (take-only)
 *   player inventory + hotbar
 * </pre>
 *
 * <h3>ContainerData layout (15 entries)</h3>
 * <ul>
 *   <li>0  progressTicks</li>
 *   <li>1  progressTotal</li>
 *   <li>2  waterMb</li>
 *   <li>3  hasMatchedRecipe (0/1)</li>
 *   <li>4  recipeKind</li>
 *   <li>5  speedRpm</li>
 *   <li>6  suAvailable (0/1)</li>
 *   <li>7  onOff (0/1)</li>
 *   <li>8  researchBlocked (0/1)</li>
 *   <li>9–11 face ordinal per side-config endpoint (outside 0–5 = none)</li>
 *   <li>12 ratedRpm</li>
 *   <li>13 bogging (0/1)</li>
 *   <li>14 wearDamage</li>
 * </ul>
 *
 * <p>Button 0 toggles the machine; side-config buttons are handled by {@link SideConfigMenu}.
 */
public class CementMixerMenu extends AbstractContainerMenu {

    /**
     * Input slots sit 18 px apart, one slot width, so 32, 50 and 68 form a touching row, with the
     * output set apart at 116.
     */
    private static final int QUICKLIME_X = 32, QUICKLIME_Y = 34;
    private static final int SAND_X      = 50, SAND_Y      = 34;
    private static final int GRAVEL_X    = 68, GRAVEL_Y    = 34;
    private static final int OUTPUT_X    = 116, OUTPUT_Y   = 34;

    private static final int INV_X = 49, INV_Y = 127;
    /**
     * The last main-inventory row is at 127 + 2*18 = 163, so the hotbar at 185 is one 18 px row
     * plus a 4 px gap below it.
     */
    private static final int HOTBAR_Y = 185;

    /**
     * Bound to the player's level and the block position.
     */
    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final ContainerData data;
    private final Container container;

    /** Server-side constructor. */
    public CementMixerMenu(int containerId,
                           Inventory playerInv,
                           CementMixerBlockEntity be,
                           ContainerData data) {
        // The block entity itself serves as the slot container, so slot reads and writes go
        // straight to the machine's stored items and obey its placement rules.
        this(containerId, playerInv, be, data, be.getBlockPos());
    }

    /** Client-side constructor. */
    public CementMixerMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The local container and data start empty and are filled by the server's slot and data
        // updates.
        this(containerId, playerInv,
                new SimpleContainer(CementMixerBlockEntity.SLOT_COUNT) {
                    @Override
                    public boolean canPlaceItem(int index, ItemStack stack) {
                        // Any stack is accepted in the three inputs and nothing in the output, so
                        // client-side placement checks no recipes.
                        return index == 0
                                || index == 1
                                || index == 2;
                    }
                },
                new SimpleContainerData(CementMixerBlockEntity.CONTAINER_DATA_SIZE),
                buf.readBlockPos());
    }

    private CementMixerMenu(int containerId,
                            Inventory playerInv,
                            Container container,
                            ContainerData data,
                            BlockPos pos) {
        super(Tier2Steam.CEMENT_MIXER_MENU.get(), containerId);
        this.blockPos = pos;
        this.container = container;
        this.data = data;
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        // Throws if the container has fewer than 4 slots, so a mismatched SLOT_COUNT fails when
        // the menu opens rather than at slot access.
        checkContainerSize(container, 4);

        // Slot 0: quicklime
        this.addSlot(new Slot(container, CementMixerBlockEntity.SLOT_QUICKLIME, QUICKLIME_X, QUICKLIME_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                // Defers to the container's rule for this index, so the block entity decides on
                // the server and the override above decides on the client.
                return container.canPlaceItem(CementMixerBlockEntity.SLOT_QUICKLIME, stack);
            }
        });
        // Slot 1: sand
        this.addSlot(new Slot(container, CementMixerBlockEntity.SLOT_SAND, SAND_X, SAND_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(CementMixerBlockEntity.SLOT_SAND, stack);
            }
        });
        // Slot 2: gravel
        this.addSlot(new Slot(container, CementMixerBlockEntity.SLOT_GRAVEL, GRAVEL_X, GRAVEL_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(CementMixerBlockEntity.SLOT_GRAVEL, stack);
            }
        });
        // Slot 3: output (take-only)
        this.addSlot(new Slot(container, CementMixerBlockEntity.SLOT_OUTPUT, OUTPUT_X, OUTPUT_Y) {
            // Every insertion is refused, so players can only take from the output.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });

        // Player inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 form the main grid; row 1, col 2 is inventory slot 9 + 9
                // + 2 = 20, drawn at (49 + 36, 127 + 18) = (85, 145).
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            // Hotbar inventory indices 0–8 become menu slots 31–39.
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
        }

        // Adds one synced slot per data entry in index order, so the client getters read the same
        // positions the server writes.
        this.addDataSlots(data);
    }

    // ── Getters used by the screen ───────────────────────────────────────

    public BlockPos blockPos() { return blockPos; }

    public Direction faceFor(SideConfigEndpoint ep) {
        // The face is stored at IDX_SIDE_CFG_BASE plus the endpoint's ordinal. A value of 2 gives
        // Direction.values()[2] = NORTH, while -1 or 6 give null.
        int ord = data.get(CementMixerBlockEntity.IDX_SIDE_CFG_BASE + ep.ordinal());
        if (ord < 0 || ord >= Direction.values().length) return null;
        return Direction.values()[ord];
    }

    public int  progressTicks()    { return data.get(CementMixerBlockEntity.IDX_PROGRESS_TICKS); }
    public int  progressTotal()    { return data.get(CementMixerBlockEntity.IDX_PROGRESS_TOTAL); }
    public int  waterMb()          { return data.get(CementMixerBlockEntity.IDX_WATER_MB); }
    public boolean hasMatchedRecipe() { return data.get(CementMixerBlockEntity.IDX_HAS_MATCHED_RECIPE) != 0; }
    public int  recipeKind()       { return data.get(CementMixerBlockEntity.IDX_RECIPE_KIND); }
    public int  rpm()       { return data.get(CementMixerBlockEntity.IDX_RPM); }
    public boolean suAvailable()   { return data.get(CementMixerBlockEntity.IDX_SU_AVAILABLE) != 0; }
    /** 1 if the machine is ON; 0 if OFF. */
    public boolean isOn()          { return data.get(CementMixerBlockEntity.IDX_ON_OFF) != 0; }
    /** 1 if blocked by missing research; 0 if research is unlocked. */
    public boolean researchBlocked() { return data.get(CementMixerBlockEntity.IDX_RESEARCH_BLOCKED) != 0; }
    /** Rated RPM. */
    public int  ratedRpm()        { return data.get(CementMixerBlockEntity.IDX_RATED_RPM); }
    /** 1 if currently bogging. */
    public boolean bogging()      { return data.get(CementMixerBlockEntity.IDX_BOGGING) != 0; }
    /** Wear damage points. */
    public int  wear()            { return data.get(CementMixerBlockEntity.IDX_WEAR); }
    /** Wear maximum. */
    public int  wearMax()         { return 512; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Id 0 is tested before the side-config range, so it toggles whatever isSideConfigButton
        // says about 0.
        if (id == 0) {
            // Succeeds only when a mixer still stands at the bound position.
            return access.evaluate((level, pos) -> {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof CementMixerBlockEntity mixer) { mixer.toggleOnOff(); return true; }
                return false;
            }, false);
        }
        if (SideConfigMenu.isSideConfigButton(id)) {
            return access.evaluate((level, pos) -> {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof CementMixerBlockEntity mixer) {
                    // The block state's horizontal FACING is handed to the side-config handler
                    // together with the button id.
                    Direction facing = mixer.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
                    return SideConfigMenu.handle(mixer.sideConfig(), id, facing);
                }
                return false;
            }, false);
        }
        // Any other id is rejected.
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // Copied because moveItemStackTo shrinks stack in place. The copy is both the return value
        // and the baseline for detecting that nothing moved.
        ItemStack original = stack.copy();
        final int beEnd   = 4;
        final int playerStart = beEnd;
        // Ranges are half-open: main inventory 4–30, hotbar 31–39.
        final int playerEnd   = beEnd + 9 * 3;                 // 31
        final int hotbarEnd   = beEnd + 9 * 4;                 // 40

        // Player stacks go to the first input whose rule accepts them, tested quicklime, sand,
        // gravel. With the client's container the quicklime test passes for every stack.
        if (index < beEnd) {
            // BE slot → player inventory
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            // Reports the moved amount, original count minus what remains, to the slot.
            slot.onQuickCraft(stack, original);
        } else if (container.canPlaceItem(CementMixerBlockEntity.SLOT_QUICKLIME, stack)) {
            // Player slot → quicklime
            if (!this.moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (container.canPlaceItem(CementMixerBlockEntity.SLOT_SAND, stack)) {
            // Player slot → sand
            if (!this.moveItemStackTo(stack, 1, 2, false)) return ItemStack.EMPTY;
        } else if (container.canPlaceItem(CementMixerBlockEntity.SLOT_GRAVEL, stack)) {
            // Player slot → gravel
            if (!this.moveItemStackTo(stack, 2, 3, false)) return ItemStack.EMPTY;
        } else if (index < playerEnd) {
            // Main inventory ↔ hotbar
            if (!this.moveItemStackTo(stack, playerEnd, hotbarEnd, false)) return ItemStack.EMPTY;
        } else {
            // Hotbar stacks that fit no input go to the main inventory. A branch that places
            // nothing returns EMPTY without trying another target, so quicklime with slot 0 full
            // stays put.
            if (!this.moveItemStackTo(stack, playerStart, playerEnd, false)) return ItemStack.EMPTY;
        }

        // An emptied slot is cleared outright; otherwise setChanged marks the remaining stack as
        // modified.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();

        // The caller repeats quickMoveStack while it returns a non-empty stack of the same item,
        // so returning EMPTY when nothing moved ends that loop.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.access.evaluate((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof CementMixerBlockEntity)) return false;
            // Distance is compared squared against 8 blocks from the block centre: 7.9 blocks
            // gives 62.41 < 64 and stays open, while exactly 8 gives 64 and closes.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
        }, false);
    }
}
