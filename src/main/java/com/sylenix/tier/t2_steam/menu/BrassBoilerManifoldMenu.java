/*
 * Concrete manifold menu for the brass boiler, binding the registered BRASS_BOILER_MANIFOLD_MENU
 * type and the boiler's Role enum to the shared manifold menu logic.
 */
package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.BrassBoilerManifoldBlock;
import com.sylenix.tier.t2_steam.block.BrassBoilerManifoldBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/**
 * Brass boiler manifold menu — roles are {@link BrassBoilerManifoldBlock.Role}.
 */
public class BrassBoilerManifoldMenu extends AbstractManifoldMenu<BrassBoilerManifoldBlock.Role> {

    /**
     * Server side: syncs the block entity's own container data.
     */
    public BrassBoilerManifoldMenu(int id, Inventory inv, BrassBoilerManifoldBlockEntity be) {
        super(Tier2Steam.BRASS_BOILER_MANIFOLD_MENU.get(), id, inv, be, be.containerData());
    }

    /**
     * Client side: the position comes from the open buffer.
     */
    public BrassBoilerManifoldMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(Tier2Steam.BRASS_BOILER_MANIFOLD_MENU.get(), id, inv, buf);
    }

    @Override
    protected Class<BrassBoilerManifoldBlock.Role> roleClass() {
        return BrassBoilerManifoldBlock.Role.class;
    }
}
