package com.sylenix.npc.menu;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.entity.SylenixWorker;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Employer-reassignment menu for a single Sylenix worker. It has no slots.
 *
 * <p>Server constructor: bound to a specific worker entity. Client constructor: reads the worker's
 * entity id from the buffer and resolves it in the client level.
 */
public class ReassignEmployerMenu extends AbstractContainerMenu {

    @Nullable private final SylenixWorker worker;

    /** Server constructor: bound to a worker. */
    public ReassignEmployerMenu(int id, Inventory inv, SylenixWorker worker) {
        super(NpcFacade.REASSIGN_MENU.get(), id);
        this.worker = worker;
    }

    /** Client constructor: reads worker entity id, resolves entity on client. */
    public ReassignEmployerMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The varint must be the entity id the server wrote. An id that is missing or not a worker
        // yields null.
        this(id, inv, resolveWorker(inv.player.level(), buf.readVarInt()));
    }

    @Nullable
    private static SylenixWorker resolveWorker(Level level, int entityId) {
        Entity e = level.getEntity(entityId);
        return e instanceof SylenixWorker w ? w : null;
    }

    @Nullable
    public SylenixWorker worker() { return worker; }

    /**
     * -1 stands for an unresolved worker.
     */
    public int workerEntityId() { return worker == null ? -1 : worker.getId(); }

    @Override
    public ItemStack quickMoveStack(Player player, int idx) {
        // There are no slots, so shift-click has nothing to move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes when the worker is unresolved, dead, or 8 or more blocks from the player.
        return worker != null && worker.isAlive() && worker.distanceTo(player) < 8.0f;
    }
}
