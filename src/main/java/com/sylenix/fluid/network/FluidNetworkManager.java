package com.sylenix.fluid.network;

import com.sylenix.fluid.ruptures.RuptureHandler;
import com.sylenix.quest.HiddenQuests;
import com.sylenix.quest.event.MilestoneId;
import com.sylenix.quest.event.hooks.BoilerCascadeHooks;
import com.sylenix.quest.event.hooks.PuzzleSampleTrackers;
import com.sylenix.tier.t2_steam.Tier2Steam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class FluidNetworkManager {

    // Networks tick once every this many server ticks.
    public static final int TICK_INTERVAL = 4;

    /**
     * One manager per ServerLevel. clear drops its state, and the next get starts empty.
     */
    private static final Map<ServerLevel, FluidNetworkManager> INSTANCES = new HashMap<>();

    public static FluidNetworkManager get(ServerLevel level) {
        return INSTANCES.computeIfAbsent(level, l -> new FluidNetworkManager());
    }

    public static void clear(ServerLevel level) {
        INSTANCES.remove(level);
    }

    // Reverse index from position to the networks containing it.
    private final Map<BlockPos, Set<FluidNetwork>> byPos = new HashMap<>();
    private final Set<BlockPos> dirty = new HashSet<>();
    private final Set<FluidNetwork> activeNetworks = new HashSet<>();
    private long tickCounter = 0L;

    private FluidNetworkManager() {}

    public void markDirty(BlockPos pos) {
        // Stored as an immutable copy so a mutable position passed in cannot change after it is
        // queued.
        dirty.add(pos.immutable());
    }

    /**
     * Rebuilds run on every call that finds dirty positions. Network ticks run only every
     * TICK_INTERVAL calls.
     */
    public void tick(ServerLevel level) {
        tickCounter++;
        if (!dirty.isEmpty()) {
            rebuild(level);
        }

        if ((tickCounter % TICK_INTERVAL) != 0) return;

        for (FluidNetwork net : activeNetworks) {
            net.tick(level);
        }

        // Collect ruptured networks first, then handle them.
        List<FluidNetwork> toRupture = new ArrayList<>();
        for (FluidNetwork net : activeNetworks) {
            if (net.state().ruptured()) toRupture.add(net);
        }
        for (FluidNetwork net : toRupture) {
            RuptureHandler.rupture(level, net);
        }

        // Once a second: sample players near large pressurised networks.
        if (level.getGameTime() % 20L == 0L) {
            List<FluidNetwork> qualifying = new ArrayList<>();
            for (FluidNetwork net : activeNetworks) {
                // Qualifies at 50 or more positions and a pressure of at least 30.
                if (net.positions().size() < 50) continue;
                if (net.state().pressure() < 30)  continue;
                qualifying.add(net);
            }
            for (var player : level.players()) {
                boolean nearLongPipe = false;
                outer:
                for (FluidNetwork net : qualifying) {
                    for (BlockPos pos : net.positions().keySet()) {
                        // 64 × 64 = 4096 compares squared distance, so this is a 64-block radius
                        // around block centres.
                        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5,
                                                  pos.getZ() + 0.5) <= 64 * 64) {
                            nearLongPipe = true;
                            break outer;
                        }
                    }
                }
                PuzzleSampleTrackers.sampleLongPipe(player, nearLongPipe);
            }

            // Brass Boiler cascade — fired per network once we know its boiler count.
            for (FluidNetwork net : activeNetworks) {
                int boilerCount = 0;
                BlockPos firstBoilerPos = null;
                // Each qualifying second scans every position of every network with a block-state
                // lookup. A cascade needs at least two boiler controllers.
                for (BlockPos p : net.positions().keySet()) {
                    if (level.getBlockState(p).is(Tier2Steam.BRASS_BOILER_CONTROLLER.get())) {
                        boilerCount++;
                        if (firstBoilerPos == null) firstBoilerPos = p;
                    }
                }
                if (boilerCount >= 2 && firstBoilerPos != null) {
                    BoilerCascadeHooks.fire(level, firstBoilerPos, boilerCount);
                }
            }
        }
    }

    // Collects every network at a dirty position or at one of its six neighbours.
    // Generic over the network type so it works without a live ServerLevel.
    static <N> Set<N> collectDetachTargets(
            Set<BlockPos> dirtySeeds,
            Function<BlockPos, Set<N>> networksAt) {
        Set<N> targets = new HashSet<>();
        for (BlockPos seed : dirtySeeds) {
            Set<N> rooted = networksAt.apply(seed);
            if (rooted != null) targets.addAll(rooted);
            for (Direction d : Direction.values()) {
                Set<N> adjacent = networksAt.apply(seed.relative(d));
                if (adjacent != null) targets.addAll(adjacent);
            }
        }
        return targets;
    }

    private void rebuild(ServerLevel level) {
        // Snapshot and clear first, so positions marked during the rebuild wait for the next tick.
        Set<BlockPos> dirtySnapshot = Set.copyOf(dirty);
        dirty.clear();

        // Detached pipes outside dirty get reseeded. Pipes inside dirty rebuild naturally.
        Set<BlockPos> reseed = new HashSet<>();

        Set<FluidNetwork> toDetach = collectDetachTargets(dirtySnapshot, byPos::get);
        for (FluidNetwork oldNet : toDetach) {
            for (BlockPos p : oldNet.positions().keySet()) {
                Set<FluidNetwork> nets = byPos.get(p);
                if (nets != null) {
                    nets.remove(oldNet);
                    if (nets.isEmpty()) byPos.remove(p);
                }
                // Pipe outside the dirty seeds gets reseeded as a separate discovery root.
                if (!dirtySnapshot.contains(p)) reseed.add(p);
            }
            activeNetworks.remove(oldNet);
        }

        // Skip seeds already covered by a network rebuilt from an earlier seed.
        Set<BlockPos> alreadyRebuilt = new HashSet<>();
        for (BlockPos seed : dirtySnapshot) {
            if (alreadyRebuilt.contains(seed)) continue;
            FluidNetworkDiscovery.Result result = FluidNetworkDiscovery.discover(level, seed);
            // A null result means no network exists at the seed.
            if (result == null) continue;
            FluidNetwork network = new FluidNetwork(result.positions(), result.state());
            activeNetworks.add(network);
            for (BlockPos p : result.positions().keySet()) {
                byPos.computeIfAbsent(p, k -> new HashSet<>()).add(network);
                alreadyRebuilt.add(p);
            }
        }

        // Reseed pipes detached by a split that the dirty seeds didn't reach.
        for (BlockPos r : reseed) {
            if (alreadyRebuilt.contains(r)) continue;
            FluidNetworkDiscovery.Result result = FluidNetworkDiscovery.discover(level, r);
            if (result == null) continue;
            FluidNetwork network = new FluidNetwork(result.positions(), result.state());
            activeNetworks.add(network);
            for (BlockPos p : result.positions().keySet()) {
                byPos.computeIfAbsent(p, k -> new HashSet<>()).add(network);
                alreadyRebuilt.add(p);
            }
        }

        // Record the size milestone for players near networks of at least 50 positions.
        for (FluidNetwork net : activeNetworks) {
            int size = net.positions().size();
            if (size < 50) continue;
            // Only the first position is used as the sample point.
            for (BlockPos m : net.positions().keySet()) {
                for (ServerPlayer p : level.getPlayers(pl ->
                        pl.distanceToSqr(m.getX() + 0.5, m.getY() + 0.5, m.getZ() + 0.5) <= 16 * 16)) {
                    HiddenQuests.recordMaxFor(p, MilestoneId.PIPE_NETWORK_SIZE, size);
                }
                break;
            }
        }
    }

    public FluidNetwork networkAt(BlockPos pos) {
        Set<FluidNetwork> nets = byPos.get(pos);
        // With several networks here the choice is arbitrary.
        if (nets == null || nets.isEmpty()) return null;
        // Any network at the position; use networkAt(pos, side) for an exact match.
        return nets.iterator().next();
    }

    // Side-aware lookup for positions shared by several networks. A lone network at the
    // position is returned directly.
    public FluidNetwork networkAt(BlockPos pos, Direction side) {
        Set<FluidNetwork> nets = byPos.get(pos);
        if (nets == null || nets.isEmpty()) return null;
        if (nets.size() == 1) return nets.iterator().next();
        for (FluidNetwork net : nets) {
            // positions maps each position to the side that network uses there.
            if (net.positions().get(pos) == side) return net;
        }
        // Null when several networks share the position and none uses this side.
        return null;
    }

    public Set<FluidNetwork> activeNetworks() {
        // Returns a copy, so callers cannot change the active set.
        return Set.copyOf(activeNetworks);
    }
}
