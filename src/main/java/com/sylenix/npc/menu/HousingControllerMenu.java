/*
 * Provides a menu with player-inventory slots only, used to show a housing controller's validation
 * readouts and to run three server-side button actions. The readouts come from the block entity's
 * ContainerData, which is registered with addDataSlots so its values reach the client menu. The
 * buttons revalidate the housing, clear its assigned worker, or find the nearest eligible laborer,
 * link it to the controller both ways and post a WorkerAssignedEvent.
 */
package com.sylenix.npc.menu;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.api.WorkerClass;
import com.sylenix.npc.api.events.WorkerAssignedEvent;
import com.sylenix.npc.block.HousingControllerBlockEntity;
import com.sylenix.npc.entity.SylenixWorker;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The Housing Controller container — a bare validation display plus the player inventory; no slots
 * hold items. The BE syncs {@link net.minecraft.world.inventory.ContainerData} (valid/inner/bonus/
 * hasWorker/beds/doors/reason) to the client. Menu buttons: 0 = revalidate, 1 = unassign,
 * 2 = assign nearest laborer.
 */
public class HousingControllerMenu extends AbstractContainerMenu {

    public static final int BUTTON_REVALIDATE = 0;
    public static final int BUTTON_UNASSIGN = 1;
    public static final int BUTTON_ASSIGN_NEAREST = 2;

    /**
     * The block entity's own data object on both sides, so each readout reflects whatever is
     * written into it there.
     */
    private final ContainerData data;
    private final HousingControllerBlockEntity be;

    /** Server-side: bind the menu to the live BE. */
    public HousingControllerMenu(int id, Inventory inv, HousingControllerBlockEntity be) {
        super(NpcFacade.HOUSING_MENU.get(), id);
        this.be = be;
        this.data = be.data;
        addPlayerInventory(inv);
        addDataSlots(data);
    }

    /** Client-side: resolve the synced BE from the position the server wrote into the open buffer. */
    public HousingControllerMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The client constructor reads only a block position from the buffer.
        this(id, inv, resolveBe(inv, buf.readBlockPos()));
    }

    private static HousingControllerBlockEntity resolveBe(Inventory inv, BlockPos pos) {
        BlockEntity be = inv.player.level().getBlockEntity(pos);
        if (be instanceof HousingControllerBlockEntity h) return h;
        // When no housing controller is found client-side, a new block entity is built for that
        // position's current block state, so the menu never holds a null block entity.
        return new HousingControllerBlockEntity(pos, inv.player.level().getBlockState(pos));
    }

    private void addPlayerInventory(Inventory inv) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, 31 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, 31 + col * 18, 142));
    }

    // ---- synced readouts -------------------------------------------------

    public boolean valid() { return data.get(HousingControllerBlockEntity.IDX_VALID) != 0; }

    public int innerSize() { return data.get(HousingControllerBlockEntity.IDX_INNER_SIZE); }

    public int moraleBonus() { return data.get(HousingControllerBlockEntity.IDX_MORALE); }

    /**
     * Boolean readouts treat any non-zero synced int as true.
     */
    public boolean hasWorker() { return data.get(HousingControllerBlockEntity.IDX_HAS_WORKER) != 0; }

    public int beds() { return data.get(HousingControllerBlockEntity.IDX_BEDS); }

    public int doors() { return data.get(HousingControllerBlockEntity.IDX_DOORS); }

    /**
     * Returned as the raw synced int, without interpretation.
     */
    public int reason() { return data.get(HousingControllerBlockEntity.IDX_REASON); }

    // ---- button actions --------------------------------------------------

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Records whether the click was handled; an unknown id matches no case and returns false.
        boolean z = false;

        switch (id) {
            case BUTTON_REVALIDATE -> {
                be.revalidate();
                z = true;
            }
            case BUTTON_UNASSIGN -> {
                // Passing null clears the controller's assigned worker.
                be.assignWorker(null);
                z = true;
            }
            case BUTTON_ASSIGN_NEAREST -> z = assignNearestLaborer(player);
        }

        return z;
    }

    /**
     * Bind the nearest unhoused laborer within 16 blocks that is unemployed or employed by the player,
     * if the housing is valid.
     */
    private boolean assignNearestLaborer(Player player) {
        // Returns false on the client, where the level is not a ServerLevel, and when the block
        // entity has no level.
        if (!(be.getLevel() instanceof ServerLevel sl)) return false;
        // A controller with no validation result yet is treated the same as one that failed.
        if (be.validation() == null || !be.validation().valid()) return false;
        // Candidates are laborers within a box reaching 16 blocks beyond the controller block on
        // every side. Each must have no housing and either no employer or this player as employer;
        // the one with the smallest squared distance to the block centre wins.
        SylenixWorker nearest = sl.getEntitiesOfClass(SylenixWorker.class,
                        new AABB(be.getBlockPos()).inflate(16),
                        w -> w.workerClass() == WorkerClass.LABORER && w.housing() == null
                                && (w.employerUUID() == null || w.employerUUID().equals(player.getUUID())))
                .stream().min(Comparator.comparingDouble(w -> w.distanceToSqr(be.getBlockPos().getCenter())))
                .orElse(null);
        if (nearest == null) return false;
        // Both sides of the link are set before the event is posted, so listeners already see the
        // worker's new housing.
        nearest.setHousing(be.getBlockPos());
        be.assignWorker(nearest.getUUID());
        // The event carries the worker's current workstation and pantry along with the new housing
        // position.
        NeoForge.EVENT_BUS.post(new WorkerAssignedEvent(nearest, nearest.workstation(),
                be.getBlockPos(), nearest.pantry()));
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int idx) {
        return ItemStack.EMPTY; // no container slots to shift
    }

    @Override
    public boolean stillValid(Player player) {
        // Stays open while the block entity has a level and the player is within 8 blocks of its
        // centre (squared distance up to 64). A block entity built client-side by resolveBe has no
        // level, so that menu fails this check.
        return be.getLevel() != null
                && be.getBlockPos().distToCenterSqr(player.position()) <= 64.0;
    }
}
