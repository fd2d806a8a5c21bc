package com.sylenix.fluid.network;

import com.sylenix.platform.block.PipeDirection;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Pure-logic flavour of fluid network discovery. Walks the connected set of
 * fluid-handling blocks from a seed position and tallies producer / consumer
 * / pipe counts into a {@link FluidNetworkState}.
 *
 * <p>The caller supplies the per-block lookups via {@link NodeLookup} +
 * {@link PipeFaceLookup}. {@code FluidNetworkDiscovery} plugs MC's
 * {@code ServerLevel} + {@code SylenixCapabilities.FLUID_NODE} into these
 * seams.</p>
 *
 * <p><b>Pipe direction semantics.</b> {@link PipeFaceLookup} reports each pipe
 * face's {@link PipeDirection}; {@code DISCONNECTED} faces are treated as if no
 * neighbour exists. {@code INPUT_ONLY} and {@code OUTPUT_ONLY} decide whether
 * the BFS may step <em>through</em> the face — an input-only face into a
 * consumer, or an output-only face into a producer, dead-ends the walk.
 * Pipe-to-pipe adjacency requires <em>both</em> pipe faces to be connected.</p>
 */
public final class FluidNetworkDiscoveryLogic {

    /** Each brass pipe segment adds this much capacity to the network. */
    public static final int PIPE_SEGMENT_VOLUME_MB = 250;

    private FluidNetworkDiscoveryLogic() {}

    /** Per-node read used during BFS. {@code connectedFaces} mirrors
     *  {@code IFluidNode#connectedFaces} for the node's current block state. */
    public record NodeSnapshot(FluidNodeRole role, Set<Direction> connectedFaces) {}

    /** Resolves a {@link NodeSnapshot} at a global position with the host side
     *  passed through (null = unrestricted). Returns {@code null}
     *  if no participating node is at this face. */
    @FunctionalInterface
    public interface NodeLookup {
        NodeSnapshot at(BlockPos pos, Direction side);
    }

    /** Resolves a pipe's per-face {@link PipeDirection}. Only called for
     *  positions that the {@link NodeLookup} already classified as
     *  {@link FluidNodeRole#PIPE} — implementors can short-circuit otherwise. */
    @FunctionalInterface
    public interface PipeFaceLookup {
        PipeDirection at(BlockPos pos, Direction face);
    }

    public record Result(Map<BlockPos, Direction> positions, FluidNetworkState state) {}

    /**
     * BFS from {@code seed} adjacency-walking faces that report
     * {@link NodeLookup#at(BlockPos, Direction)} != {@code null} on both
     * sides, and that neither side's {@link PipeDirection} forbids the
     * directional hand-off. Returns {@code null} when {@code seed} has no
     * participating node, neither unrestricted nor on any of its faces.
     */
    public static Result discover(BlockPos seed, NodeLookup nodes, PipeFaceLookup pipeFaces) {
        // Try the unrestricted query first; face probing happens only when that yields nothing.
        NodeSnapshot seedNode = nodes.at(seed, null);
        Direction seedFace = null;
        if (seedNode == null) {
            // Seed may only answer on a specific face. Probe each face; first non-null
            // becomes the seed entry. If none work the caller asked for a non-fluid block.
            for (Direction d : Direction.values()) {
                NodeSnapshot probe = nodes.at(seed, d);
                // The first answering face in Direction.values() order becomes the seed's recorded
                // side.
                if (probe != null) { seedNode = probe; seedFace = d; break; }
            }
            if (seedNode == null) return null;
        }

        Map<BlockPos, Direction> memberSides = new HashMap<>();
        Deque<QueueEntry> queue = new ArrayDeque<>();

        BlockPos seedImmutable = seed.immutable();
        queue.add(new QueueEntry(seedImmutable, null));
        // The seed's side stays null when it answered unrestricted.
        memberSides.put(seedImmutable, seedFace);

        int producerCount = 0, consumerCount = 0, capacityMB = 0;

        while (!queue.isEmpty()) {
            QueueEntry e = queue.poll();
            // arrivalFace is the step direction from the previous node, so its opposite is this
            // node's face pointing back.
            Direction mySide = e.arrivalFace == null ? null : e.arrivalFace.getOpposite();
            // The seed is not re-queried with a null side, because a face-only seed would answer
            // null there.
            NodeSnapshot node = e.pos.equals(seedImmutable) && e.arrivalFace == null
                    ? seedNode : nodes.at(e.pos, mySide);
            if (node == null) continue;

            switch (node.role()) {
                // Buffers count once as producer and once as consumer.
                case PRODUCER -> producerCount++;
                case CONSUMER -> consumerCount++;
                // Capacity is pipe count times segment volume. Example: 4 pipes give 1000 mB.
                case PIPE     -> capacityMB += PIPE_SEGMENT_VOLUME_MB;
                case BUFFER   -> { producerCount++; consumerCount++; }
            }

            // Only pipes and the seed expand the walk further.
            if (node.role() != FluidNodeRole.PIPE && e.arrivalFace != null) continue;

            Set<Direction> connected = node.connectedFaces();
            for (Direction d : Direction.values()) {
                if (!connected.contains(d)) continue;
                // The current node must itself answer on face d before the neighbour is
                // considered.
                if (nodes.at(e.pos, d) == null) continue;   // no participating node on that side

                BlockPos neighborPos = e.pos.relative(d).immutable();
                // memberSides doubles as the visited set, so each position is counted once and
                // keeps the side it was first reached through.
                if (memberSides.containsKey(neighborPos)) continue;
                NodeSnapshot neighbor = nodes.at(neighborPos, d.getOpposite());
                if (neighbor == null) continue;
                // Adjacency needs both sides to list the shared face as connected.
                if (!neighbor.connectedFaces().contains(d.getOpposite())) continue;

                // PipeDirection filtering — DISCONNECTED always blocks; pipe to non-pipe
                // additionally stops on a directional mismatch.
                if (node.role() == FluidNodeRole.PIPE) {
                    PipeDirection myDir = pipeFaces.at(e.pos, d);
                    // Directional checks apply when stepping out of a pipe; a seed port stepping
                    // into a pipe is checked against the pipe's facing side below.
                    if (myDir == PipeDirection.DISCONNECTED) continue;

                    if (neighbor.role() == FluidNodeRole.PIPE) {
                        PipeDirection theirDir = pipeFaces.at(neighborPos, d.getOpposite());
                        if (theirDir == PipeDirection.DISCONNECTED) continue;
                    } else {
                        // Pipe → consumer / producer: stop on directional mismatch.
                        if (myDir == PipeDirection.INPUT_ONLY  && neighbor.role() == FluidNodeRole.CONSUMER)
                            continue;
                        // Bidirectional faces pass both checks, and buffers are never filtered by
                        // direction.
                        if (myDir == PipeDirection.OUTPUT_ONLY && neighbor.role() == FluidNodeRole.PRODUCER)
                            continue;
                    }
                } else if (neighbor.role() == FluidNodeRole.PIPE) {
                    PipeDirection theirDir = pipeFaces.at(neighborPos, d.getOpposite());
                    if (theirDir == PipeDirection.DISCONNECTED) continue;
                    if (theirDir == PipeDirection.INPUT_ONLY  && node.role() == FluidNodeRole.CONSUMER) continue;
                    if (theirDir == PipeDirection.OUTPUT_ONLY && node.role() == FluidNodeRole.PRODUCER) continue;
                }

                // Positions are marked when queued, not when polled, so a node reachable from two
                // pipes is never queued twice.
                memberSides.put(neighborPos, d.getOpposite());
                queue.add(new QueueEntry(neighborPos, d));
            }
        }

        // A freshly discovered network starts with no fluid, zero stored volume and EMPTY status;
        // only capacity and role counts come from the walk.
        FluidNetworkState state = new FluidNetworkState(
                FluidNetworkState.EMPTY_FLUID, 0, 0, 0, capacityMB,
                producerCount, consumerCount, false, 0, 0, 0, NetworkStatus.EMPTY);
        return new Result(memberSides, state);
    }

    private record QueueEntry(BlockPos pos, Direction arrivalFace) {}
}
