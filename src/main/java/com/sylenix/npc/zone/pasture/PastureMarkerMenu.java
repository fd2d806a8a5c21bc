package com.sylenix.npc.zone.pasture;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Menu for {@link PastureMarkerBlockEntity}. Extends the shared
 * {@link ZoneMarkerMenu} and adds one custom button
 * ({@link #BUTTON_CYCLE_SPECIES}) that swaps the covered species when the
 * feed slot is empty.
 */
public class PastureMarkerMenu extends ZoneMarkerMenu {

    /** Button id — cycle species (no-op if feed slot is loaded). */
    public static final int BUTTON_CYCLE_SPECIES = 2;

    public PastureMarkerMenu(int containerId, Inventory inv, ZoneMarkerBlockEntity be) {
        super(NpcFacade.PASTURE_MARKER_MENU.get(), containerId, inv, be);
    }

    public PastureMarkerMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Client-side constructor: the block position is read from the open-menu buffer.
        this(containerId, inv, resolveBeOrThrow(inv, buf.readBlockPos()));
    }

    private static ZoneMarkerBlockEntity resolveBeOrThrow(Inventory inv, BlockPos pos) {
        BlockEntity be = inv.player.level().getBlockEntity(pos);
        if (be instanceof ZoneMarkerBlockEntity zbe) return zbe;
        // With no zone marker at the position, a fresh pasture block entity that is not in the
        // level keeps the menu constructible instead of throwing.
        return new PastureMarkerBlockEntity(pos, inv.player.level().getBlockState(pos));
    }

    @Override
    public boolean clickMenuButton(Player player,
                                   int id) {
        // Id 2 must not clash with ids handled by ZoneMarkerMenu; all other ids go to super.
        if (id == BUTTON_CYCLE_SPECIES) {
            if (be instanceof PastureMarkerBlockEntity pbe) {
                // cycleSpecies ignores the press while feed is loaded, yet true is still returned.
                pbe.cycleSpecies();
                return true;
            }
            return false;
        }
        return super.clickMenuButton(player, id);
    }

    /** Species accessor — COW when the block entity isn't a pasture marker. */
    public PastureSpecies species() {
        return be instanceof PastureMarkerBlockEntity pbe
            ? pbe.species() : PastureSpecies.COW;
    }
}
