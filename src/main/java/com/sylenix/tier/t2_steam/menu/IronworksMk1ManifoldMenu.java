/*
 * Binds the shared manifold menu base to the Ironworks Mk1 manifold. Both constructors pass the
 * registered manifold menu type to the base: the server one hands over the block entity and its
 * container data, the client one the network buffer. roleClass supplies the enum class that
 * matches the base's type argument.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.IronworksMk1ManifoldBlock;
import com.sylenix.tier.t2_steam.block.IronworksMk1ManifoldBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/**
 * Ironworks Mk1 manifold menu. Inherits everything except roleClass
 * from {@link AbstractManifoldMenu}.
 */
public class IronworksMk1ManifoldMenu
		extends AbstractManifoldMenu<IronworksMk1ManifoldBlock.Role> {

	/**
	 * Server side: the block entity's own container data object is what the base receives.
	 */
	public IronworksMk1ManifoldMenu(int containerId, Inventory playerInv,
	                                 IronworksMk1ManifoldBlockEntity be) {
		super(Tier2Steam.IRONWORKS_MK1_MANIFOLD_MENU.get(),
			containerId, playerInv, be, be.containerData());
	}

	/** Client-side factory — the buffer is handed to the base menu. */
	public IronworksMk1ManifoldMenu(int containerId, Inventory playerInv,
	                                 RegistryFriendlyByteBuf buf) {
		super(Tier2Steam.IRONWORKS_MK1_MANIFOLD_MENU.get(),
			containerId, playerInv, buf);
	}

	@Override
	protected Class<IronworksMk1ManifoldBlock.Role> roleClass() {
		// This must name the same enum as the class's type argument, or the two will disagree.
		return IronworksMk1ManifoldBlock.Role.class;
	}
}
