/*
 * A menu that joins a kitchen's nine-slot input container with the player inventory. The server
 * builds it straight from the block entity. The client reads the block position and looks the
 * entity up in its own level. When the lookup fails it lays out a blank nine-slot container
 * instead, so slot indices still line up with the server. Shift-clicks move stacks between the
 * grid and the inventory.
 */
package com.sylenix.npc.menu;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.profession.cook.KitchenBlockEntity;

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
 * The Kitchen container: the 3x3 ingredient grid of the block entity plus the player inventory
 * (slot order input[0..8] · main[9..35] · hotbar[36..44]). The client resolves the block entity
 * from the position in the buffer, falling back to an empty grid.
 */
public class KitchenMenu extends AbstractContainerMenu {

    /**
     * The boundary for shift-clicks: indices below it are grid slots, and the rest are inventory
     * slots.
     */
    public static final int CONTAINER_SLOTS = KitchenBlockEntity.INPUT_SLOTS;

    @Nullable private final KitchenBlockEntity be;
    private final BlockPos pos;

    public KitchenMenu(int id, Inventory inv, KitchenBlockEntity be) {
        super(NpcFacade.KITCHEN_MENU.get(), id);
        this.be = be;
        this.pos = be.getBlockPos();
        layout(inv, be.input());
    }

    public KitchenMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(NpcFacade.KITCHEN_MENU.get(), id);
        this.pos = buf.readBlockPos();
        KitchenBlockEntity clientBe = inv.player.level().getBlockEntity(pos)
                instanceof KitchenBlockEntity k ? k : null;
        this.be = clientBe;
        // The blank container only keeps the layout whole. With be null, stillValid returns false
        // and the menu is closed.
        layout(inv, clientBe != null ? clientBe.input() : new SimpleContainer(KitchenBlockEntity.INPUT_SLOTS));
    }

    private void layout(Inventory inv, Container input) {
        // Grid slot r*3+c sits at (61+18c, 30+18r). For example, r=2, c=1 is input slot 7, drawn
        // at (79, 66).
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++)
                addSlot(new Slot(input, r * 3 + c, 61 + c * 18, 30 + r * 18));
        // Inventory indices 9 to 35 are the main rows. For example, r=1, c=2 is index 20, drawn at
        // (43, 124).
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inv, 9 + r * 9 + c, 7 + c * 18, 106 + r * 18));
        // Hotbar inventory indices 0 to 8 are placed last, so they become menu slots 36 to 44.
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(inv, c, 7 + c * 18, 164));
    }

    @Nullable public KitchenBlockEntity be() { return be; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Stacks from the grid fill the inventory from its end, hotbar first, because reverse is
        // true. Inventory stacks fill the grid from slot 0 upward. If nothing can move, EMPTY is
        // returned, which ends the repeated shift-click.
        if (index < CONTAINER_SLOTS) {
            if (!moveItemStackTo(stack, CONTAINER_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            if (!moveItemStackTo(stack, 0, CONTAINER_SLOTS, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        // Returns the stack as it was before the move, not what is left of it.
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        if (be == null) return false;
        // The range check is measured from the block centre: a squared distance under 64 means
        // within 8 blocks. Breaking or replacing the block entity also ends the menu, because
        // identity is compared.
        return player.level().getBlockEntity(pos) == be
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
    }
}
