package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.IronworksMk1ControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Ironworks Mk1 controller menu.
 *
 * Slot layout (container indices):
 *
 *   index 0 (iron ore)   — input
 *   index 1 (coke)       — input
 *   index 2 (flux)       — input
 *   index 3 (steel)      — output
 *   index 4 (slag)       — output
 *
 * Player inventory + hotbar sit at y=127/185.
 *
 * DataSlots sync the controller's numeric state (progress, air pressure,
 * bellows, water level, on/off, research block) to the client.
 *
 * Server hook — on/off is implemented via
 * {@link #clickMenuButton(Player, int)}.
 */
public class IronworksMk1Menu extends AbstractContainerMenu {

	// ── Slot pixel positions ──
	//
	// Input row:   y=34  x=24,42,60  (ore / coke / flux)
	// Output row:  y=34  x=108,126   (steel / slag)
	private static final int IRON_ORE_X   = 24;
	private static final int COKE_X       = 42;
	private static final int FLUX_X       = 60;
	private static final int STEEL_X      = 108;
	private static final int SLAG_X       = 126;
	private static final int SLOT_ROW_Y   = 34;

	/**
	 * Player slots sit 18 px apart: columns x=43..187, rows y=127, 145, 163, and the hotbar at
	 * y=185.
	 */
	private static final int INV_X        = 43;   // player inventory grid leftmost
	private static final int INV_Y        = 127;  // main inventory row 0
	private static final int HOTBAR_Y     = 185;  // hotbar row

	// ── Menu state ──
	private final ContainerLevelAccess access;
	private final BlockPos blockPos;
	private final ContainerData data;
	private final Container container;

	// ── Server-side constructor — backed by the controller. ──
	public IronworksMk1Menu(int containerId, Inventory playerInv,
	                          IronworksMk1ControllerBlockEntity be, ContainerData data) {
			this(containerId, playerInv, be, data, be.getBlockPos());
	}

	// ── Client-side factory — reads block pos from the buffer. ──
	public IronworksMk1Menu(int containerId, Inventory playerInv,
	                          RegistryFriendlyByteBuf buf) {
		// Client-side 5-slot container; its contents arrive through slot sync from the server.
		this(containerId, playerInv,
			new SimpleContainer(IronworksMk1ControllerBlockEntity.SLOT_COUNT) {
				// Only the input slots accept items.
				@Override
				public boolean canPlaceItem(int slot, ItemStack stack) {
					return slot == 0 || slot == 1 || slot == 2;
				}
			},
			// Client-side data mirror, filled by DataSlot sync.
			new SimpleContainerData(IronworksMk1ControllerBlockEntity.CONTAINER_DATA_SIZE),
			buf.readBlockPos());
	}

	private IronworksMk1Menu(int containerId, Inventory playerInv,
	                          Container container, ContainerData data,
	                          BlockPos pos) {
		super(Tier2Steam.IRONWORKS_MK1_CONTROLLER_MENU.get(), containerId);

		this.blockPos = pos;
		this.container = container;
		this.data = data;
		// Level access anchored at the controller, used for the button
		// hook and the "is still valid" range check.
		this.access = ContainerLevelAccess.create(
			playerInv.player.level(), pos);

		// Throws if the container has fewer than 5 slots, so indices 0..4 below are always valid.
		checkContainerSize(container, 5);

		// ── 5 container slots in a tight cluster ──
		// Input slots: index 0 (iron ore), 1 (coke), 2 (flux)
		// Output slots: index 3 (steel), 4 (slag) — player cannot
		// drop items INTO these; mayPlace(stack)→false.
		this.addSlot(new Slot(container, IronworksMk1ControllerBlockEntity.SLOT_IRON_ORE, IRON_ORE_X, SLOT_ROW_Y) {
			// Input slots defer to the container's canPlaceItem, so the backing container decides
			// what each input accepts.
			@Override public boolean mayPlace(ItemStack stack) {
				return this.container.canPlaceItem(IronworksMk1ControllerBlockEntity.SLOT_IRON_ORE, stack);
			}
		});
		this.addSlot(new Slot(container, IronworksMk1ControllerBlockEntity.SLOT_COKE, COKE_X, SLOT_ROW_Y) {
			@Override public boolean mayPlace(ItemStack stack) {
				return this.container.canPlaceItem(IronworksMk1ControllerBlockEntity.SLOT_COKE, stack);
			}
		});
		this.addSlot(new Slot(container, IronworksMk1ControllerBlockEntity.SLOT_FLUX, FLUX_X, SLOT_ROW_Y) {
			@Override public boolean mayPlace(ItemStack stack) {
				return this.container.canPlaceItem(IronworksMk1ControllerBlockEntity.SLOT_FLUX, stack);
			}
		});
		// Output slots refuse every placement, including shift-click, because moveItemStackTo
		// checks mayPlace.
		this.addSlot(new Slot(container, IronworksMk1ControllerBlockEntity.SLOT_STEEL, STEEL_X, SLOT_ROW_Y) {
			@Override public boolean mayPlace(ItemStack stack) { return false; }
		});
		this.addSlot(new Slot(container, IronworksMk1ControllerBlockEntity.SLOT_SLAG, SLAG_X, SLOT_ROW_Y) {
			@Override public boolean mayPlace(ItemStack stack) { return false; }
		});

		// ── Player inventory — standard 9×3 grid + hotbar ──
		for (int row = 0; row < 3; ++row) {
			// Inventory indices 9..35 become menu slots 5..31; e.g. row 1, col 2 is inventory 20
			// at x=79, y=145.
			for (int col = 0; col < 9; ++col) {
				this.addSlot(new Slot(playerInv,
					9 + row * 9 + col,
					INV_X + col * 18,
					INV_Y + row * 18));
			}
		}
		// Hotbar indices 0..8 become menu slots 32..40; quickMoveStack depends on this order.
		for (int col = 0; col < 9; ++col) {
				this.addSlot(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
		}

		// ── DataSlots sync numeric state (8 fields) ──
		this.addDataSlots(data);
	}

	// ── Client-side read accessors ──

	public BlockPos blockPos()    { return this.blockPos; }
	/**
	 * Indices must match the server's ContainerData layout, not the order of these accessors:
	 * water level is index 6, after on/off at 5.
	 */
	public int progressTicks()    { return this.data.get(IronworksMk1ControllerBlockEntity.IDX_PROGRESS_TICKS); }
	public int progressTotal()    { return this.data.get(IronworksMk1ControllerBlockEntity.IDX_PROGRESS_TOTAL); }
	public int airPressureCentibar() { return this.data.get(IronworksMk1ControllerBlockEntity.IDX_AIR_PRESSURE_CB); }
	public int waterLevelMb()     { return this.data.get(IronworksMk1ControllerBlockEntity.IDX_WATER_LEVEL_MB); }
	public boolean bellowsActiveCached() { return this.data.get(IronworksMk1ControllerBlockEntity.IDX_BELLOWS_ACTIVE_CACHED) != 0; }
	public boolean hasMatchedRecipe()    { return this.data.get(IronworksMk1ControllerBlockEntity.IDX_HAS_MATCHED_RECIPE) != 0; }
	/** True if the controller is switched on. */
	public boolean isOn()         { return this.data.get(IronworksMk1ControllerBlockEntity.IDX_ON_OFF) != 0; }
	/** True if research currently blocks the controller. */
	public boolean researchBlocked() { return this.data.get(IronworksMk1ControllerBlockEntity.IDX_RESEARCH_BLOCKED) != 0; }

	// ── Quick-move across 5 container slots + 36 player = 41 ──
	//
	// Shift-click in INV ↔ HOTBAR cluster, plus INPUT/OUTPUT → player.

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// id = 0: toggle the controller on/off.
		if (id != 0) return false;
		// Returns false when the block at the menu's position is no longer a controller.
		return this.access.evaluate((level, pos) -> {
			BlockEntity be = level.getBlockEntity(pos);
			if (be instanceof IronworksMk1ControllerBlockEntity controller) {
				controller.toggleOnOff();
				return true;
			}
			return false;
		}, false);
	}

	/**
	 * Shift-click routing: container slots (0..4) go to the player's
	 * inventory and hotbar; player items go to the input slots (0..2)
	 * when the container accepts them, otherwise they are shuffled
	 * between inventory (5..31) and hotbar (32..40).
	 */
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = this.slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;

		ItemStack stack = slot.getItem();
		// Returning this copy lets the caller repeat the quick-move; returning EMPTY ends the
		// repeat.
		ItemStack original = stack.copy();

		// Container split points.
		final int SLOT_COUNT        = 5;
		final int START_INVENTORY   = SLOT_COUNT;
		final int END_INVENTORY     = START_INVENTORY + 27;   // 32
		final int END_HOTBAR        = END_INVENTORY + 9;      // 41

		// Container source: reverse=true fills the hotbar (32..40) before the main inventory.
		if (index < SLOT_COUNT) {
			// Container-slot source: push to player storage,
			// filling from the hotbar end first.
			if (!this.moveItemStackTo(stack,
					START_INVENTORY, END_HOTBAR, true)) {
				return ItemStack.EMPTY;
			}
			// Reports the amount taken (original count minus what is left in stack) to the slot.
			slot.onQuickCraft(stack, original);
		} else {
			// Player-inventory source: prefer the input slots when
			// the container accepts the stack.
			boolean placed = false;

			// Only slot 0's rule is checked, but each of slots 0..2 still filters through its own
			// mayPlace.
			if (this.container.canPlaceItem(IronworksMk1ControllerBlockEntity.SLOT_IRON_ORE, stack)) {
				// Input slots 0..2.
				placed = this.moveItemStackTo(stack, 0, 3, false);
			}

			// A partial move into the inputs counts as placed, so the remainder stays in the
			// source slot.
			if (!placed) {
				// Cluster swap — inventory to hotbar and back
				// depending on which segment we're in.
				if (index < END_INVENTORY) {
					// inventory row → hotbar
					if (!this.moveItemStackTo(stack, END_INVENTORY, END_HOTBAR, false)) {
						return ItemStack.EMPTY;
					}
				} else {
					// hotbar → inventory
					if (!this.moveItemStackTo(stack, START_INVENTORY, END_INVENTORY, false)) {
						return ItemStack.EMPTY;
					}
				}
			}
		}

		// moveItemStackTo shrinks stack in place; an emptied source is cleared, a partial one
		// marked changed.
		if (stack.isEmpty()) {
			slot.set(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}

		// Nothing moved, so EMPTY is returned to stop the repeat.
		if (stack.getCount() == original.getCount()) {
			return ItemStack.EMPTY;
		}

		slot.onTake(player, stack);
		return original;
	}

	@Override
	public boolean stillValid(Player player) {
		// Validity check uses the center of the controller block.
		return this.access.evaluate((level, pos) -> {
			BlockEntity be = level.getBlockEntity(pos);
			if (!(be instanceof IronworksMk1ControllerBlockEntity)) return false;
			// 64 = 8², so the menu stays open within 8 blocks of the block centre while the
			// controller exists.
			return player.distanceToSqr(
				pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
		}, false);
	}
}
