package com.sylenix.npc.menu;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.block.PantryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The Pantry container: 27 food slots over the block entity's inventory plus the player
 * inventory (slot order pantry[0..26] · main[27..53] · hotbar[54..62]). Slots sit on the insets
 * PantryScreen paints. Only {@code #sylenix:worker_food} items may go in.
 */
public class PantryMenu extends AbstractContainerMenu {

    /** 27 pantry slots; everything at this index and above is player inventory. */
    public static final int CONTAINER_SLOTS = PantryBlockEntity.SLOTS;

    private final PantryBlockEntity be;

    public PantryMenu(int id, Inventory inv, PantryBlockEntity be) {
        super(NpcFacade.PANTRY_MENU.get(), id);
        this.be = be;
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(be.inventory(), r * 9 + c, 19 + c * 18, 26 + r * 18) {
                    // Slot.mayPlace does not ask the container, so the tag rule is repeated here.
                    @Override public boolean mayPlace(ItemStack s) { return s.is(PantryBlockEntity.WORKER_FOOD); }
                });
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inv, 9 + r * 9 + c, 19 + c * 18, 92 + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(inv, c, 19 + c * 18, 150));
    }

    /** Client side: the position the server wrote when opening comes first in the buffer. */
    public PantryMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, resolveBe(inv, buf.readBlockPos()));
    }

    private static PantryBlockEntity resolveBe(Inventory inv, BlockPos pos) {
        BlockEntity be = inv.player.level().getBlockEntity(pos);
        if (be instanceof PantryBlockEntity p) return p;
        // Without a loaded pantry on the client, a detached block entity keeps the slot layout.
        return new PantryBlockEntity(pos, inv.player.level().getBlockState(pos));
    }

    public PantryBlockEntity be() { return be; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < CONTAINER_SLOTS) {
            if (!moveItemStackTo(stack, CONTAINER_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // Only worker food goes from the player into the pantry.
            if (!stack.is(PantryBlockEntity.WORKER_FOOD)) return ItemStack.EMPTY;
            if (!moveItemStackTo(stack, 0, CONTAINER_SLOTS, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        BlockPos pos = be.getBlockPos();
        return player.level().getBlockEntity(pos) == be
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
    }
}
