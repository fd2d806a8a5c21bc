/*
 * Container menu for the crusher station: an input slot, an output slot that refuses placement,
 * then the 36 player inventory slots, plus the block entity's three values synced as data slots.
 * The server side wraps the real block entity; the buffer constructor reads a BlockPos and wraps
 * whatever block entity the client has there. Menu buttons unassign the worker or assign the
 * nearest eligible laborer, updating both the worker's workstation and the block entity's record.
 * The screen reads progress through the synced data and worker details through the block entity.
 */
package com.sylenix.npc.menu;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.api.WorkerClass;
import com.sylenix.npc.api.events.WorkerAssignedEvent;
import com.sylenix.npc.block.ManualCrusherStationBlockEntity;
import com.sylenix.npc.entity.SylenixWorker;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public class ManualCrusherStationMenu extends AbstractContainerMenu {
    /**
     * Button ids handled by clickMenuButton; they must match the ids the screen sends.
     */
    public static final int BUTTON_UNASSIGN = 0;
    public static final int BUTTON_ASSIGN_NEAREST = 1;

    private final SimpleContainer oreInput;
    private final SimpleContainer dustOutput;
    private final ContainerData data;
    private final ManualCrusherStationBlockEntity be;

    public ManualCrusherStationMenu(int containerId, Inventory playerInventory, ManualCrusherStationBlockEntity blockEntity) {
        super(NpcFacade.MANUAL_CRUSHER_MENU.get(), containerId);
        this.be = blockEntity;
        this.oreInput = blockEntity.oreInput();
        this.dustOutput = blockEntity.dustOutput();
        this.data = blockEntity.data;

        // Slot 0 is input and slot 1 output; quickMoveStack relies on this order, with player
        // slots starting at 2.
        addSlot(new Slot(oreInput, 0, 66, 65));
        addSlot(new Slot(dustOutput, 0, 138, 65) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });

        addPlayerInventory(playerInventory);
        addDataSlots(data);
    }

    public ManualCrusherStationMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, resolveBe(playerInventory, buf.readBlockPos()));
    }

    // Falls back to a detached block entity when none is present at the position.
    private static ManualCrusherStationBlockEntity resolveBe(Inventory playerInventory, BlockPos pos) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof ManualCrusherStationBlockEntity station) return station;
        return new ManualCrusherStationBlockEntity(pos, playerInventory.player.level().getBlockState(pos));
    }

    private void addPlayerInventory(Inventory inv) {
        // Rows hold main inventory indices 9 to 35, with the hotbar 0 to 8 below at y 172; row 1,
        // column 2 is index 20 at x 65, y 132.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inv, col + row * 9 + 9, 29 + col * 18, 114 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 29 + col * 18, 172));
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The previous worker's workstation is cleared only when it resolves in a ServerLevel; the
        // block entity's record is cleared in every case.
        if (id == BUTTON_UNASSIGN) {
            if (be.assignedWorker() != null && be.getLevel() instanceof ServerLevel sl) {
                Entity ent = sl.getEntity(be.assignedWorker());
                if (ent instanceof SylenixWorker prior) {
                    prior.setWorkstation(null);
                }
            }
            be.assignWorker(null);
            return true;
        }
        if (id == BUTTON_ASSIGN_NEAREST) {
            return assignNearestLaborer(player);
        }
        return false;
    }

    /**
     * Candidates are laborers within 16 blocks of the block with no workstation and no employer or
     * this player as employer; the closest by squared distance to the block centre wins. Returns
     * false off the server or when none qualify.
     */
    private boolean assignNearestLaborer(Player player) {
        if (!(be.getLevel() instanceof ServerLevel sl)) return false;
        SylenixWorker nearest = sl.getEntitiesOfClass(
                SylenixWorker.class,
                new AABB(be.getBlockPos()).inflate(16.0),
                w -> w.workerClass() == WorkerClass.LABORER
                        && w.workstation() == null
                        && (w.employerUUID() == null || w.employerUUID().equals(player.getUUID())))
            .stream()
            .min(Comparator.comparingDouble(w -> w.distanceToSqr(be.getBlockPos().getCenter())))
            .orElse(null);
        if (nearest == null) return false;
        // The worker and the block entity record the link together before WorkerAssignedEvent is
        // posted with the worker's housing and pantry.
        nearest.setWorkstation(be.getBlockPos());
        be.assignWorker(nearest);
        NeoForge.EVENT_BUS.post(new WorkerAssignedEvent(
            nearest, be.getBlockPos(), nearest.housing(), nearest.pantry()));
        return true;
    }

    public boolean hasWorker() {
        // Read through data so a client menu reflects the synced values.
        return data.get(ManualCrusherStationBlockEntity.IDX_HAS_WORKER) != 0;
    }

    public int progressTicks() {
        return data.get(ManualCrusherStationBlockEntity.IDX_PROGRESS);
    }

    public int progressTotal() {
        return data.get(ManualCrusherStationBlockEntity.IDX_PROGRESS_MAX);
    }

    /**
     * Name and class reach the client through the block update tag, not through data slots.
     */
    public String workerName() {
        return be.assignedWorkerName();
    }

    public String workerClass() {
        return be.assignedWorkerClass();
    }

    @Nullable
    public UUID workerUUID() {
        return be.assignedWorker();
    }

    public BlockPos workstationPos() {
        return be.getBlockPos();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int idx) {
        Slot slot = slots.get(idx);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Station slots move into player slots, filling from the end; player slots move only into
        // the input slot. Returning EMPTY when nothing moved ends the shift-click, otherwise a
        // copy of the original stack is returned.
        if (idx < 2) {
            if (!moveItemStackTo(stack, 2, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid while the block entity is placed and the player is within 8 blocks (64 squared) of
        // its centre.
        return !be.isRemoved() && be.getLevel() != null && be.getBlockPos().distToCenterSqr(player.position()) <= 64.0;
    }
}
