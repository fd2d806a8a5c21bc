package com.sylenix.fluid.ruptures;

import com.sylenix.Config;
import com.sylenix.fluid.network.FluidNetwork;
import com.sylenix.fluid.network.FluidNetworkState;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.platform.registry.SylenixCapabilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ruptures a network: the first uninsulated pipe of the network is
 * replaced with water, a steam cloud is emitted there, and the network
 * drops to {@code EMPTY}.
 */
public final class RuptureHandler {

    private RuptureHandler() {}

    /**
     * Rupture a pipe of {@code network} if ruptures are enabled in the
     * config and the network has at least one uninsulated pipe.
     */
    public static void rupture(ServerLevel level, FluidNetwork network) {
        // With ruptures disabled the network is left untouched, state included.
        if (!Config.FLUID_RUPTURE_ENABLED.get()) return;
        List<BlockPos> uninsulatedPipes = new ArrayList<>();
        for (BlockPos pos : network.positions().keySet()) {
            BlockState state = level.getBlockState(pos);
            IFluidNode node = SylenixCapabilities.FLUID_NODE.getCapability(
                    level, pos, state, null, null);
            // The null check skips positions whose block exposes no fluid node.
            if (node != null && node.isPipe(state) && !node.isInsulated(state)) {
                uninsulatedPipes.add(pos);
            }
        }
        // No candidate pipe means no rupture and no state change.
        if (uninsulatedPipes.isEmpty()) return;

        // The choice follows the key iteration order of positions().
        BlockPos rupturePos = uninsulatedPipes.get(0);

        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(rupturePos, Blocks.WATER.defaultBlockState(), 3);
        for (int i = 0; i < 20; ++i) {
            // Twenty single-particle calls at the block centre, spread 0.3/0.6/0.3 with speed
            // 0.05.
            level.sendParticles(ParticleTypes.CLOUD,
                    rupturePos.getX() + 0.5, rupturePos.getY() + 0.5, rupturePos.getZ() + 0.5,
                    1, 0.3, 0.6, 0.3, 0.05);
        }
        network.setState(FluidNetworkState.EMPTY);
    }
}
