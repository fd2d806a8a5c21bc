/*
 * Binds the shared manifold menu to the coke kiln manifold: the server constructor passes the
 * block entity and its container data, the client constructor passes the received buffer, and
 * roleClass names CokeKilnManifoldBlock.Role as the role enum the base class works with.
 */
package com.sylenix.tier.t1_mechanical.menu;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.CokeKilnManifoldBlock;
import com.sylenix.tier.t1_mechanical.block.CokeKilnManifoldBlockEntity;
import com.sylenix.tier.t2_steam.menu.AbstractManifoldMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class CokeKilnManifoldMenu extends AbstractManifoldMenu<CokeKilnManifoldBlock.Role> {

    public CokeKilnManifoldMenu(int id, Inventory inv, CokeKilnManifoldBlockEntity be) {
        super(Tier1Mechanical.COKE_KILN_MANIFOLD_MENU.get(), id, inv, be, be.containerData());
    }

    public CokeKilnManifoldMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(Tier1Mechanical.COKE_KILN_MANIFOLD_MENU.get(), id, inv, buf);
    }

    @Override protected Class<CokeKilnManifoldBlock.Role> roleClass() { return CokeKilnManifoldBlock.Role.class; }
}
