/*
 * Block entity for a steam turbine manifold that passes fluid access and a flow limit through to
 * its linked turbine controller. Each query looks up the controller again at cachedControllerPos.
 * It yields null or 0 when the manifold is unlinked, has no cached position, has no level, or
 * finds no SteamTurbineControllerBlockEntity there. The STEAM_IN role maps to the controller's
 * steam intake handler, and the flow limit follows the controller's steam consumption. It also
 * supplies the manifold's menu.
 */
package com.sylenix.tier.t2_steam.block.turbine;

import com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.turbine.SteamTurbineManifoldMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jetbrains.annotations.Nullable;

public class SteamTurbineManifoldBlockEntity
        extends AbstractMultiblockManifoldBlockEntity<SteamTurbineManifoldBlock.Role> {

    public SteamTurbineManifoldBlockEntity(BlockPos pos, BlockState state) {
        // The registered type goes through a raw cast to fit the superclass constructor, and
        // STEAM_IN is handed over as the role argument.
        super((BlockEntityType) Tier2Steam.STEAM_TURBINE_MANIFOLD_BE.get(), pos, state,
                SteamTurbineManifoldBlock.Role.STEAM_IN);
    }

    @Override
    protected Class<SteamTurbineManifoldBlock.Role> roleClass() {
        return SteamTurbineManifoldBlock.Role.class;
    }

    @Override
    public SteamTurbineManifoldBlock.Role[] validRoles() {
        return SteamTurbineManifoldBlock.Role.values();
    }

    @Override
    @Nullable
    public ResourceHandler<FluidResource> handlerForRole() {
        // The same guard appears in maxFlowRateMbPerTick, so an unlinked or unloaded manifold
        // exposes no handler and no flow.
        if (!linked || cachedControllerPos == null || level == null) return null;
        BlockEntity be = level.getBlockEntity(cachedControllerPos);
        if (!(be instanceof SteamTurbineControllerBlockEntity ctrl)) return null;
        // Each role picks one controller handler; STEAM_IN routes to the controller's steam
        // intake.
        return switch (role) {
            case STEAM_IN -> ctrl.steamInHandler();
        };
    }

    @Override
    public int maxFlowRateMbPerTick() {
        if (!linked || cachedControllerPos == null || level == null) return 0;
        BlockEntity be = level.getBlockEntity(cachedControllerPos);
        if (!(be instanceof SteamTurbineControllerBlockEntity ctrl)) return 0;
        long rate = ctrl.steamConsumeMb();
        // A zero or negative consumption means no flow at all.
        if (rate <= 0) return 0;
        // The long rate is clamped before the int cast so it cannot wrap, e.g. 3,000,000,000
        // becomes 2,147,483,647.
        return (int) Math.min(Integer.MAX_VALUE, rate);
    }

    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player) {
        return new SteamTurbineManifoldMenu(containerId, inv, this);
    }
}
