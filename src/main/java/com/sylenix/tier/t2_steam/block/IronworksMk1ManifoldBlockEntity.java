/*
 * Manifold block entity typed by the Ironworks Mk1 Role enum that starts in BLOWER_AIR_IN. When
 * asked for its handler, it reads the block entity at the cached controller position and returns
 * that controller's air or water tank handler, chosen by the current role. It returns null when it
 * is unlinked, has no cached position or level, or when the block there is not an Ironworks Mk1
 * controller.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jetbrains.annotations.Nullable;

/**
 * Concrete manifold for the Mk1 Ironworks. Forwards role handler lookups to the linked
 * controller's internal tanks ({@link IronworksMk1ControllerBlockEntity#airTankHandler()}
 * + {@link IronworksMk1ControllerBlockEntity#waterTankHandler()}).
 */
public class IronworksMk1ManifoldBlockEntity
        extends AbstractMultiblockManifoldBlockEntity<IronworksMk1ManifoldBlock.Role> {

    public IronworksMk1ManifoldBlockEntity(BlockPos pos, BlockState state) {
        // The last argument is the role a freshly created manifold starts with.
        super(Tier2Steam.IRONWORKS_MK1_MANIFOLD_BE.get(), pos, state,
            IronworksMk1ManifoldBlock.Role.BLOWER_AIR_IN);
    }

    /**
     * Both this and validRoles tie the generic base to the nested Role enum.
     */
    @Override protected Class<IronworksMk1ManifoldBlock.Role> roleClass() {
        return IronworksMk1ManifoldBlock.Role.class;
    }

    @Override public IronworksMk1ManifoldBlock.Role[] validRoles() {
        return IronworksMk1ManifoldBlock.Role.values();
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> handlerForRole() {
        if (!linked || cachedControllerPos == null || level == null) return null;
        BlockEntity be = level.getBlockEntity(cachedControllerPos);
        // The controller is looked up on every call rather than held. If the block at that
        // position is no longer a controller, the call yields null instead of a stale handler.
        if (!(be instanceof IronworksMk1ControllerBlockEntity ctrl)) return null;
        // The switch expression has no default, so adding a Role constant without a case here
        // stops compilation.
        return switch (role) {
            case BLOWER_AIR_IN -> ctrl.airTankHandler();
            case WATER_IN      -> ctrl.waterTankHandler();
        };
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inv,
                                                       Player player) {
        // The menu receives this block entity directly.
        return new com.sylenix.tier.t2_steam.menu.IronworksMk1ManifoldMenu(containerId, inv, this);
    }
}
