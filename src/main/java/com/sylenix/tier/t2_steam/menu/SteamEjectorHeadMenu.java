/*
 * Mirrors a steam ejector head's gauge values into a menu with no item slots. On the server, the
 * block entity's ContainerData is registered through addDataSlots. On the client, a blank
 * SimpleContainerData of CONTAINER_DATA_SIZE is registered instead and filled by menu sync, with
 * the block position read from the opening buffer. Both public constructors end in one private
 * constructor. The accessors read fixed indices, and stillValid closes the menu once the ejector
 * head's block entity is gone or the player is out of range.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.SteamEjectorHeadBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Steam Ejector head menu. Has no item slots; all state flows in via
 * ContainerData (pressure, temperature, capsule pool, max pool, powered).
 */
public class SteamEjectorHeadMenu extends AbstractContainerMenu {

	private final ContainerLevelAccess access;
	private final BlockPos blockPos;
	private final ContainerData data;

	public SteamEjectorHeadMenu(int containerId, Inventory playerInv,
	                              SteamEjectorHeadBlockEntity be, ContainerData data) {
		// The given data object is stored and registered directly, so server-side reads see the
		// block entity's values.
		this(containerId, playerInv, data, be.getBlockPos());
	}

	// Client-side factory — reads blockPos from the buffer.
	public SteamEjectorHeadMenu(int containerId, Inventory playerInv,
	                              RegistryFriendlyByteBuf buf) {
		// The mirror takes its size from the same constant as the server data, so both sides
		// register the same number of data slots and synced indices line up.
		this(containerId, playerInv, new SimpleContainerData(SteamEjectorHeadBlockEntity.CONTAINER_DATA_SIZE), buf.readBlockPos());
	}

	private SteamEjectorHeadMenu(int containerId, Inventory playerInv,
	                               ContainerData data, BlockPos pos) {
		super(Tier2Steam.STEAM_EJECTOR_HEAD_MENU.get(), containerId);
		this.blockPos = pos;
		this.data = data;
		this.access = ContainerLevelAccess.create(
			playerInv.player.level(), pos);
		// Registering the data as data slots is what carries server values into the client mirror.
		this.addDataSlots(data);
	}

	// ── Client-side read accessors ──

	public BlockPos blockPos()         { return blockPos; }
	public int inputPressureMillibar()  { return data.get(SteamEjectorHeadBlockEntity.IDX_INPUT_PRESSURE_MILLIBAR); }
	public int inputTemperatureK()      { return data.get(SteamEjectorHeadBlockEntity.IDX_INPUT_TEMPERATURE_K); }
	public int capsulePool()             { return data.get(SteamEjectorHeadBlockEntity.IDX_CAPSULE_POOL); }
	public int maxPool()                 { return data.get(SteamEjectorHeadBlockEntity.IDX_MAX_POOL); }
	/**
	 * Powered travels as an int; any nonzero value reads as true.
	 */
	public boolean isPowered()           { return data.get(SteamEjectorHeadBlockEntity.IDX_POWERED) != 0; }

	/** No item slots, so shift-click moves nothing. */
	@Override
	public net.minecraft.world.item.ItemStack quickMoveStack(net.minecraft.world.entity.player.Player player, int index) {
		return net.minecraft.world.item.ItemStack.EMPTY;
	}

	@Override
	public boolean stillValid(net.minecraft.world.entity.player.Player player) {
		return this.access.evaluate((level, pos) -> {
			BlockEntity be = level.getBlockEntity(pos);
			if (!(be instanceof SteamEjectorHeadBlockEntity)) return false;
			// Squared distance to the block centre must be under 64, that is within 8 blocks; a
			// player exactly 8 blocks away gives 64 and fails the strict check.
			return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
		}, false);
	}
}
