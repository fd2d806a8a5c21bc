/*
 * Displays read-only network statistics for the stub steam source at a given position. Both
 * constructors end in the position-based constructor, which resolves the data object itself. If
 * the player's level holds the stub source's block entity at that position, its ContainerData is
 * used; otherwise a blank mirror of DATA_SIZE values is made and filled by sync. Accessors read
 * four fixed indices, and the menu has no button handling and no item movement.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.StubSteamSourceBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * Stub steam source menu — 4-value read-only ContainerData
 * (network pressure, temperature, consumers, size).
 */
public class StubSteamSourceMenu extends AbstractContainerMenu {

	private final ContainerLevelAccess access;
	private final BlockPos blockPos;
	private final ContainerData data;

	public StubSteamSourceMenu(int containerId, Inventory playerInv, BlockPos pos) {
		super(Tier2Steam.STUB_STEAM_SOURCE_MENU.get(), containerId);
		this.blockPos = pos;
		this.access = ContainerLevelAccess.create(
			playerInv.player.level(), pos);
		// Data must be resolved before addDataSlots, because the registered slots are bound to
		// whichever object resolveData returns.
		this.data = resolveData(playerInv, pos);
		this.addDataSlots(data);
	}

	public StubSteamSourceMenu(int containerId, Inventory playerInv,
	                            RegistryFriendlyByteBuf buf) {
		// Client path: the position is the only value read from the buffer.
		this(containerId, playerInv, buf.readBlockPos());
	}

	// Uses the block entity's data when present, otherwise a blank 4-value mirror.
	private static ContainerData resolveData(Inventory playerInv, BlockPos pos) {
		var level = playerInv.player.level();
		// This lookup runs on whichever side builds the menu. When the block entity is present
		// there, its own data object becomes the registered target instead of a fresh mirror.
		if (level.getBlockEntity(pos) instanceof StubSteamSourceBlockEntity be) {
			return be.containerData();
		}
		// The blank mirror uses the block entity's DATA_SIZE, so the slot count matches the other
		// side.
		return new SimpleContainerData(StubSteamSourceBlockEntity.DATA_SIZE);
	}

	public BlockPos blockPos()         { return blockPos; }
	public int networkPressure()        { return data.get(StubSteamSourceBlockEntity.DATA_NETWORK_PRESSURE); }
	public int networkTemperatureK()     { return data.get(StubSteamSourceBlockEntity.DATA_NETWORK_TEMP_K); }
	public int networkConsumers()        { return data.get(StubSteamSourceBlockEntity.DATA_CONSUMER_COUNT); }
	public int networkSize()             { return data.get(StubSteamSourceBlockEntity.DATA_NETWORK_SIZE); }

	@Override public net.minecraft.world.item.ItemStack quickMoveStack(net.minecraft.world.entity.player.Player player, int slot) {
		return net.minecraft.world.item.ItemStack.EMPTY;
	}
	@Override public boolean stillValid(net.minecraft.world.entity.player.Player player) {
		// No block entity check is made here: only the 8-block radius around the block centre
		// decides, and the fallback result is true.
		return this.access.evaluate((level, pos) -> player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0, true);
	}
}
