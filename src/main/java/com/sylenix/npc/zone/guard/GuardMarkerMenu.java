package com.sylenix.npc.zone.guard;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/**
 * Menu for the guard marker block. A thin subclass of {@link ZoneMarkerMenu}
 * with its own {@link net.minecraft.world.inventory.MenuType}.
 */
public class GuardMarkerMenu extends ZoneMarkerMenu {
    public GuardMarkerMenu(int containerId, Inventory playerInventory, ZoneMarkerBlockEntity be) {
        super(NpcFacade.GUARD_MARKER_MENU.get(), containerId, playerInventory, be);
    }

    public GuardMarkerMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The block position comes from the opening buffer and is looked up in the player's own
        // level.
        this(containerId, playerInventory, resolveBeOrThrow(playerInventory, buf.readBlockPos()));
    }

    private static ZoneMarkerBlockEntity resolveBeOrThrow(Inventory playerInventory, BlockPos pos) {
        net.minecraft.world.level.block.entity.BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof ZoneMarkerBlockEntity zone) {
            return zone;
        }
        // No zone marker at this position: fall back to a fresh guard marker
        // entity instead of failing.
        return new GuardMarkerBlockEntity(pos, playerInventory.player.level().getBlockState(pos));
    }
}
