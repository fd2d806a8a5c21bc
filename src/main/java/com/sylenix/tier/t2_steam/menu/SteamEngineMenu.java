/*
 * Shows a steam engine's gauges and lets the player switch it on or off. The server and client
 * constructors both route to a private constructor that registers a ContainerData as data slots.
 * That is the block entity's data on the server, or a blank mirror sized by CONTAINER_DATA_SIZE on
 * the client, whose position comes from the opening buffer. Accessors decode fixed indices for the
 * screen. Button id 0 is handled by clickMenuButton, which finds the engine block entity at the
 * stored position and calls toggleOnOff. stillValid ends the menu when that block entity is gone
 * or the player leaves an 8-block radius.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.SteamEngineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Steam Engine menu — 5-value ContainerData for the gauges +
 * on/off toggle via {@link #clickMenuButton} (click id=0).
 */
public class SteamEngineMenu extends AbstractContainerMenu {

	private final ContainerLevelAccess access;
	private final BlockPos blockPos;
	private final ContainerData data;

	public SteamEngineMenu(int containerId, Inventory playerInv,
	                        SteamEngineBlockEntity be, ContainerData data) {
		this(containerId, playerInv, data, be.getBlockPos());
	}

	// Client-side factory — reads blockPos from the buffer.
	public SteamEngineMenu(int containerId, Inventory playerInv,
	                        RegistryFriendlyByteBuf buf) {
		// The buffer is expected to begin with the engine's block position.
		this(containerId, playerInv, new SimpleContainerData(SteamEngineBlockEntity.CONTAINER_DATA_SIZE), buf.readBlockPos());
	}

	private SteamEngineMenu(int containerId, Inventory playerInv,
	                         ContainerData data, BlockPos pos) {
		super(Tier2Steam.STEAM_ENGINE_MENU.get(), containerId);
		this.blockPos = pos;
		this.data = data;
		this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);
		this.addDataSlots(data);
	}

	// ── Client-side read accessors ──

	public BlockPos blockPos()           { return blockPos; }
	public int inputPressureMillibar()   { return data.get(SteamEngineBlockEntity.IDX_INPUT_PRESSURE_MILLIBAR); }
	public int inputTemperatureK()       { return data.get(SteamEngineBlockEntity.IDX_INPUT_TEMPERATURE_K); }
	public int outputSU()                { return data.get(SteamEngineBlockEntity.IDX_OUTPUT_SU); }
	public int rpm()                     { return data.get(SteamEngineBlockEntity.IDX_RPM); }
	/**
	 * On/off is synced as an int; only 0 means off.
	 */
	public boolean isOn()                { return data.get(SteamEngineBlockEntity.IDX_ON_OFF) != 0; }

	// id = 0: toggle ON/OFF.
	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Any other button id is rejected with false, so it counts as unhandled.
		if (id != 0) return false;
		// The block entity is looked up fresh at the stored position each click. If it is not a
		// steam engine, false is returned and nothing toggles.
		return this.access.evaluate((level, pos) -> {
			BlockEntity be = level.getBlockEntity(pos);
			if (be instanceof SteamEngineBlockEntity engine) {
				engine.toggleOnOff();
				return true;
			}
			return false;
		}, false);
	}

	@Override
	public net.minecraft.world.item.ItemStack quickMoveStack(net.minecraft.world.entity.player.Player player, int index) {
		// With no item slots, shift-click always moves nothing.
		return net.minecraft.world.item.ItemStack.EMPTY;
	}

	@Override
	public boolean stillValid(net.minecraft.world.entity.player.Player player) {
		return this.access.evaluate((level, pos) -> {
			BlockEntity be = level.getBlockEntity(pos);
			if (!(be instanceof SteamEngineBlockEntity)) return false;
			// Within 8 blocks of the block centre: a player offset (5, 0, 6) gives 25 + 0 + 36 =
			// 61, under 64, so the menu stays open.
			return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
		}, false);
	}
}
