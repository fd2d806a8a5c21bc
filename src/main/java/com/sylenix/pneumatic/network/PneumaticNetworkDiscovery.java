/*
 * Walks the tube graph breadth-first from one seed position and sorts each reachable pneumatic
 * node into tube, packager, unpackager or head sets, returning them with a member-to-side map that
 * PneumaticNetworkManager wraps into a PneumaticNetwork. Each link is checked before it is taken:
 * capability on both facing sides, both faces listed as connected, then pipe direction filters. A
 * position is claimed when first enqueued, so each member is enqueued and classified once. A null
 * result means the seed exposes no node capability on any side.
 */
package com.sylenix.pneumatic.network;

import com.sylenix.platform.block.PipeDirection;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.pneumatic.block.PneumaticTubeBlockEntity;
import com.sylenix.pneumatic.capability.IPneumaticNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BFS discovery for pneumatic tube networks. Walks face-adjacency from a
 * seed position and classifies every reachable {@link IPneumaticNode} by
 * role.
 *
 * <p>Two neighbours link only when both expose a node capability on the
 * shared faces and both list that face as connected. Only pipes (and the
 * seed) expand further. A pipe face reading
 * {@link PipeDirection#DISCONNECTED} on either side of a pipe ↔ pipe
 * joint doesn't link; an input-only pipe face doesn't link to an
 * unpackager and an output-only pipe face doesn't link to a packager.</p>
 */
public final class PneumaticNetworkDiscovery {

    private PneumaticNetworkDiscovery() {}

    /**
     * Every position in a role set is also a key of positions, but a non-pipe UNKNOWN member
     * appears only in positions.
     */
    public record Result(
        Map<BlockPos, Direction> positions,
        Set<BlockPos> tubes,
        Set<BlockPos> packagers,
        Set<BlockPos> unpackagers,
        Set<BlockPos> heads
    ) {}

    public static Result discover(ServerLevel level, BlockPos seed) {
        // A side-less capability lookup comes first. Failing that, faces are probed in
        // Direction.values() order, and the first face that answers becomes the seed's recorded
        // side.
        IPneumaticNode seedNode = getCap(level, seed, null);
        Direction seedFace = null;
        if (seedNode == null) {
            for (Direction d : Direction.values()) {
                IPneumaticNode probe = getCap(level, seed, d);
                if (probe != null) {
                    seedNode = probe;
                    seedFace = d;
                    break;
                }
            }
            if (seedNode == null) return null;
        }

        // Doubles as the visited set. It maps each member to the side it was reached through, and
        // the seed maps to seedFace, which is null when the side-less lookup succeeded.
        Map<BlockPos, Direction> memberSides = new HashMap<>();
        Set<BlockPos> tubes = new HashSet<>();
        Set<BlockPos> packagers = new HashSet<>();
        Set<BlockPos> unpackagers = new HashSet<>();
        Set<BlockPos> heads = new HashSet<>();

        Deque<QueueEntry> queue = new ArrayDeque<>();
        BlockPos seedImmutable = seed.immutable();
        queue.add(new QueueEntry(seedImmutable, null));
        memberSides.put(seedImmutable, seedFace);

        while (!queue.isEmpty()) {
            QueueEntry e = queue.poll();
            // arrivalFace is the previous block's face toward this one, so this block's touching
            // side is its opposite. For example, arriving via EAST means the lookup uses WEST.
            Direction mySide = e.arrivalFace == null ? null : e.arrivalFace.getOpposite();
            // Only the initial seed entry reuses the node found above; its lookup side may not be
            // derivable from a null arrivalFace.
            IPneumaticNode node = (e.pos.equals(seedImmutable) && e.arrivalFace == null)
                ? seedNode
                : getCap(level, e.pos, mySide);
            if (node == null) continue;
            BlockState state = level.getBlockState(e.pos);
            classifyMember(e.pos, state, node, tubes, packagers, unpackagers, heads);
            // Only pipes traverse further; non-pipe nodes other than the
            // seed are end points.
            if (!node.isPipe(state) && e.arrivalFace != null) continue;

            Set<Direction> connected = node.connectedFaces(state);
            for (Direction face : Direction.values()) {
                if (!connected.contains(face)) continue;
                // The current block must also expose the capability on the outgoing face, not only
                // on the face it was entered through.
                if (getCap(level, e.pos, face) == null) continue;
                BlockPos neighborPos = e.pos.relative(face).immutable();
                // The visited check runs before the link filters. A neighbour rejected here
                // through one face stays unclaimed and can still join through another face.
                if (memberSides.containsKey(neighborPos)) continue;
                IPneumaticNode neighbor = getCap(level, neighborPos, face.getOpposite());
                if (neighbor == null) continue;
                BlockState neighState = level.getBlockState(neighborPos);
                if (!neighbor.connectedFaces(neighState).contains(face.getOpposite())) continue;

                // Direction filters read the pipe's face on whichever end of the link is a pipe.
                // A non-pipe seed is filtered by the facing side of a neighbouring pipe.
                if (node.isPipe(state)) {
                    // Any block entity that is not a PneumaticTubeBlockEntity reads as
                    // BIDIRECTIONAL, so such pipes never filter.
                    PipeDirection myDir = readTubeFaceDirection(level, e.pos, face);
                    if (myDir == PipeDirection.DISCONNECTED) continue;
                    if (neighbor.isPipe(neighState)) {
                        PipeDirection theirDir = readTubeFaceDirection(level, neighborPos, face.getOpposite());
                        if (theirDir == PipeDirection.DISCONNECTED) continue;
                    } else {
                        IPneumaticNode.Role role = neighbor.role(neighState);
                        // Role filters apply only to pipe-to-endpoint links; pipe-to-pipe links
                        // are filtered only on DISCONNECTED.
                        if (myDir == PipeDirection.INPUT_ONLY && role == IPneumaticNode.Role.UNPACKAGER) continue;
                        if (myDir == PipeDirection.OUTPUT_ONLY && role == IPneumaticNode.Role.PACKAGER) continue;
                    }
                } else if (neighbor.isPipe(neighState)) {
                    PipeDirection theirDir = readTubeFaceDirection(level, neighborPos, face.getOpposite());
                    if (theirDir == PipeDirection.DISCONNECTED) continue;
                    IPneumaticNode.Role myRole = node.role(state);
                    if (theirDir == PipeDirection.INPUT_ONLY && myRole == IPneumaticNode.Role.UNPACKAGER) continue;
                    if (theirDir == PipeDirection.OUTPUT_ONLY && myRole == IPneumaticNode.Role.PACKAGER) continue;
                }

                // The neighbour's recorded side is the face it shares with this block, which
                // networkAt(pos, side) later matches against.
                memberSides.put(neighborPos, face.getOpposite());
                queue.add(new QueueEntry(neighborPos, face));
            }
        }
        return new Result(memberSides, tubes, packagers, unpackagers, heads);
    }

    private static void classifyMember(BlockPos pos, BlockState state, IPneumaticNode node,
                                        Set<BlockPos> tubes,
                                        Set<BlockPos> packagers,
                                        Set<BlockPos> unpackagers,
                                        Set<BlockPos> heads) {
        // A node reporting UNKNOWN lands in tubes only if it is a pipe; otherwise it stays a
        // member in no role set.
        switch (node.role(state)) {
            case TUBE -> tubes.add(pos);
            case PACKAGER -> packagers.add(pos);
            case UNPACKAGER -> unpackagers.add(pos);
            case HEAD -> heads.add(pos);
            case UNKNOWN -> { if (node.isPipe(state)) tubes.add(pos); }
        }
    }

    private record QueueEntry(BlockPos pos, Direction arrivalFace) {}

    private static IPneumaticNode getCap(ServerLevel level, BlockPos pos, Direction side) {
        // The block state is reread on every call, so the lookup follows the current world
        // contents.
        return SylenixCapabilities.PNEUMATIC_NODE.getCapability(
            level, pos, level.getBlockState(pos), null, side);
    }

    private static PipeDirection readTubeFaceDirection(ServerLevel level, BlockPos pos, Direction face) {
        if (level.getBlockEntity(pos) instanceof PneumaticTubeBlockEntity be) {
            return be.direction(face);
        }
        // Defaulting to BIDIRECTIONAL lets non-tube endpoints pass every direction check.
        return PipeDirection.BIDIRECTIONAL;
    }
}
