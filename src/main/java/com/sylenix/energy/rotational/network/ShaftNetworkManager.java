package com.sylenix.energy.rotational.network;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.platform.registry.SylenixCapabilities;
import com.sylenix.quest.HiddenQuests;
import com.sylenix.quest.event.hooks.PuzzleSampleTrackers;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;
import com.sylenix.tier.t1_mechanical.block.ClutchBlock;
import com.sylenix.tier.t1_mechanical.block.SpeedControllerBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server-level singleton that holds all active {@link ShaftNetwork}s in a dimension.
 *
 * <h2>Rebuild strategy</h2>
 * The manager keeps a reverse index from BlockPos to the networks that contain it,
 * invalidates just the networks touching a changed position, and re-runs discovery
 * for the positions of the detached networks.
 *
 * <p>Behaviour:
 * <ul>
 *   <li>{@link #markDirty(BlockPos)} defers work to {@link #tick(ServerLevel)} so
 *       multiple topology events per tick are batched into one rebuild pass.</li>
 *   <li>{@link #tick} rebuilds only the subset of networks touching the dirty set —
 *       other networks keep their previous {@link NetworkState} and just tick their
 *       nodes at the cached state.</li>
 * </ul>
 *
 * <h2>Tick order</h2>
 * <ol>
 *   <li>Flush dirty positions — detach networks touching them, re-seed the positions
 *       of the detached networks to re-discover surviving fragments.</li>
 *   <li>Propagate power: networks without a real producer are set to their unpowered state.</li>
 *   <li>Tick every node of every active network with its network's state.</li>
 * </ol>
 */
public final class ShaftNetworkManager {

    // ---------------------------------------------------------------- static registry

    private static final Map<ServerLevel, ShaftNetworkManager> INSTANCES = new HashMap<>();

    public static ShaftNetworkManager get(ServerLevel level) {
        // One manager per ServerLevel, created on first use. It persists until clear is called.
        return INSTANCES.computeIfAbsent(level, l -> new ShaftNetworkManager());
    }

    public static void clear(ServerLevel level) {
        // Drops all networks and caches for the level; the next get starts with an empty manager.
        INSTANCES.remove(level);
    }

    // ---------------------------------------------------------------- state

    /** bpos → set of networks that include that block. May hold more than one network. */
    private final Map<BlockPos, Set<ShaftNetwork>> byPos = new HashMap<>();
    /** Positions changed since last tick's rebuild step. */
    private final Set<BlockPos> dirty = new HashSet<>();

    private ShaftNetworkManager() {}

    /**
     * Public entry for shaft-block placement / removal that notifies the manager.
     * Deferred until next tick.
     */
    public void markDirty(BlockPos pos) {
        // Stored as immutable so a mutable position passed in cannot later change this set's keys.
        dirty.add(pos.immutable());
    }

    // ---------------------------------------------------------------- main tick
    private final Set<UUID> readoutWatchers = new HashSet<>();
    private int readoutTickCounter = 0;

    public void tick(ServerLevel level) {
        // Power is re-propagated only when topology changed; untouched networks keep their cached
        // state between rebuilds.
        if (!dirty.isEmpty()) {
            rebuild(level);
            propagatePower();
        }
        Set<ShaftNetwork> boggingThisTick = new HashSet<>();
        for (ShaftNetwork network : activeNetworks) {
            NetworkState state = network.state();
            if (state.bogging()) {
                boggingThisTick.add(network);
                if (!boggingLastTick.contains(network)) {
                    broadcastOverstress(level, network, state);
                }
            }
            for (Map.Entry<BlockPos, Direction> e : network.positions().entrySet()) {
                BlockPos pos = e.getKey();
                Direction side = e.getValue();
                IRotationalNode node = SylenixCapabilities.ROTATIONAL.getCapability(
                        level, pos, level.getBlockState(pos), null, side);
                // A null node is skipped, e.g. when the block no longer exposes the capability on
                // the stored side.
                if (node != null) node.onNetworkTick(state);
            }
        }
        // Swap in this tick's set so the next tick can detect the rising edge. A network that
        // stops bogging and starts again broadcasts again.
        boggingLastTick.clear();
        boggingLastTick.addAll(boggingThisTick);
        // The counter only advances while someone is watching, so a readout goes out every 5th
        // watched tick.
        if (!readoutWatchers.isEmpty() && (++readoutTickCounter % 5 == 0)) {
            tickReadouts(level);
        }

        // Sample brake-freeze. Conditions: a network that had a position at
        // &ge; 60 RPM on the prior tick, is now STOPPED (rpm==0), and contains a
        // BrakeBlock. We check via the prior-tick RPM cache. The nearest online
        // player within 16 blocks gets sampled.
        for (ShaftNetwork network : activeNetworks) {
            // Both samples read lastTickRpmAtPos and lastClutchEngaged before they are overwritten
            // below, so they compare this tick's state with the prior tick's. Moving the cache
            // update above them would make those edges undetectable.
            if (network.state().rpm() != 0) continue;
            if (!containsBlock(level, network, Tier1Mechanical.BRAKE.get())) continue;
            boolean prevRanHigh = false;
            for (BlockPos p : network.positions().keySet()) {
                // Positions absent from the cache default to 0, so a network formed this tick
                // never counts as having run high.
                if (lastTickRpmAtPos.getOrDefault(p, 0) >= 60) { prevRanHigh = true; break; }
            }
            if (prevRanHigh) {
                // 16 * 16 is a squared range, i.e. 16 blocks.
                ServerPlayer nearest = nearestPlayerToNetwork(level, network, 16 * 16);
                if (nearest != null) {
                    com.sylenix.quest.event.hooks.PuzzleSampleTrackers.sampleBrakeFreeze(nearest, true);
                }
            }
        }

        // Sample clutch-kill-switch. Conditions: a clutch that was engaged last
        // tick is now disengaged, its position ran at >= 60 RPM on the prior tick,
        // and a network at the clutch position is now stopped (rpm==0). The
        // engaged state is compared against the prior-tick snapshot in
        // lastClutchEngaged; the nearest player within 16 blocks gets sampled.
        Set<BlockPos> seenClutches = new HashSet<>();
        for (ShaftNetwork network : activeNetworks) {
            for (BlockPos p : network.positions().keySet()) {
                // A position can sit in several networks, so each clutch is evaluated once per
                // tick.
                if (!seenClutches.add(p)) continue;
                BlockState bs = level.getBlockState(p);
                if (!(bs.getBlock() instanceof ClutchBlock)) continue;
                boolean nowEngaged = bs.getValue(ClutchBlock.ENGAGED);
                Boolean wasEngaged = lastClutchEngaged.get(p);
                // Only a true-to-false transition passes. Null means the clutch was not in any
                // active network last tick.
                if (wasEngaged == null || !wasEngaged || nowEngaged) continue;  // not a disengagement
                int prevRpm = lastTickRpmAtPos.getOrDefault(p, 0);
                if (prevRpm < 60) continue;
                // Now: are any downstream networks at rpm==0?
                boolean downstreamFrozen = false;
                for (ShaftNetwork n : networksAt(p)) {
                    if (n.state().rpm() == 0) { downstreamFrozen = true; break; }
                }
                if (!downstreamFrozen) continue;
                ServerPlayer nearest = nearestPlayerToPos(level, p, 16 * 16);
                if (nearest != null) {
                    com.sylenix.quest.event.hooks.PuzzleSampleTrackers.sampleClutchKillSwitch(nearest, true);
                }
            }
        }
        // Update per-position RPM cache + clutch state cache for next tick.
        lastTickRpmAtPos.clear();
        for (ShaftNetwork network : activeNetworks) {
            int rpm = network.state().rpm();
            for (BlockPos p : network.positions().keySet()) {
                // Where a position belongs to several networks, the cache keeps the highest RPM
                // among them.
                lastTickRpmAtPos.merge(p, rpm, Math::max);
            }
        }
        lastClutchEngaged.clear();
        for (ShaftNetwork network : activeNetworks) {
            for (BlockPos p : network.positions().keySet()) {
                BlockState bs = level.getBlockState(p);
                if (bs.getBlock() instanceof ClutchBlock) {
                    lastClutchEngaged.put(p, bs.getValue(ClutchBlock.ENGAGED));
                }
            }
        }

        // Broadcast producer-conflict actionbar periodically (every ~5s = 100 ticks) and
        // spawn localized disagreement particles on block positions every 10 ticks.
        // Only positions of networks currently in disagreement state.
        disagreementBroadcastCounter++;
        // Because 100 is a multiple of 10, every actionbar tick is also a particle tick.
        boolean broadcastActionbar = (disagreementBroadcastCounter % DISAGREEMENT_THROTTLE_TICKS) == 0;
        boolean spawnParticles = (disagreementBroadcastCounter % DISAGREEMENT_PARTICLE_INTERVAL_TICKS) == 0;
        if (broadcastActionbar || spawnParticles) {
            for (ShaftNetwork network : activeNetworks) {
                NetworkState s = network.state();
                // A network flagged as disagreeing but with an empty set is skipped, since there
                // are no positions to mark.
                if (!s.disagreement() || s.disagreementSet().isEmpty()) continue;
                if (spawnParticles) {
                    spawnDisagreementParticles(level, s.disagreementSet());
                }
                if (broadcastActionbar) {
                    broadcastDisagreement(level, s.disagreementSet());
                }
            }
        }

        // Hidden-quest sample for `rpm60` — probe once per second (20 ticks).
        // Per-player: if any active network with RPM ≥ 60 is within 16
        // blocks of the player, call sampleRpm60(player, true); otherwise false.
        if (level.getGameTime() % 20L == 0L) {
            int qualifyingNetwork40Count = 0;
            List<ShaftNetwork> rpm60Networks = new ArrayList<>();
            List<ShaftNetwork> rpm40With4MillstonesNetworks = new ArrayList<>();
            for (ShaftNetwork network : activeNetworks) {
                NetworkState s = network.state();
                // Frozen or disagreeing networks are excluded from both proximity lists, whatever
                // their RPM.
                if (s.frozen() || s.disagreement()) continue;
                if (s.rpm() >= 60) rpm60Networks.add(network);
                if (s.rpm() >= 40) {
                    int millstoneCount = countMillstones(level, network);
                    if (millstoneCount >= 4) {
                        rpm40With4MillstonesNetworks.add(network);
                        qualifyingNetwork40Count++;
                    }
                }
            }
            for (ServerPlayer player : level.players()) {
                boolean nearRpm60 = anyNetworkInRange(player, rpm60Networks, 16 * 16);
                HiddenQuests.sampleRpm60(player, nearRpm60);
                // Puzzle — 4 Millstones on one network at ≥ 40 RPM within 64 blocks.
                boolean nearFourStones = qualifyingNetwork40Count > 0
                        && anyNetworkInRange(player, rpm40With4MillstonesNetworks, 64 * 64);
                PuzzleSampleTrackers.sampleFourStonesOneWheel(player, nearFourStones);
            }

            // Held-at-target — Speed Controller attached to a network whose
            // RPM is within 5% (at least 1) of the SC's targetRpm AND not frozen AND
            // not in disagreement. Polled once per second.
            for (ShaftNetwork network : activeNetworks) {
                NetworkState s = network.state();
                // A skipped network sends no sample at all, not a false one.
                if (s.frozen() || s.disagreement()) continue;
                SpeedControllerBlockEntity sc = findSpeedController(level, network);
                // The side driving the controller runs at source RPM; only the side it drives, where
                // its node is the PRODUCER (at either end), is sampled.
                if (sc != null) {
                    IRotationalNode scNode = SylenixCapabilities.ROTATIONAL.getCapability(level, sc.getBlockPos(),
                            sc.getBlockState(), sc, network.positions().get(sc.getBlockPos()));
                    if (scNode == null || scNode.getRole() != RotationalRole.PRODUCER) continue;
                }
                boolean qualifies;
                if (sc == null) {
                    continue;
                } else {
                    int target = sc.targetRpm();
                    // 5% rounded down, with a floor of 1. Target 60 gives 3, target 30 gives 1,
                    // and targets 0 to 39 all give 1.
                    int tolerance = Math.max(1, (target * 5) / 100);
                    qualifies = Math.abs(s.rpm() - target) <= tolerance;
                }
                // With no player within 16 blocks (256 squared), nothing is sampled for this
                // network.
                ServerPlayer nearest = nearestPlayerToNetwork(level, network, 16 * 16);
                if (nearest != null) {
                    PuzzleSampleTrackers.sampleSpeedControllerHeldAtTarget(nearest, qualifies);
                }
            }
        }
    }

    /**
     * True if any position of any network in {@code networks} is within {@code rangeSq} of
     * {@code player}. Used by the hidden-quest sampler to evaluate per-player proximity.
     */
    private static boolean anyNetworkInRange(ServerPlayer player, List<ShaftNetwork> networks, double rangeSq) {
        for (ShaftNetwork network : networks) {
            for (BlockPos p : network.positions().keySet()) {
                // Distances are measured to the block centre.
                if (player.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) <= rangeSq) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Count MillstoneBlocks across a network's positions. O(positions). */
    private static int countMillstones(ServerLevel level, ShaftNetwork network) {
        int count = 0;
        for (BlockPos p : network.positions().keySet()) {
            if (level.getBlockState(p).is(Tier1Mechanical.MILLSTONE.get())) count++;
        }
        return count;
    }

    /** True when any position in {@code network} holds a {@code target} block. */
    private static boolean containsBlock(ServerLevel level, ShaftNetwork network, Block target) {
        for (BlockPos p : network.positions().keySet()) {
            if (level.getBlockState(p).is(target)) return true;
        }
        return false;
    }

    /** Returns any {@link SpeedControllerBlockEntity} attached to {@code network}, or null. */
    private static SpeedControllerBlockEntity findSpeedController(ServerLevel level, ShaftNetwork network) {
        for (BlockPos p : network.positions().keySet()) {
            // When several controllers are attached, whichever comes first in iteration order is
            // used.
            if (level.getBlockEntity(p) instanceof SpeedControllerBlockEntity sc) return sc;
        }
        return null;
    }

    /**
     * Returns the nearest {@link ServerPlayer} within {@code rangeSq} of any
     * position in {@code network}, or {@code null}. O(players × positions).
     */
    private static ServerPlayer nearestPlayerToNetwork(ServerLevel level, ShaftNetwork network, double rangeSq) {
        ServerPlayer nearest = null;
        double bestSq = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            for (BlockPos p : network.positions().keySet()) {
                double d = player.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
                // The strict comparison means ties keep the player found first.
                if (d <= rangeSq && d < bestSq) { bestSq = d; nearest = player; }
            }
        }
        return nearest;
    }

    /** Nearest player to a single block position. */
    private static ServerPlayer nearestPlayerToPos(ServerLevel level, BlockPos pos, double rangeSq) {
        ServerPlayer nearest = null;
        double bestSq = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            double d = player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            if (d <= rangeSq && d < bestSq) { bestSq = d; nearest = player; }
        }
        return nearest;
    }

    /**
     * Pure helper: union the networks directly containing each dirty seed AND the
     * networks containing any neighbor of each dirty seed.
     *
     * <p>Package-private and generic over the network handle type.
     *
     * @param dirtySeeds positions that changed (placed/removed)
     * @param networksAt fn from a position to the networks containing it (may return null)
     * @return union of networks to detach
     */
    static <N> Set<N> collectDetachTargets(Set<BlockPos> dirtySeeds,
                                           java.util.function.Function<BlockPos, Set<N>> networksAt) {
        // A null from networksAt is treated as no networks.
        Set<N> targets = new HashSet<>();
        for (BlockPos seed : dirtySeeds) {
            Set<N> rooted = networksAt.apply(seed);
            if (rooted != null) targets.addAll(rooted);
            // All six face neighbours are checked, because a change at the seed can split or join
            // networks through any face.
            for (Direction d : Direction.values()) {
                Set<N> adjacent = networksAt.apply(seed.relative(d));
                if (adjacent != null) targets.addAll(adjacent);
            }
        }
        return targets;
    }

    // ---------------------------------------------------------------- rebuild
    private void rebuild(ServerLevel level) {
        // Snapshot and clear before discovery, so any markDirty call made while discovery runs
        // lands in the next tick's set instead of being lost or changing this loop's input.
        Set<BlockPos> dirtySnapshot = Set.copyOf(dirty);
        dirty.clear();

        // Positions of detached networks that are not themselves dirty; they are
        // re-seeded after the dirty positions to re-discover surviving fragments.
        Set<BlockPos> reseed = new HashSet<>();

        // Detach networks containing any dirty position OR any neighbor of a dirty
        // position: either the dirty position was part of the network, or one of its
        // neighbors is and the network's connectivity may have changed.
        Set<ShaftNetwork> toDetach = collectDetachTargets(dirtySnapshot, byPos::get);
        for (ShaftNetwork oldNet : toDetach) {
            for (BlockPos p : oldNet.positions().keySet()) {
                Set<ShaftNetwork> nets = byPos.get(p);
                if (nets != null) {
                    nets.remove(oldNet);
                    // Empty sets are dropped, so every byPos key maps to at least one network.
                    if (nets.isEmpty()) byPos.remove(p);
                }
                // Dirty positions are left out here because the first discovery loop already seeds
                // them.
                if (!dirtySnapshot.contains(p)) reseed.add(p);
            }
            activeNetworks.remove(oldNet);
            // Rebuilt networks are new objects that are absent from boggingLastTick. A network
            // still bogging after a rebuild therefore counts as a new rising edge and broadcasts
            // again.
            boggingLastTick.remove(oldNet);
        }

        // Discover fresh networks seeded from each dirty position + each position
        // of the detached networks.
        Set<BlockPos> alreadyRebuilt = new HashSet<>();
        // Dirty seeds go first, then the surviving positions of detached networks. Any position
        // already swept into a new network is skipped, so one connected group yields one network
        // rather than one per seed.
        for (BlockPos seed : dirtySnapshot) {
            if (alreadyRebuilt.contains(seed)) continue;
            NetworkDiscovery.Result res = NetworkDiscovery.discover(level, seed);
            // A null result means no network forms from this seed, so the position ends up with no
            // byPos entry.
            if (res == null) continue;
            ShaftNetwork network = new ShaftNetwork(res.positions(), res.state());
            activeNetworks.add(network);
            for (BlockPos p : res.positions().keySet()) {
                byPos.computeIfAbsent(p, k -> new HashSet<>()).add(network);
                alreadyRebuilt.add(p);
            }
        }
        for (BlockPos r : reseed) {
            if (alreadyRebuilt.contains(r)) continue;
            NetworkDiscovery.Result res = NetworkDiscovery.discover(level, r);
            if (res == null) continue;
            ShaftNetwork network = new ShaftNetwork(res.positions(), res.state());
            activeNetworks.add(network);
            for (BlockPos p : res.positions().keySet()) {
                byPos.computeIfAbsent(p, k -> new HashSet<>()).add(network);
                alreadyRebuilt.add(p);
            }
        }
    }

    private void propagatePower() {
        Set<ShaftNetwork> unpowered = RotationalPowerPropagation.findUnpowered(
                activeNetworks,
                n -> n.state().realProducerCount() > 0,
                byPos.values()
        );
        for (ShaftNetwork net : unpowered) {
            // States already at 0 RPM are left untouched.
            if (net.state().rpm() != 0) {
                net.setState(net.state().unpowered());
            }
        }
    }

    // ---------------------------------------------------------------- disagreement + overstress broadcast
    /**
     * Emits localized FLAME particles at each position in {@code positions}.
     */
    private static void spawnDisagreementParticles(ServerLevel level, Set<BlockPos> positions) {
        for (BlockPos pos : positions) {
            // Small upward flame plume centered on the block; reads as "hot spot".
            level.sendParticles(
                    ParticleTypes.FLAME,
                    pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    3,       // count
                    0.15, 0.05, 0.15,
                    0.01);   // speed
        }
    }

    private static void broadcastDisagreement(ServerLevel level, Set<BlockPos> positions) {
        if (positions.isEmpty()) return;
        var iter = positions.iterator();
        BlockPos a = iter.next();
        // With a single position, it is reported as both endpoints.
        BlockPos b = iter.hasNext() ? iter.next() : a;
        Component msg = Component.translatable(
                "sylenix.mechanical.producer_conflict",
                a.getX() + " " + a.getY() + " " + a.getZ(),
                b.getX() + " " + b.getY() + " " + b.getZ());

        // Compute the positions' bounding box once (not per player) — per-player
        // cost is then a cheap point-to-box distance test.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : positions) {
            int x = p.getX(), y = p.getY(), z = p.getZ();
            if (x < minX) minX = x;
            if (y < minY) minY = y;
            if (z < minZ) minZ = z;
            if (x > maxX) maxX = x;
            if (y > maxY) maxY = y;
            if (z > maxZ) maxZ = z;
        }
        // Blocks are 1x1x1 at integer positions. Include +1 so the max face is inside.
        final double bMinX = minX, bMinY = minY, bMinZ = minZ;
        // A block at x = 5 spans 5.0 to 6.0, so the box's far faces sit at max + 1.
        final double bMaxX = maxX + 1.0, bMaxY = maxY + 1.0, bMaxZ = maxZ + 1.0;

        for (ServerPlayer player : level.players()) {
            double px = player.getX(), py = player.getY(), pz = player.getZ();
            // Per-axis distance to the box, zero when inside on that axis. The squared sum is
            // compared with 256 (16 blocks).
            double dx = px < bMinX ? bMinX - px : (px > bMaxX ? px - bMaxX : 0);
            double dy = py < bMinY ? bMinY - py : (py > bMaxY ? py - bMaxY : 0);
            double dz = pz < bMinZ ? bMinZ - pz : (pz > bMaxZ ? pz - bMaxZ : 0);
            if (dx * dx + dy * dy + dz * dz <= DISAGREEMENT_BROADCAST_RADIUS_SQ) {
                player.sendOverlayMessage(msg);
            }
        }
    }

    /**
     * Actionbar broadcast for sustained overstress. Fires once on the rising edge of
     * {@link NetworkState#bogging()} — event-driven rather than polled, so players see
     * it once per stress episode and no throttle is required. Uses the same
     * bounding-box distance math as the disagreement broadcast at a wider radius (64 blocks).
     */
    private static final double OVERSTRESS_BROADCAST_RADIUS = 64.0;
    /**
     * 64 * 64 = 4096.
     */
    private static final double OVERSTRESS_BROADCAST_RADIUS_SQ =
            OVERSTRESS_BROADCAST_RADIUS * OVERSTRESS_BROADCAST_RADIUS;

    private static void broadcastOverstress(ServerLevel level, ShaftNetwork network, NetworkState state) {
        Set<BlockPos> positions = network.positions().keySet();
        // An empty network would leave the box at the integer extremes, so it returns early.
        if (positions.isEmpty()) return;
        Component msg = Component.translatable(
                "sylenix.mechanical.overstress",
                state.rpm(),
                state.rpmTarget());

        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : positions) {
            int x = p.getX(), y = p.getY(), z = p.getZ();
            if (x < minX) minX = x;
            if (y < minY) minY = y;
            if (z < minZ) minZ = z;
            if (x > maxX) maxX = x;
            if (y > maxY) maxY = y;
            if (z > maxZ) maxZ = z;
        }
        final double bMinX = minX, bMinY = minY, bMinZ = minZ;
        final double bMaxX = maxX + 1.0, bMaxY = maxY + 1.0, bMaxZ = maxZ + 1.0;

        for (ServerPlayer player : level.players()) {
            double px = player.getX(), py = player.getY(), pz = player.getZ();
            double dx = px < bMinX ? bMinX - px : (px > bMaxX ? px - bMaxX : 0);
            double dy = py < bMinY ? bMinY - py : (py > bMaxY ? py - bMaxY : 0);
            double dz = pz < bMinZ ? bMinZ - pz : (pz > bMaxZ ? pz - bMaxZ : 0);
            if (dx * dx + dy * dy + dz * dz <= OVERSTRESS_BROADCAST_RADIUS_SQ) {
                player.sendOverlayMessage(msg);
            }
        }
    }

    // ---------------------------------------------------------------- readouts
    /** Builds or clears an actionbar readout for the given player. Returns true if now watching. */
    public boolean toggleReadoutWatcher(UUID id) {
        // remove() returns true when the id was present, which toggles watching off.
        if (readoutWatchers.remove(id)) return false;
        readoutWatchers.add(id);
        return true;
    }

    private void tickReadouts(ServerLevel level) {
        for (UUID id : readoutWatchers) {
            // Watchers not found as server players in this level are skipped but stay in the set.
            ServerPlayer p = level.getPlayerByUUID(id) instanceof ServerPlayer sp ? sp : null;
            if (p == null) continue;
            // Ray-cast up to 6 blocks, ignoring fluids.
            net.minecraft.world.phys.HitResult hit = p.pick(6.0, 1.0f, false);
            if (hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) continue;
            ShaftNetwork network = networkAt(((net.minecraft.world.phys.BlockHitResult) hit).getBlockPos());
            if (network == null) continue;
            com.sylenix.energy.rotational.network.NetworkState st = network.state();
            // Frozen takes precedence over bogging.
            String status = st.frozen() ? "STALLED" : st.bogging() ? "STRAINED" : "OK";
            p.sendOverlayMessage(net.minecraft.network.chat.Component.literal(
                    "P_cap " + st.totalCapacity() + " · demand " + st.totalLoad()
                            + " · RPM " + st.rpm() + "/" + st.rpmTarget() + " · " + status));
        }
    }

    // ---------------------------------------------------------------- queries
    public ShaftNetwork networkAt(BlockPos pos) {
        Set<ShaftNetwork> nets = byPos.get(pos);
        // When several networks share the position, an arbitrary one is returned.
        return nets == null || nets.isEmpty() ? null : nets.iterator().next();
    }

    public ShaftNetwork networkAt(BlockPos pos, Direction side) {
        Set<ShaftNetwork> nets = byPos.get(pos);
        if (nets == null || nets.isEmpty()) return null;
        // A single network is returned without checking the side.
        if (nets.size() == 1) return nets.iterator().next();
        for (ShaftNetwork net : nets) {
            // Returns null when no network at this position is attached on the given side.
            if (net.positions().get(pos) == side) return net;
        }
        return null;
    }

    public Set<ShaftNetwork> networksAt(BlockPos pos) {
        Set<ShaftNetwork> nets = byPos.get(pos);
        // Returns a copy, so callers can iterate it while rebuild changes the index.
        return nets == null ? Set.of() : Set.copyOf(nets);
    }

    private final Set<ShaftNetwork> activeNetworks = new HashSet<>();

    // Networks that were bogging last tick; used to broadcast overstress only on the rising edge
    private final Set<ShaftNetwork> boggingLastTick = new HashSet<>();

    /** Prior-tick max RPM per position. Used by the brake and clutch samples to detect spinning state. */
    private final Map<BlockPos, Integer> lastTickRpmAtPos = new HashMap<>();

    /** Prior-tick clutch engaged state. Used to detect a disengagement edge. */
    private final Map<BlockPos, Boolean> lastClutchEngaged = new HashMap<>();

    /**
     * Throttle counter for producer-disagreement actionbar broadcasts. Fires whenever
     * the counter is an exact multiple of {@link #DISAGREEMENT_THROTTLE_TICKS} (100 ticks
     * ≈ 5 s). While a network stays in disagreement, the actionbar is sent once every
     * period — no per-network bookkeeping.
     */
    private long disagreementBroadcastCounter = 0;
    private static final int DISAGREEMENT_THROTTLE_TICKS = 100;

    /**
     * Cosmetic particle cadence for producer-disagreement nodes, in ticks.
     */
    private static final int DISAGREEMENT_PARTICLE_INTERVAL_TICKS = 10;

    /**
     * Broadcast radius — message only reaches players within this many
     * blocks of the disagreeing positions' bounding box.
     */
    private static final double DISAGREEMENT_BROADCAST_RADIUS = 16.0;
    /**
     * 16 * 16 = 256.
     */
    private static final double DISAGREEMENT_BROADCAST_RADIUS_SQ =
            DISAGREEMENT_BROADCAST_RADIUS * DISAGREEMENT_BROADCAST_RADIUS;
}
