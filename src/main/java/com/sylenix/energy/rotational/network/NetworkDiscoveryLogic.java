package com.sylenix.energy.rotational.network;

import com.sylenix.energy.rotational.capability.RotationalRole;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * BFS network discovery and state computation.
 *
 * Operates on BlockPos, Direction and value types only; nodes are read
 * through the NodeLookup interface rather than from a level.
 */
public final class NetworkDiscoveryLogic {

    /** Upper bound for the network RPM target. */
    public static final int MAX_NETWORK_RPM = 10_000;

    /**
     * Demand, as a percentage of capacity, up to which the network still
     * runs (slowed). Above it the network stalls.
     */
    public static final int STALL_PERCENT = 130;

    private NetworkDiscoveryLogic() {}

    // ── Abstraction ──────────────────────────────────────────────────────────

    /** Snapshot of a rotational node's discovery-relevant properties. */
    public record NodeSnapshot(
            RotationalRole role,
            Direction.Axis inputAxis,
            Direction.Axis outputAxis,
            long suProvided,
            long suRequired,
            int preferredRPM,
            int producedSense,
            boolean isTransform,
            long maxTransmittedSU,
            int ratedRPM) {}

    /**
     * Reads a rotational node at a (pos, side). Returns null if absent.
     * The side is null for the seed lookup.
     */
    @FunctionalInterface
    public interface NodeLookup {
        NodeSnapshot at(BlockPos pos, Direction side);
    }

    // ── Result ───────────────────────────────────────────────────────────────

    public record Result(Map<BlockPos, Direction> positions, NetworkState state) {}

    // ── Discovery ────────────────────────────────────────────────────────────

    /**
     * Discover the network from a seed position.
     *
     * @param seed the starting position
     * @param nodes the node lookup
     * @return the discovery result, or null if the seed has no rotational node
     */
    public static Result discover(BlockPos seed, NodeLookup nodes) {
        // Confirm the seed is a rotational node.
        NodeSnapshot seedNode = nodes.at(seed, null);
        // No rotational node at the seed means no network, so there is no empty Result to return.
        if (seedNode == null) return null;

        Map<BlockPos, Direction> memberSides = new HashMap<>();
        Deque<QueueEntry> queue = new ArrayDeque<>();
        // The position is copied as immutable because it becomes a HashMap key and must not change
        // afterwards. The seed is the only entry whose arrival face is null.
        BlockPos seedImmutable = seed.immutable();
        queue.add(new QueueEntry(seedImmutable, null));
        memberSides.put(seedImmutable, null);

        long capacity = 0;
        long load = 0;
        // Per-consumer draw; scaled to the network's RPM target later:
        //   draw = suRequired * rpmTarget / ratedRPM
        // Every consumer contributes one entry.
        List<long[]> consumerDraws = new ArrayList<>(); // {suRequired, ratedRPM}
        int producerCount = 0;
        int realProducerCount = 0;
        int consumerCount = 0;
        int maxPreferredRPM = 0;
        int dominantSense = 0;
        // Starts at Long.MAX_VALUE so the first node's limit always replaces it. The seed is
        // always processed, so the final value is always a real node limit.
        long minTransmissionCap = Long.MAX_VALUE;
        Map<BlockPos, Integer> producerSenses = new HashMap<>();
        while (!queue.isEmpty()) {
            QueueEntry e = queue.poll();

            // The side of this node facing the node it was reached from.
            Direction mySide = e.arrivalFace == null ? null : e.arrivalFace.getOpposite();
            NodeSnapshot node;
            // Reuses the seed snapshot, which was read with a null side, instead of querying the
            // seed a second time.
            if (e.pos.equals(seedImmutable) && e.arrivalFace == null) {
                node = seedNode;
            } else {
                node = nodes.at(e.pos, mySide);
            }
            // Lookups are live, so a node seen when enqueued can be gone now. It stays in
            // memberSides but adds nothing to the totals.
            if (node == null) continue;

            RotationalRole role = node.role();

            if (role == RotationalRole.PRODUCER) {
                capacity += node.suProvided();
                producerCount++;
                boolean realProducer = !node.isTransform();
                if (realProducer) realProducerCount++;
                int producedSense = node.producedSense();
                // Only a real (non-transform) producer with a sense votes in
                // the sense conflict check.
                if (realProducer && producedSense != 0) {
                    producerSenses.put(e.pos.immutable(), producedSense);
                }
                // The first producer with the highest preferred RPM sets the
                // dominant sense.
                int prpm = node.preferredRPM();
                // A strict > keeps the earlier producer in BFS order on ties. Producers whose
                // preferred RPM is 0 or less never set the dominant sense.
                if (prpm > maxPreferredRPM) {
                    maxPreferredRPM = prpm;
                    dominantSense = producedSense;
                }
            } else if (role == RotationalRole.CONSUMER) {
                load += node.suRequired();
                // Rated RPM is widened to long here, so the demand scaling below runs entirely in
                // long arithmetic.
                consumerDraws.add(new long[] {node.suRequired(), node.ratedRPM()});
                consumerCount++;
            }

            // Weakest transmitter: the smallest transmission limit on the run.
            long nodeCap = node.maxTransmittedSU();
            if (nodeCap < minTransmissionCap) minTransmissionCap = nodeCap;

            // Only expand from a CONDUIT, or from the seed node.
            if (role != RotationalRole.CONDUIT && e.arrivalFace != null) continue;

            for (Direction face : Direction.values()) {
                Direction.Axis faceAxis = face.getAxis();
                // Connection requires the face axis to be an I/O axis on BOTH ends.
                if (faceAxis != node.inputAxis() && faceAxis != node.outputAxis()) continue;
                // Does this node actually have an exposed connector on that face?
                if (nodes.at(e.pos, face) == null) continue;

                BlockPos neighborPos = e.pos.relative(face).immutable();
                // Each position is enqueued at most once, which ends the BFS. The first discovery
                // fixes its entry side.
                if (memberSides.containsKey(neighborPos)) continue;

                // Is there a rotational node at that neighbor, and does it link back?
                NodeSnapshot neighbor = nodes.at(neighborPos, face.getOpposite());
                if (neighbor == null) continue;

                // Pair rule: face axis must be an I/O axis on the neighbor too.
                if (faceAxis != neighbor.inputAxis() && faceAxis != neighbor.outputAxis()) continue;

                // The node is marked visited when enqueued, not when dequeued, so a node next to
                // two conduits is added only once.
                memberSides.put(neighborPos, face.getOpposite());
                queue.add(new QueueEntry(neighborPos, face));
            }
        }

        // 1. Overload: the raw load exceeds the weakest transmitter's limit.
        boolean capExceeded = load > minTransmissionCap;

        // 2. Sense conflict. Only real producers vote; differing senses stall
        //    the network.
        boolean disagreement = false;
        Set<BlockPos> disagreementSet = Set.of();
        if (producerSenses.size() >= 2) {
            int firstSense = 0;
            for (int s : producerSenses.values()) {
                // Only nonzero senses are stored, so firstSense is set from the first value.
                // Iteration order does not matter, because any differing pair sets the flag, and
                // then every voter is reported, not just the minority.
                if (firstSense == 0) firstSense = s;
                else if (s != firstSense) { disagreement = true; break; }
            }
            if (disagreement) disagreementSet = Set.copyOf(producerSenses.keySet());
        }

        // 3. Speed. rpmTarget is the highest preferred RPM, capped at
        //    MAX_NETWORK_RPM.
        int rpmTarget = Math.min(maxPreferredRPM, MAX_NETWORK_RPM);
        // Consumer demand at the RPM target, scaled from each consumer's
        // rated RPM (unscaled when the rating is not positive).
        long demand = 0;
        for (long[] c : consumerDraws) {
            long baseSU = c[0];
            long rated = c[1];
            // Example: suRequired 8, rated 64, target 256 gives 8 * 256 / 64 = 32. Integer
            // division truncates.
            demand += (rated > 0) ? (baseSU * rpmTarget / rated) : baseSU;
        }

        //   demand <= capacity                    → running at rpmTarget
        //   demand <= capacity * STALL_PERCENT%   → bogging, rpm scaled down
        //   otherwise                             → stall
        boolean stalled;
        boolean bogging;
        int rpm;
        if (disagreement || capExceeded) {
            stalled = true; bogging = false; rpm = 0;
        } else if (rpmTarget <= 0 || capacity <= 0) {
            stalled = load > 0; bogging = false; rpm = 0;
        } else if (demand <= capacity) {
            stalled = false; bogging = false; rpm = rpmTarget;
        } else if (demand * 100L <= capacity * (long) STALL_PERCENT) {
            // Over capacity but within the margin: the run slows in
            // proportion to capacity / demand, never below 1 RPM.
            stalled = false; bogging = true;
            // Example: target 256, capacity 100, demand 120 gives 256 * 100 / 120 = 213.
            rpm = (int) Math.max(1L, rpmTarget * capacity / demand);
        } else {
            // Over the margin: stall.
            stalled = true; bogging = false; rpm = 0;
        }
        boolean frozen = stalled;
        int sense = (rpm > 0) ? dominantSense : 0;
        // Example: capacity 1000 at 256 RPM gives a torque of 3 after truncation. The rpm > 0
        // guard prevents division by zero.
        long torque = (rpm > 0) ? capacity / rpm : 0;

        return new Result(memberSides, new NetworkState(
                rpm, sense, torque, capacity, demand, frozen, producerCount,
                realProducerCount, consumerCount, disagreement, disagreementSet,
                minTransmissionCap, capExceeded,
                rpmTarget, bogging));
    }

    // ── Internal ─────────────────────────────────────────────────────────────

    private record QueueEntry(BlockPos pos, Direction arrivalFace) {}
}
