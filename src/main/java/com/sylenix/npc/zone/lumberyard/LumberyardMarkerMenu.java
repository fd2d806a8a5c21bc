package com.sylenix.npc.zone.lumberyard;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Menu for {@link LumberyardMarkerBlockEntity}. Extends the shared {@link ZoneMarkerMenu} with
 * the pickup toggles: button ids 4..7 flip saplings, sticks, apples and other.
 */
public class LumberyardMarkerMenu extends ZoneMarkerMenu {

    /** First pickup-toggle button id; ids 4..7 map to categories 0..3. */
    public static final int BUTTON_PICKUP_FIRST = 4;
    public static final int BUTTON_PICKUP_LAST = 7;

    /** Shown when the block entity isn't a lumberyard marker. */
    private static final LumberyardMarkerBlockEntity.Pickup NONE =
            new LumberyardMarkerBlockEntity.Pickup(false, false, false, false);

    public LumberyardMarkerMenu(int containerId, Inventory inv, ZoneMarkerBlockEntity be) {
        super(NpcFacade.LUMBERYARD_MARKER_MENU.get(), containerId, inv, be);
    }

    public LumberyardMarkerMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Client-side constructor: the block position is read from the open-menu buffer.
        this(containerId, inv, resolveBeOrDetached(inv, buf.readBlockPos()));
    }

    private static ZoneMarkerBlockEntity resolveBeOrDetached(Inventory inv, BlockPos pos) {
        BlockEntity be = inv.player.level().getBlockEntity(pos);
        if (be instanceof ZoneMarkerBlockEntity zbe) return zbe;
        return new LumberyardMarkerBlockEntity(pos, inv.player.level().getBlockState(pos));
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= BUTTON_PICKUP_FIRST && id <= BUTTON_PICKUP_LAST) {
            if (be instanceof LumberyardMarkerBlockEntity lbe) {
                lbe.togglePickup(id - BUTTON_PICKUP_FIRST);
                return true;
            }
            return false;
        }
        return super.clickMenuButton(player, id);
    }

    /** Pickup toggles, read by the screen every frame. */
    public LumberyardMarkerBlockEntity.Pickup pickup() {
        return be instanceof LumberyardMarkerBlockEntity lbe ? lbe.pickup() : NONE;
    }
}
