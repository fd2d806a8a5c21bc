/*
 * Opens the shared zone-marker menu under the cropfield menu type. The server builds it with the
 * live block entity, while the buffer constructor reads a block position and looks the entity up
 * in the player's own level.
 */
package com.sylenix.npc.zone.cropfield;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

public class CropfieldMarkerMenu extends ZoneMarkerMenu {
    public CropfieldMarkerMenu(int id, Inventory inv, ZoneMarkerBlockEntity be) {
        super((MenuType) NpcFacade.CROPFIELD_MARKER_MENU.get(), id, inv, be);
    }
    public CropfieldMarkerMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, resolveBeOrThrow(inv, buf.readBlockPos()));
    }
    /**
     * Returns any ZoneMarkerBlockEntity found at the position. Otherwise it builds a detached
     * CropfieldMarkerBlockEntity from the block state there, so the menu always has a backing
     * entity.
     */
    private static ZoneMarkerBlockEntity resolveBeOrThrow(Inventory inv, BlockPos pos) {
        BlockEntity be = inv.player.level().getBlockEntity(pos);
        if (be instanceof ZoneMarkerBlockEntity zm) return zm;
        return new CropfieldMarkerBlockEntity(pos, inv.player.level().getBlockState(pos));
    }
}
