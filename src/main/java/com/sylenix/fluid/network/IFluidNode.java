package com.sylenix.fluid.network;

import com.sylenix.platform.transfer.SlottedFluidHandler;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Capability exposed by every block that participates in the fluid
 * network. {@link #connectedFaces(BlockState)} tells which neighbouring
 * positions this node is wired to; the rest of the interface exposes
 * whatever the block contributes to the network.
 *
 * <p>The default implementations cover the simple case — a passive
 * node that contributes nothing.</p>
 */
public interface IFluidNode {

    /** Channel role this node plays in the network. */
    FluidNodeRole role();

    /**
     * The set of directions through which this node is physically
     * connected to a neighbour, derived from the given block state.
     */
    Set<Direction> connectedFaces(BlockState state);

    /**
     * @return whether this node is insulated. Insulated pipes are
     *         skipped when choosing a rupture site.
     */
    default boolean isInsulated(BlockState state) {
        // Default false makes every pipe a rupture candidate unless the block overrides this.
        return false;
    }

    /**
     * @return whether this node is a pipe; defaults to whether its
     *         role is {@link FluidNodeRole#PIPE}.
     */
    default boolean isPipe(BlockState state) {
        // Override when pipe status depends on block state; the default ignores the state
        // argument.
        return role() == FluidNodeRole.PIPE;
    }

    /**
     * Producer hook — describes what this node adds to the network.
     * Non-producers return {@link Optional#empty()}.
     */
    default Optional<ProduceTarget> produceTarget() {
        // Empty means the node adds nothing to the network on any tick.
        return Optional.empty();
    }

    /**
     * @return the platform-neutral fluid handler the network writes
     *         into / extracts from when transferring volume to this
     *         node, or empty if the node stores nothing.
     */
    default Optional<SlottedFluidHandler> fluidHandler() {
        // Empty means the network has nothing to write into or extract from at this node.
        return Optional.empty();
    }

    /** Per-tick volume cap on this node; unlimited by default. */
    default int maxFlowRateMbPerTick() {
        // Integer.MAX_VALUE stands for no cap; adding to it overflows int, so compare it rather
        // than sum it.
        return Integer.MAX_VALUE;
    }

    /** What a producer wants to add to the network on a given tick. */
    record ProduceTarget(Identifier fluidId, int pressure, int temperatureK,
                         int mBPerNetworkTick) {}
}
