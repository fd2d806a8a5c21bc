package com.sylenix.construction.menu;

import com.sylenix.construction.block.BlueprintFilingCabinetBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * 64-slot blueprint browser for {@link BlueprintFilingCabinetBlockEntity}.
 *
 * <h3>Slot indices</h3>
 * <pre>
 *   [0 .. 63]   cabinet slots (kept off-screen: the screen paints its own rows)
 *   [64 .. 99]  player inventory, then hotbar
 * </pre>
 *
 * <p>Button ids 0–63 take the note in that cabinet slot out to the player.
 */
public class BlueprintFilingCabinetMenu extends AbstractContainerMenu {

    public static final int CABINET_SLOT_COUNT = BlueprintFilingCabinetBlockEntity.SLOT_COUNT;

    // Cabinet slots sit far off-screen so vanilla slot sync still fills the client container.
    private static final int HIDDEN_X = -10000;

    // Player inventory: 3 rows at (30, 161) + 18px each; hotbar at (30, 219).
    private static final int INV_X    = 30;
    private static final int INV_Y    = 161;
    private static final int HOTBAR_Y = 219;

    private final Container cabinet;
    private final BlockPos blockPos;

    /** Server-side constructor. */
    public BlueprintFilingCabinetMenu(int containerId, Inventory playerInv, BlueprintFilingCabinetBlockEntity be) {
        this(containerId, playerInv, be, be.getBlockPos());
    }

    /** Client-side constructor. */
    public BlueprintFilingCabinetMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv, new SimpleContainer(CABINET_SLOT_COUNT), buf.readBlockPos());
    }

    private BlueprintFilingCabinetMenu(int containerId, Inventory playerInv, Container cabinet, BlockPos pos) {
        super(Tier2Steam.BLUEPRINT_FILING_CABINET_MENU.get(), containerId);
        this.cabinet = cabinet;
        this.blockPos = pos;
        checkContainerSize(cabinet, CABINET_SLOT_COUNT);

        for (int i = 0; i < CABINET_SLOT_COUNT; i++) {
            this.addSlot(new Slot(cabinet, i, HIDDEN_X, HIDDEN_X) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return cabinet.canPlaceItem(getContainerSlot(), stack);
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(playerInv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
        }
    }

    public BlockPos blockPos() { return blockPos; }

    /** The stack in cabinet slot 0–63. */
    public ItemStack cabinetSlotItem(int slot) {
        return cabinet.getItem(slot);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= CABINET_SLOT_COUNT || cabinet.getItem(id).isEmpty()) return false;
        ItemStack taken = cabinet.removeItem(id, 1);
        // The note goes to the carried stack when the cursor is empty, else into the inventory,
        // and drops at the player's feet when neither has room.
        if (getCarried().isEmpty()) {
            setCarried(taken);
        } else if (!player.getInventory().add(taken)) {
            player.drop(taken, false);
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        final int playerStart = CABINET_SLOT_COUNT;        // 64
        final int hotbarEnd   = CABINET_SLOT_COUNT + 36;   // 100

        if (index < CABINET_SLOT_COUNT) {
            // Cabinet → player inventory
            if (!this.moveItemStackTo(stack, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
        } else {
            // Player → the first empty cabinet slot that accepts the note, one at a time.
            int target = -1;
            for (int i = 0; i < CABINET_SLOT_COUNT; i++) {
                if (cabinet.getItem(i).isEmpty() && cabinet.canPlaceItem(i, stack)) {
                    target = i;
                    break;
                }
            }
            if (target < 0) return ItemStack.EMPTY;
            cabinet.setItem(target, stack.split(1));
        }

        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return cabinet.stillValid(player);
    }
}
