/*
 * Builds the Infirmary Marker's menu on either side. The server passes the block entity in
 * directly; the client constructor reads a block position from the extra-data buffer and looks up
 * the block entity in the player's own level. Both routes end in the first constructor, which
 * gives ZoneMarkerMenu the infirmary menu type from NpcFacade.
 */
package com.sylenix.npc.zone.infirmary;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

public class InfirmaryMarkerMenu extends ZoneMarkerMenu {

    public InfirmaryMarkerMenu(int containerId, Inventory playerInv, ZoneMarkerBlockEntity be) {
        super(NpcFacade.INFIRMARY_MARKER_MENU.get(), containerId, playerInv, be);
    }

    /** Client-side constructor — resolve the block entity from the block-pos extra-data. */
    public InfirmaryMarkerMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv, resolveBeOrThrow(playerInv, buf.readBlockPos()));
    }

    private static ZoneMarkerBlockEntity resolveBeOrThrow(Inventory inv, BlockPos pos) {
        BlockEntity be = inv.player.level().getBlockEntity(pos);
        // If no zone marker is found at that position, a fresh InfirmaryMarkerBlockEntity is built
        // from the block state there instead, and it is never placed in the level.
        if (be instanceof ZoneMarkerBlockEntity zm) return zm;
        // Fall back to a throwaway BE instance when the real one isn't available.
        return new InfirmaryMarkerBlockEntity(pos, inv.player.level().getBlockState(pos));
    }
}
