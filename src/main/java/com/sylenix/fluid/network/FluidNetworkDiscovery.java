package com.sylenix.fluid.network;

import com.sylenix.platform.block.PipeDirection;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.tier.t2_steam.block.BrassPipeBlockEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * MC-coupled fluid network discovery — a thin wrapper over {@link FluidNetworkDiscoveryLogic}
 * that resolves {@link IFluidNode} snapshots via {@link SylenixCapabilities#FLUID_NODE}
 * and reads pipe face directions via {@link BrassPipeBlockEntity}.
 *
 * <p>The algorithm (BFS over connectable faces, role tally, pipe-capacity sum) lives in
 * {@link FluidNetworkDiscoveryLogic}, where it can be driven by any {@code NodeLookup}.</p>
 */
public final class FluidNetworkDiscovery {

    /** Each brass pipe segment adds this much capacity to the network. */
    public static final int PIPE_SEGMENT_VOLUME_MB = FluidNetworkDiscoveryLogic.PIPE_SEGMENT_VOLUME_MB;

    private FluidNetworkDiscovery() {}

    /** Delegates to {@link FluidNetworkDiscoveryLogic#discover} with capability lookups
     *  bound to a concrete {@link ServerLevel}. */
    public static Result discover(ServerLevel level, BlockPos seed) {
        // Both lookups bind to this level; the pure logic never touches the world directly.
        FluidNetworkDiscoveryLogic.NodeLookup nodes = (pos, side) -> snapshotAt(level, pos, side);
        FluidNetworkDiscoveryLogic.PipeFaceLookup pipeFaces = (pos, face) -> readPipeFaceDirection(level, pos, face);
        FluidNetworkDiscoveryLogic.Result raw = FluidNetworkDiscoveryLogic.discover(seed, nodes, pipeFaces);
        // Null means the seed has no fluid node, neither unrestricted nor on any face.
        if (raw == null) return null;
        return new Result(raw.positions(), raw.state());
    }

    public record Result(Map<BlockPos, Direction> positions, FluidNetworkState state) {}

    private static FluidNetworkDiscoveryLogic.NodeSnapshot snapshotAt(
            ServerLevel level, BlockPos pos, Direction side) {
        IFluidNode n = getCap(level, pos, side);
        if (n == null) return null;
        // Connected faces are read against the block state at lookup time, not cached.
        BlockState state = level.getBlockState(pos);
        return new FluidNetworkDiscoveryLogic.NodeSnapshot(n.role(), n.connectedFaces(state));
    }

    private static IFluidNode getCap(ServerLevel level, BlockPos pos, Direction side) {
        return SylenixCapabilities.FLUID_NODE.getCapability(
                level, pos, level.getBlockState(pos), null, side);
    }

    private static PipeDirection readPipeFaceDirection(ServerLevel level, BlockPos pos, Direction face) {
        // Anything that is not a brass pipe block entity reads as bidirectional, so it never
        // blocks the walk.
        if (level.getBlockEntity(pos) instanceof BrassPipeBlockEntity be) return be.direction(face);
        return PipeDirection.BIDIRECTIONAL;
    }
}
