package com.sylenix.pneumatic.network;

import com.sylenix.pneumatic.capability.IPneumaticNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A discovered tube network. Holds membership lists, the set of
 * pneumatic-tube positions currently in power range of any powered head,
 * and the in-flight capsule queue.
 *
 * <p>Membership is fixed at construction: the manager replaces the
 * network on rebuild. Internal caches (powered-tube set, shortest-path
 * memo) are mutated freely.</p>
 */
public final class PneumaticNetwork {

    private final Map<BlockPos, Direction> positions;
    private final Set<BlockPos> tubes = new HashSet<>();
    private final Set<BlockPos> packagers = new HashSet<>();
    private final Set<BlockPos> unpackagers = new HashSet<>();
    private final Set<BlockPos> heads = new HashSet<>();

    /** Recomputed from powered heads' {@code rangeSegments()}. */
    private final Set<BlockPos> poweredTubes = new HashSet<>();

    /** Shortest-path memo, keyed by start then end position. */
    private final Map<BlockPos, Map<BlockPos, List<BlockPos>>> shortestPaths = new HashMap<>();

    /** Active capsule transits. */
    private final List<CapsuleInFlight> capsulesInFlight = new ArrayList<>();

    public PneumaticNetwork(Map<BlockPos, Direction> positions,
                            Set<BlockPos> tubes, Set<BlockPos> packagers,
                            Set<BlockPos> unpackagers, Set<BlockPos> heads) {
        // Copied so that later changes to the discovery result cannot change this network's
        // membership.
        this.positions = new HashMap<>(positions);
        this.tubes.addAll(tubes);
        this.packagers.addAll(packagers);
        this.unpackagers.addAll(unpackagers);
        this.heads.addAll(heads);
    }

    /**
     * These accessors return the live collections. Callers add capsules to capsulesInFlight()
     * directly.
     */
    public Map<BlockPos, Direction> positions() { return positions; }
    public Set<BlockPos> tubes() { return tubes; }
    public Set<BlockPos> packagers() { return packagers; }
    public Set<BlockPos> unpackagers() { return unpackagers; }
    public Set<BlockPos> heads() { return heads; }
    public Set<BlockPos> poweredTubes() { return poweredTubes; }
    public List<CapsuleInFlight> capsulesInFlight() { return capsulesInFlight; }

    public void invalidatePathCache() { shortestPaths.clear(); }

    public List<BlockPos> cachedPath(BlockPos from, BlockPos to) {
        Map<BlockPos, List<BlockPos>> inner = shortestPaths.get(from);
        return inner == null ? null : inner.get(to);
    }

    public void cachePath(BlockPos from, BlockPos to, List<BlockPos> path) {
        // The stored list is an immutable copy, so a caller cannot alter a memoised path.
        shortestPaths.computeIfAbsent(from, k -> new HashMap<>()).put(to, List.copyOf(path));
    }

    /**
     * Re-walk the network from each powered head and update the
     * {@code poweredTubes} set.
     */
    public void recomputePoweredTubes(ServerLevel level) {
        // Cleared first so tubes powered only by a head that has since lost power drop out.
        poweredTubes.clear();
        for (BlockPos headPos : heads) {
            BlockEntity be = level.getBlockEntity(headPos);
            // A head position whose block entity is gone or is not a node powers nothing.
            if (!(be instanceof IPneumaticNode head)) continue;
            BlockState headState = level.getBlockState(headPos);
            if (!head.isPoweredHead(headState, be)) continue;
            int range = head.rangeSegments(headState);
            if (range <= 0) continue;

            // BFS outward up to `range` segments. Visits each tube once
            // per head.
            Deque<BlockPos> queue = new ArrayDeque<>();
            // Visited is per head, so overlapping ranges are each walked in full. poweredTubes
            // holds their union.
            Map<BlockPos, Integer> visited = new HashMap<>();
            // The head itself is never added to poweredTubes. Only tubes reached from it are
            // added.
            queue.add(headPos);
            visited.put(headPos, 0);
            while (!queue.isEmpty()) {
                BlockPos curr = queue.poll();
                int dist = visited.get(curr);
                // With range 2, tubes at distance 1 and 2 are powered, and nodes at distance 2 are
                // not expanded.
                if (dist >= range) continue;
                for (Direction d : Direction.values()) {
                    BlockPos next = curr.relative(d).immutable();
                    // Only this network's tubes carry power. Packagers, unpackagers and other
                    // heads stop the walk.
                    if (!tubes.contains(next)) continue;
                    if (visited.containsKey(next)) continue;
                    visited.put(next, dist + 1);
                    poweredTubes.add(next);
                    queue.add(next);
                }
            }
        }
    }

    /**
     * BFS shortest path over the powered-tube subgraph between two
     * positions. Returns an empty list if no powered path exists.
     *
     * <p>The path includes the start position and the end position
     * (the end is treated as a virtual end-node).</p>
     */
    public List<BlockPos> findShortestPath(BlockPos from, BlockPos to) {
        List<BlockPos> cached = cachedPath(from, to);
        // A cached empty list is also returned, so a known miss skips the search until
        // invalidatePathCache().
        if (cached != null) return cached;

        if (from.equals(to)) {
            // Equal endpoints give a one-element path without searching.
            List<BlockPos> trivial = List.of(from.immutable());
            cachePath(from, to, trivial);
            return trivial;
        }

        // BFS treating `to` as a virtual terminal — `to` may be entered
        // even if it isn't a powered tube (it's the unpackager). Other
        // BFS-traversed nodes must be powered tubes.
        Deque<BlockPos> queue = new ArrayDeque<>();
        Map<BlockPos, BlockPos> parent = new HashMap<>();
        BlockPos start = from.immutable();
        BlockPos end = to.immutable();
        queue.add(start);
        // The null parent marks the start as visited and ends the walk back at the path-building
        // loop.
        parent.put(start, null);
        BlockPos found = null;

        bfs:
        while (!queue.isEmpty()) {
            BlockPos curr = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos next = curr.relative(d).immutable();
                // parent doubles as the visited set, so each position is entered at most once.
                if (parent.containsKey(next)) continue;

                // The start itself need not be powered. Only intermediate steps and the end are
                // checked.
                boolean allowed = poweredTubes.contains(next) || next.equals(end);
                if (!allowed) continue;

                parent.put(next, curr);
                if (next.equals(end)) {
                    found = next;
                    // The first time the end is reached is a fewest-step path. Ties follow
                    // Direction.values() order.
                    break bfs;
                }
                queue.add(next);
            }
        }

        if (found == null) {
            // Misses are memoised too, so an unreachable pair does not re-run the search every
            // call.
            cachePath(from, to, Collections.emptyList());
            return Collections.emptyList();
        }

        List<BlockPos> path = new ArrayList<>();
        // Walks from the end back to the start. Reversing gives start-first order, e.g. [from, to]
        // for adjacent positions.
        for (BlockPos p = found; p != null; p = parent.get(p)) path.add(p);
        Collections.reverse(path);
        cachePath(from, to, path);
        return path;
    }

    @Override public String toString() {
        return "PneumaticNetwork[members=" + positions.size() + ", tubes="
            + tubes.size() + ", packagers=" + packagers.size()
            + ", unpackagers=" + unpackagers.size()
            + ", heads=" + heads.size() + "]";
    }
}
