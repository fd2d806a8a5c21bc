package com.sylenix.tier.t2_steam.menu;

import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.block.DistillationColumnManifoldBlock;
import com.sylenix.tier.t2_steam.block.DistillationColumnManifoldBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/**
 * Distillation Column Manifold menu.
 *
 * <p>Inherits the manifold menu infrastructure from {@link AbstractManifoldMenu}.
 * The role cycle uses {@link DistillationColumnManifoldBlock.Role}.
 */
public class DistillationColumnManifoldMenu
        extends AbstractManifoldMenu<DistillationColumnManifoldBlock.Role> {

    /** Server constructor. */
    public DistillationColumnManifoldMenu(int id, Inventory inv, DistillationColumnManifoldBlockEntity be) {
        // The server side passes the block entity's own containerData, so the menu syncs its live
        // values.
        super(Tier2Steam.DISTILLATION_COLUMN_MANIFOLD_MENU.get(), id, inv, be, be.containerData());
    }

    /** Client constructor — reads the synced extra-data buffer. */
    public DistillationColumnManifoldMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(Tier2Steam.DISTILLATION_COLUMN_MANIFOLD_MENU.get(), id, inv, buf);
    }

    @Override
    protected Class<DistillationColumnManifoldBlock.Role> roleClass() {
        // The Role class object is handed over explicitly because the base class cannot recover it
        // from its erased type parameter.
        return DistillationColumnManifoldBlock.Role.class;
    }
}
