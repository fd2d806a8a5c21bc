package com.sylenix.npc.zone.hunter;

import com.sylenix.npc.NpcFacade;
import com.sylenix.npc.zone.ZoneMarkerBlockEntity;
import com.sylenix.npc.zone.ZoneMarkerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Thin subclass of {@link ZoneMarkerMenu} bound to the hunter marker menu type.
 * The second constructor reads the marker position from a
 * {@code RegistryFriendlyByteBuf}.
 */
public class HunterMarkerMenu extends ZoneMarkerMenu {

	public HunterMarkerMenu(int containerId, Inventory inv, ZoneMarkerBlockEntity be) {
		super(NpcFacade.HUNTER_MARKER_MENU.get(), containerId, inv, be);
	}

	public HunterMarkerMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
		// Client-side path: the buffer must begin with the marker's block position, as written
		// when the menu is opened.
		this(containerId, inv, resolveBeOrThrow(inv, buf.readBlockPos()));
	}

	private static ZoneMarkerBlockEntity resolveBeOrThrow(Inventory inv, BlockPos pos) {
		BlockEntity be = inv.player.level().getBlockEntity(pos);
		// Accepts any ZoneMarkerBlockEntity at the position, not only a hunter marker.
		if (be instanceof ZoneMarkerBlockEntity zm) return zm;
		// No marker found at the position: use a detached stand-in so the menu can
		// still be built.
		return new HunterMarkerBlockEntity(pos, inv.player.level().getBlockState(pos));
	}
}
