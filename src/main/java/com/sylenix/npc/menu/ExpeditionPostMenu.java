/*
 * Builds the container menu for an expedition post. It has sixteen block-entity slots (sale cargo,
 * provisions and output) followed by the player's 27 main and 9 hotbar slots. The server
 * constructor wraps the live block entity's containers. The client constructor reads a position
 * from the open buffer; if no expedition post is there, it lays the same slots over empty local
 * containers of matching sizes so slot indices stay aligned. Shift-click and validity checks rely
 * on these fixed index ranges.
 */
package com.sylenix.npc.menu;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.profession.Profession;
import com.sylenix.npc.profession.expedition.ExpeditionPostBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The Expedition Post container — 9 sale-cargo + 4 provisions + 3 output in the BE, plus the player
 * inventory (slot order sale[0..8] · prov[9..12] · out[13..15]). The client resolves the BE from the
 * position in the {@code RegistryFriendlyByteBuf}, falling back to empty containers. Shift-click moves
 * BE slots to the player inventory and player items into sale cargo / provisions.
 */
public class ExpeditionPostMenu extends AbstractContainerMenu {

    /**
     * Null only on the client when no expedition post block entity was found at the position;
     * stillValid then returns false.
     */
    @Nullable private final ExpeditionPostBlockEntity be;
    private final BlockPos pos;

    public static final int SALE_START = 0;   // 9 slots
    /**
     * Exclusive end for shift-clicks into the block entity: indices 0 to 12 cover sale cargo and
     * provisions, leaving output at 13 to 15 out of reach.
     */
    public static final int PROV_END = 13;    // sale(9)+prov(4); output starts here
    /**
     * First player-inventory slot; every lower index belongs to the block entity.
     */
    public static final int CONTAINER_SLOTS = 16;

    public ExpeditionPostMenu(int id, Inventory inv, ExpeditionPostBlockEntity be) {
        super(NpcFacade.EXPEDITION_POST_MENU.get(), id);
        this.be = be;
        this.pos = be.getBlockPos();
        layout(inv, be.saleCargo(), be.provisions(), be.output());
    }

    public ExpeditionPostMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(NpcFacade.EXPEDITION_POST_MENU.get(), id);
        this.pos = buf.readBlockPos();
        // A missing or different block entity at that position yields null instead of a failed
        // cast.
        ExpeditionPostBlockEntity clientBe = inv.player.level().getBlockEntity(pos)
                instanceof ExpeditionPostBlockEntity e ? e : null;
        this.be = clientBe;
        Container sale = clientBe != null ? clientBe.saleCargo() : new SimpleContainer(9);
        Container prov = clientBe != null ? clientBe.provisions() : new SimpleContainer(4);
        Container out = clientBe != null ? clientBe.output() : new SimpleContainer(3);
        layout(inv, sale, prov, out);
    }

    private void layout(Inventory inv, Container sale, Container prov, Container out) {
        // Sale cargo — locked while the post is in EXPLORER mode.
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(sale, i, 16 + i * 18, 40) {
                @Override public boolean mayPlace(ItemStack s) {
                    // Sale slots refuse new items while the post is in EXPLORER mode; with no
                    // block entity they always accept.
                    return be == null || be.mode() != Profession.EXPLORER;
                }
            });
        }
        // Provisions
        for (int i = 0; i < 4; i++) addSlot(new Slot(prov, i, 16 + i * 18, 72));
        // Rewards — take-only
        for (int i = 0; i < 3; i++) {
            addSlot(new Slot(out, i, 196 + i * 18, 56) {
                // Output slots never accept items, and moveItemStackTo honours mayPlace, so
                // shift-click cannot fill them either.
                @Override public boolean mayPlace(ItemStack s) { return false; }
            });
        }
        // Player inventory: main (y 124) and hotbar (y 184)
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(inv, 9 + r * 9 + c, 16 + c * 18, 124 + r * 18));
        // The hotbar comes last with inventory indices 0 to 8, so the final menu slot index is 16
        // + 27 + 9 - 1 = 51.
        for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 16 + c * 18, 184));
    }

    @Nullable public ExpeditionPostBlockEntity be() { return be; }
    public BlockPos pos() { return pos; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Block-entity slots move to the player inventory, filling from the end so the hotbar is
        // tried first. Player items go to sale cargo, then provisions.
        if (index < CONTAINER_SLOTS) {
            // Returning EMPTY when nothing fits stops the caller's repeated shift-click loop.
            if (!moveItemStackTo(stack, CONTAINER_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            if (!moveItemStackTo(stack, SALE_START, PROV_END, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        if (be == null) return false;
        // The menu closes once a different block entity is at the position, or once the player is
        // 8 or more blocks from its centre (squared distance 64).
        return player.level().getBlockEntity(pos) == be
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
    }
}
