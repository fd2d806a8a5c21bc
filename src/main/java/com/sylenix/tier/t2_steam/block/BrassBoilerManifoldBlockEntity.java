/*
 * A boiler port entity that forwards fluid access to a linked brass boiler controller instead of
 * holding fluid itself. Each call looks the controller up again from the cached position in the
 * level, so no controller reference is kept between calls. `handlerForRole` picks the controller's
 * water-in or steam-out handler by the port's role. `produceTarget` reports only for steam-out
 * ports. A newly built port starts in the `WATER_IN` role.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;
import com.sylenix.tier.t2_steam.menu.BrassBoilerManifoldMenu;

import java.util.Optional;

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

/**
 * Brass boiler port. Two roles:
 *  - WATER_IN: maps to the linked controller's water input handler.
 *  - STEAM_OUT: maps to the linked controller's steam output handler.
 *
 * Steam-OUT ports act as producers via {@link #produceTarget()}.
 */
public class BrassBoilerManifoldBlockEntity
        extends AbstractMultiblockManifoldBlockEntity<BrassBoilerManifoldBlock.Role> {

    public BrassBoilerManifoldBlockEntity(BlockPos pos, BlockState state) {
        // The raw cast lets the registered type fit the constructor's generic parameter.
        // `WATER_IN` is passed as the starting role.
        super((BlockEntityType) Tier2Steam.BRASS_BOILER_MANIFOLD_BE.get(), pos, state,
              BrassBoilerManifoldBlock.Role.WATER_IN);
    }

    /**
     * The base class gets the role enum's class object from here.
     */
    @Override protected Class<BrassBoilerManifoldBlock.Role> roleClass() {
        return BrassBoilerManifoldBlock.Role.class;
    }

    /**
     * `values()` returns every `Role` constant, so both `WATER_IN` and `STEAM_OUT` are offered as
     * valid roles.
     */
    @Override public BrassBoilerManifoldBlock.Role[] validRoles() {
        return BrassBoilerManifoldBlock.Role.values();
    }

    @Nullable private BrassBoilerControllerBlockEntity controller() {
        // Returns null when the port is unlinked, has no cached position or has no level. It also
        // returns null when the block entity at that position is not a brass boiler controller,
        // for example after the controller was broken.
        if (!linked || cachedControllerPos == null || level == null) return null;
        BlockEntity be = level.getBlockEntity(cachedControllerPos);
        return be instanceof BrassBoilerControllerBlockEntity bbc ? bbc : null;
    }

    @Nullable @Override public ResourceHandler<FluidResource> handlerForRole() {
        BrassBoilerControllerBlockEntity ctrl = controller();
        if (ctrl == null) return null;
        // The switch covers both roles with no default branch, so adding a `Role` constant means
        // adding a case here.
        return switch (role) {
            case WATER_IN  -> ctrl.waterInHandler();
            case STEAM_OUT -> ctrl.steamOutHandler();
        };
    }

    /** Only linked Steam-OUT ports report the controller's produce target. */
    @Override public Optional<IFluidNode.ProduceTarget> produceTarget() {
        // Water-in ports never produce, even when linked.
        if (role != BrassBoilerManifoldBlock.Role.STEAM_OUT) return Optional.empty();
        BrassBoilerControllerBlockEntity ctrl = controller();
        if (ctrl == null) return Optional.empty();
        return ctrl.produceTarget();
    }

    @Nullable @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player player) {
        // The menu takes this port entity directly.
        return new BrassBoilerManifoldMenu(containerId, inv, this);
    }
}
