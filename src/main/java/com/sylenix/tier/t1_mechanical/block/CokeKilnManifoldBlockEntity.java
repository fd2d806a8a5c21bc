/*
 * Block entity behind the coke kiln manifold, fixed to the single coal tar output role. When
 * linked, handlerForRole looks up the controller block entity at the cached position and returns
 * its fluid handler. produceTarget advertises coal tar to the fluid network with a fixed flow
 * rate. Both return nothing while unlinked. It also opens CokeKilnManifoldMenu for players.
 */
package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.multiblock.manifold.AbstractMultiblockManifoldBlockEntity;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.menu.CokeKilnManifoldMenu;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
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
 * CokeKilnManifoldBlockEntity
 *
 * Single fluid output port — COAL_TAR_OUT only.
 * Exposes the linked kiln's fluid handler and offers coal tar to the fluid network.
 */
public class CokeKilnManifoldBlockEntity
        extends AbstractMultiblockManifoldBlockEntity<CokeKilnManifoldBlock.Role>
{
    /** Coal tar flow rate passed to the produce target. */
    private static final int COAL_TAR_FLOW_RATE = 100;

    public CokeKilnManifoldBlockEntity(BlockPos pos, BlockState state)
    {
        // Registers under the manifold block entity type and starts in COAL_TAR_OUT, the only Role
        // value.
        super(Tier1Mechanical.COKE_KILN_MANIFOLD_BE.get(), pos, state,
                CokeKilnManifoldBlock.Role.COAL_TAR_OUT);
    }

    @Override
    protected Class<CokeKilnManifoldBlock.Role> roleClass()
    { return CokeKilnManifoldBlock.Role.class; }

    @Override
    public CokeKilnManifoldBlock.Role[] validRoles()
    { return CokeKilnManifoldBlock.Role.values(); }

    @Override
    @Nullable
    public ResourceHandler<FluidResource> handlerForRole()
    {
        // An unlinked port, a missing cached controller position or a missing level each yield
        // null, so callers must handle the absence of a handler.
        if (!linked || cachedControllerPos == null || level == null) return null;
        BlockEntity be = level.getBlockEntity(cachedControllerPos);
        // The block at the cached position may no longer be a coke kiln controller; anything else
        // there also yields null.
        if (!(be instanceof CokeKilnControllerBlockEntity controller)) return null;

        // A switch expression over the enum must be exhaustive, so adding a Role value requires a
        // new case here and in produceTarget.
        return switch (role)
        {
            case COAL_TAR_OUT -> controller.fluidHandler();
        };
    }

    @Override
    public Optional<IFluidNode.ProduceTarget> produceTarget()
    {
        // Unlike handlerForRole, only the linked flag is checked here; no controller lookup
        // happens.
        if (!linked) return Optional.empty();
        return switch (role)
        {
            case COAL_TAR_OUT ->
            {
                Identifier fluidId = Identifier.parse("sylenix:coal_tar");
                // The numbers 10 and 300 are passed to ProduceTarget as they stand; the last
                // argument is the flow rate of 100.
                yield Optional.of(new IFluidNode.ProduceTarget(fluidId, 10, 300, COAL_TAR_FLOW_RATE));
            }
        };
    }

    // -------------------------------------------------------------------------
    // Menu provider
    // -------------------------------------------------------------------------
    @Override
    @Nullable
    public AbstractContainerMenu createMenu(
            int containerId,
            Inventory inv,
            Player player)
    {
        // Passes this block entity itself to the menu as its source.
        return new CokeKilnManifoldMenu(
                containerId, inv, this);
    }

}
