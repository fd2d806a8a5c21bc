package com.sylenix.npc.menu;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.profession.station.ForemanStationBlockEntity;
import com.sylenix.npc.profession.station.StationJobType;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Menu for {@link ForemanStationBlockEntity}: a 3x3 ghost grid at {@code GHOST_X}/{@code GHOST_Y}
 * plus the player inventory at {@code INV_X}/{@code INV_Y} and hotbar at {@code HOTBAR_Y}; slots sit
 * one pixel inside those origins.
 *
 * Ghost cells are seeded at construction from the station's BE (craftGrid for CRAFT, haulFilter
 * otherwise) and persisted back to the BE on stamp.
 */
public class ForemanStationMenu extends AbstractContainerMenu {

    public static final int GHOST_X = 16;
    public static final int GHOST_Y = 84;
    public static final int INV_X = 49;
    public static final int INV_Y = 150;
    public static final int HOTBAR_Y = 208;

    @Nullable private final ForemanStationBlockEntity be;
    /**
     * Menu-local copy of the grid. Edits reach the block entity only through stampGhost.
     */
    private final SimpleContainer ghost = new SimpleContainer(9);

    public ForemanStationMenu(int id, Inventory inv, ForemanStationBlockEntity be) {
        super(NpcFacade.FOREMAN_STATION_MENU.get(), id);
        this.be = be;
        seedGhostFromBe();
        // Slot indices: ghost 0..8, player main 9..35, hotbar 36..44.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++)
                addSlot(new GhostSlot(ghost, r * 3 + c, GHOST_X + 1 + c * 18, GHOST_Y + 1 + r * 18));
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inv, 9 + r * 9 + c, INV_X + 1 + c * 18, INV_Y + 1 + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(inv, c, INV_X + 1 + c * 18, HOTBAR_Y + 1));
    }

    public ForemanStationMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // A position with no block entity casts to null, which leaves an empty ghost grid and a
        // menu stillValid rejects.
        this(id, inv, (ForemanStationBlockEntity) inv.player.level().getBlockEntity(buf.readBlockPos()));
    }

    private void seedGhostFromBe() {
        if (be == null) return;
        List<ItemStack> cells = be.jobType() == StationJobType.CRAFT ? be.craftGrid() : be.haulFilter();
        // Stacks are copied so ghost edits don't touch the block entity's lists. Cells beyond the
        // list stay empty, and list entries past 9 are ignored.
        for (int i = 0; i < 9 && i < cells.size(); i++) ghost.setItem(i, cells.get(i).copy());
    }

    @Nullable public ForemanStationBlockEntity be() { return be; }

    /**
     * Clears ghost cell {@code cellIndex} or stamps a 1-item copy of the carried stack into it, and
     * persists the cell to the BE. Ignored when the job type has no ghost grid or the index is out of range.
     */
    public void stampGhost(int cellIndex, boolean clear) {
        // Silently ignores calls when there is no block entity, the job type has no ghost grid, or
        // the index is outside 0..8.
        if (be == null || !be.jobType().usesGhostGrid() || cellIndex < 0 || cellIndex >= 9) return;
        // Never consumes the carried stack. An empty carried stack yields an empty stamp, which
        // clears the cell like clear=true.
        ItemStack stamp = clear ? ItemStack.EMPTY : getCarried().copyWithCount(1);
        ghost.setItem(cellIndex, stamp);
        // Writes to the same list seedGhostFromBe reads: the craft grid for CRAFT, the haul filter
        // for every other job type.
        if (be.jobType() == StationJobType.CRAFT)
            be.setCraftCell(cellIndex, stamp);
        else
            be.setHaulCell(cellIndex, stamp);
    }

    @Override
    public ItemStack quickMoveStack(Player p, int slotIndex) {
        // Shift-click does nothing here, so ghost cells are filled only by stamping.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player p) {
        if (be == null) return false;
        return p.level().getBlockEntity(be.getBlockPos()) == be
                && p.distanceToSqr(be.getBlockPos().getX() + 0.5, be.getBlockPos().getY() + 0.5,
                be.getBlockPos().getZ() + 0.5) < 64.0;
    }
}
