package com.sylenix.energy.rotational.network;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.platform.registry.SylenixCapabilities;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * Discovers a connected kinetic network from a seed position by BFS.
 *
 * Reads rotational capabilities via SylenixCapabilities.ROTATIONAL and
 * hands them to NetworkDiscoveryLogic as NodeSnapshot values.
 *
 * Thin level adapter — delegates all pure logic to NetworkDiscoveryLogic.
 */
public final class NetworkDiscovery {

    /** Upper bound for the network RPM target. */
    public static final int MAX_NETWORK_RPM = NetworkDiscoveryLogic.MAX_NETWORK_RPM;

    private NetworkDiscovery() {}

    /**
     * Discovery output.
     *
     * @param positions the discovered member positions mapped to the side each was
     *                  entered from (the seed maps to null).
     * @param state     the computed network state.
     */
    public record Result(Map<BlockPos, Direction> positions, NetworkState state) {}

    /**
     * Discover the network from a seed position. Returns the member positions
     * (with entry side) and computed state, or null if the seed has no
     * rotational capability.
     */
    public static Result discover(ServerLevel level, BlockPos seed) {
        // Read the capability from the level at query time.
        NetworkDiscoveryLogic.NodeLookup nodes =
                (pos, side) -> snapshotAt(level, pos, side);

        // The lookup reads the level lazily, so each snapshot reflects the block state at the
        // moment discovery asks for it. A null result means the seed exposes no rotational
        // capability, and that null is passed on unchanged.
        NetworkDiscoveryLogic.Result raw = NetworkDiscoveryLogic.discover(seed, nodes);
        if (raw == null) return null;
        return new Result(raw.positions(), raw.state());
    }

    // ── Capability reading ────────────────────────────────────────────────────

    /** Snapshot the capability at a position, or null if absent. */
    private static NetworkDiscoveryLogic.NodeSnapshot snapshotAt(
            ServerLevel level, BlockPos pos, Direction side) {
        // Each call re-reads the capability for one side. A block can therefore give a snapshot on
        // one side and null on another, and discovery relies on that difference to test for
        // connectors.
        IRotationalNode node = getCap(level, pos, side);
        if (node == null) return null;
        return new NetworkDiscoveryLogic.NodeSnapshot(
                node.getRole(), node.getInputAxis(), node.getOutputAxis(),
                node.getSUProvided(), node.getSURequired(), node.getPreferredRPM(),
                node.getProducedSense(), node.isTransform(),
                node.getMaxTransmittedSU(), node.getRatedRPM());
    }

    /** Read the rotational capability at a position and side. */
    private static IRotationalNode getCap(
            ServerLevel level, BlockPos pos, Direction side) {
        // The block state is fetched fresh for every query. The block entity argument is passed as
        // null, and the side is the context, which is null for the seed.
        return SylenixCapabilities.ROTATIONAL.getCapability(
                level, pos, level.getBlockState(pos), null, side);
    }
}
