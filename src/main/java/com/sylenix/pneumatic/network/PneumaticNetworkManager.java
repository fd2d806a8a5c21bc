package com.sylenix.pneumatic.network;

import com.sylenix.pneumatic.block.PneumaticPackagerBlockEntity;
import com.sylenix.pneumatic.block.PneumaticTubeBlockEntity;
import com.sylenix.pneumatic.block.PneumaticUnpackagerBlockEntity;
import com.sylenix.pneumatic.capability.IPneumaticHead;
import com.sylenix.quest.HiddenQuests;
import com.sylenix.quest.event.MilestoneId;
import com.sylenix.quest.event.hooks.PuzzleSampleTrackers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

/**
 * Per-level pneumatic network registry + tick orchestrator: per-position
 * network index, dirty tracking, lazy rebuild.
 *
 * <p>One instance per {@link ServerLevel}. Positions reported through
 * {@link #markDirty} are rediscovered on the next {@link #tick}.</p>
 *
 * <p>Networks are ticked every {@link #TICK_INTERVAL} server ticks rather
 * than every tick.</p>
 */
public final class PneumaticNetworkManager {

    /** Per-level singletons, removed through {@link #clear}. */
    private static final Map<ServerLevel, PneumaticNetworkManager> INSTANCES = new HashMap<>();

    public static PneumaticNetworkManager get(ServerLevel level) {
        // Created lazily. The map holds the level until clear() removes it.
        return INSTANCES.computeIfAbsent(level, l -> new PneumaticNetworkManager());
    }

    /** Drop the per-level instance on world teardown so reloads + dim
     *  cycles start clean. */
    public static void clear(ServerLevel level) {
        INSTANCES.remove(level);
    }

    /** Position → set of networks the position belongs to. A position can
     *  belong to several networks, told apart by the side recorded in
     *  each network's {@code positions()}. */
    private final Map<BlockPos, Set<PneumaticNetwork>> byPos = new HashMap<>();
    private final Set<BlockPos> dirty = new HashSet<>();
    private final Set<PneumaticNetwork> activeNetworks = new HashSet<>();

    /** Monotonic tick counter, drives the batched-throughput cadence. */
    private long tickCounter = 0L;

    /** Tick-throttle cadence. 4 = quarter tick-rate. */
    public static final int TICK_INTERVAL = 4;

    private PneumaticNetworkManager() {}

    public void markDirty(BlockPos pos) {
        // Stored immutable so a mutable position passed in cannot change the set key afterwards.
        dirty.add(pos.immutable());
    }

    /**
     * Per-server-tick hook. Drains the dirty set first, then skips work on
     * non-cadence ticks.
     */
    public void tick(ServerLevel level) {
        // Counts every call. Networks fire when the counter is a multiple of TICK_INTERVAL, e.g.
        // calls 4, 8, 12.
        tickCounter++;

        // Drain dirty events FIRST, regardless of cadence — we need the
        // active-network set fresh before we fan out ticks.
        if (!dirty.isEmpty()) rebuild(level);

        if ((tickCounter % TICK_INTERVAL) != 0) return;

        for (PneumaticNetwork net : activeNetworks) {
            tickNetwork(net, level);
        }
    }

    private void tickNetwork(PneumaticNetwork net, ServerLevel level) {
        // A new context is built per network per fired tick, so resolvedHead never carries over
        // between networks or ticks.
        PneumaticTickLogic.tick(net, new TickContextImpl(net, level));
    }

    /**
     * World-binding adapter for {@link PneumaticTickLogic}. Each method
     * translates a tick-logic intent into world reads and mutations
     * (capsule delivery + refund to a head, nearest-player milestone +
     * puzzle tracker, tube and packager status writes, packager buffer
     * reads + pops, head-pool consume). Holds the head picked by
     * {@link #resolveHead()} ({@link #resolvedHead}); one instance per
     * network per fired tick.
     */
    private static final class TickContextImpl implements PneumaticTickLogic.TickContext {

        private final PneumaticNetwork network;
        private final ServerLevel level;
        private IPneumaticHead resolvedHead;

        TickContextImpl(PneumaticNetwork net, ServerLevel level) {
            this.network = net;
            this.level = level;
        }

        @Override public PneumaticTickLogic.DeliveryResult tryDeliver(BlockPos unpackagerPos,
                                                                       ItemStack contents) {
            // A missing or replaced unpackager reports RECEIVER_GONE rather than BUFFER_FULL.
            if (!(level.getBlockEntity(unpackagerPos) instanceof PneumaticUnpackagerBlockEntity un)) {
                return PneumaticTickLogic.DeliveryResult.RECEIVER_GONE;
            }
            return un.receiveCapsuleContents(contents)
                ? PneumaticTickLogic.DeliveryResult.DELIVERED
                : PneumaticTickLogic.DeliveryResult.BUFFER_FULL;
        }

        @Override public void refundOneCapsuleToHead() {
            // The refund goes to the first head entity in set iteration order, powered or not.
            // With no head entity, nothing is returned.
            for (BlockPos hp : network.heads()) {
                if (level.getBlockEntity(hp) instanceof IPneumaticHead head) {
                    head.returnToPool();
                    return;
                }
            }
        }

        @Override public void onCapsuleDelivered(BlockPos unpackagerPos) {
            HiddenQuests.fireForNearestPlayer(level, unpackagerPos, 16.0,
                MilestoneId.CAPSULES_THROUGH_TUBE, 1L);
            // The milestone and the puzzle sample each look up a player within 16 blocks
            // independently.
            ServerPlayer attributed = nearestPlayer(level, unpackagerPos, 16.0);
            if (attributed != null) {
                PuzzleSampleTrackers
                    .sampleAlternatingDelivery(attributed, unpackagerPos);
            }
        }

        @Override public void refreshPoweredTubes() {
            network.recomputePoweredTubes(level);
        }

        @Override public boolean networkHasPoweredHead() {
            return hasAnyPoweredHead(network, level);
        }

        @Override public void setTubeStatus(BlockPos tubePos, PneumaticTickLogic.TubeStatus status) {
            if (!(level.getBlockEntity(tubePos) instanceof PneumaticTubeBlockEntity tube)) return;
            // The exhaustive switch expression means a new TubeStatus constant won't compile until
            // it is mapped here.
            tube.setNetworkStatus(switch (status) {
                case NO_HEAD -> 1;
                case OUT_OF_RANGE -> 2;
                case ACTIVE -> 3;
            });
        }

        @Override public boolean packagerHasStagedOutput(BlockPos packagerPos) {
            if (!(level.getBlockEntity(packagerPos) instanceof PneumaticPackagerBlockEntity pkg)) return false;
            return !pkg.peekOutputBuffer().isEmpty();
        }

        @Override public PneumaticTickLogic.HeadResolution resolveHead() {
            // Remembered for consumeHeadCapsule(), so resolveHead() must run before a consume in
            // the same context.
            this.resolvedHead = findHeadWithCapsule(network, level);
            if (resolvedHead != null) return PneumaticTickLogic.HeadResolution.AVAILABLE;
            // NO_POOL means a powered head exists but no powered head has capsules.
            return hasAnyPoweredHead(network, level)
                ? PneumaticTickLogic.HeadResolution.NO_POOL
                : PneumaticTickLogic.HeadResolution.NO_HEAD;
        }

        @Override public void consumeHeadCapsule() {
            if (resolvedHead == null) return;
            resolvedHead.consumeFromPool();
            // Cleared so a second consume without a fresh resolveHead() does nothing.
            resolvedHead = null;
        }

        @Override public BlockPos findEmptyReceiver() {
            return findReceivingUnpackager(network, level);
        }

        @Override public ItemStack consumePackagerBuffer(BlockPos packagerPos) {
            if (!(level.getBlockEntity(packagerPos) instanceof PneumaticPackagerBlockEntity pkg)) {
                // A missing packager yields an empty stack instead of throwing.
                return ItemStack.EMPTY;
            }
            return pkg.consumeBufferForCapsule();
        }

        @Override public void setPackagerStatus(BlockPos packagerPos, PneumaticTickLogic.PackagerStatus status) {
            if (!(level.getBlockEntity(packagerPos) instanceof PneumaticPackagerBlockEntity pkg)) return;
            // The exhaustive switch expression means a new PackagerStatus constant won't compile
            // until it is mapped here.
            pkg.setExternalStatus(switch (status) {
                case NO_HEAD -> 4;
                case NO_POOL -> 5;
                case BACKED_UP -> 2;
                case ACTIVE -> 3;
            });
        }
    }

    /** Does this network contain ANY powered head? Drives the
     *  NO_HEAD vs NO_POOL disambiguation. */
    private static boolean hasAnyPoweredHead(PneumaticNetwork net, ServerLevel level) {
        for (BlockPos hp : net.heads()) {
            if (level.getBlockEntity(hp) instanceof IPneumaticHead head
                    && head.isPoweredHead(level.getBlockState(hp), (BlockEntity) head)) {
                return true;
            }
        }
        return false;
    }

    /** Returns the first powered head in the network with
     *  {@code capsulePool > 0}, or {@code null} when no head has
     *  capsules to dispatch. */
    private static IPneumaticHead findHeadWithCapsule(PneumaticNetwork net, ServerLevel level) {
        for (BlockPos hp : net.heads()) {
            if (level.getBlockEntity(hp) instanceof IPneumaticHead head
                    && head.isPoweredHead(level.getBlockState(hp), (BlockEntity) head)
                    && head.capsulePool() > 0) {
                return head;
            }
        }
        return null;
    }

    /** First unpackager in the network whose arrival buffer is empty, or
     *  {@code null} when all are full. */
    private static BlockPos findReceivingUnpackager(PneumaticNetwork net, ServerLevel level) {
        for (BlockPos up : net.unpackagers()) {
            // Only an empty arrival buffer counts. Among those, the first in set iteration order
            // wins.
            if (level.getBlockEntity(up) instanceof PneumaticUnpackagerBlockEntity un
                    && un.peekArrivalBuffer().isEmpty()) {
                return up;
            }
        }
        return null;
    }

    /** Closest player whose bounding box intersects the box around
     *  {@code pos} grown by {@code radius} blocks. Returns null if no
     *  player is that close. */
    private static ServerPlayer nearestPlayer(
            ServerLevel level, BlockPos pos, double radius) {
        // The unit block box grown by 16 on every side is a 33-block cube. Corner players can be
        // about 28 blocks from the centre, more than radius.
        AABB box =
            new AABB(pos).inflate(radius);
        ServerPlayer best = null;
        double bestSq = Double.MAX_VALUE;
        for (ServerPlayer p : level.getPlayers(
                pl -> pl.getBoundingBox().intersects(box))) {
            // Among players in the box, the closest to the block centre wins.
            double dSq = p.distanceToSqr(
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            if (dSq < bestSq) { bestSq = dSq; best = p; }
        }
        return best;
    }

    private void rebuild(ServerLevel level) {
        // Snapshot then clear, so positions marked while rebuilding wait for the next tick instead
        // of being lost.
        Set<BlockPos> dirtySnapshot = Set.copyOf(dirty);
        dirty.clear();

        Set<BlockPos> reseed = new HashSet<>();
        Set<PneumaticNetwork> toDetach = new HashSet<>();
        // Every network touching a dirty position is torn down whole.
        for (BlockPos seed : dirtySnapshot) {
            Set<PneumaticNetwork> stale = byPos.get(seed);
            if (stale != null) toDetach.addAll(stale);
        }
        for (PneumaticNetwork oldNet : toDetach) {
            for (BlockPos p : oldNet.positions().keySet()) {
                Set<PneumaticNetwork> nets = byPos.get(p);
                if (nets != null) {
                    nets.remove(oldNet);
                    if (nets.isEmpty()) byPos.remove(p);
                }
                // Clean members of torn-down networks are reseeded, so each piece of a split
                // network is rediscovered.
                if (!dirtySnapshot.contains(p)) reseed.add(p);
            }
            activeNetworks.remove(oldNet);
        }

        Set<BlockPos> alreadyRebuilt = new HashSet<>();
        for (BlockPos seed : dirtySnapshot) {
            // Dirty seeds run before reseeds. A seed already covered by a network built in this
            // pass is skipped.
            if (alreadyRebuilt.contains(seed)) continue;
            PneumaticNetworkDiscovery.Result result =
                PneumaticNetworkDiscovery.discover(level, seed);
            // A position with no node on any side joins no network.
            if (result == null) continue;
            attach(result, alreadyRebuilt);
        }
        for (BlockPos r : reseed) {
            if (alreadyRebuilt.contains(r)) continue;
            PneumaticNetworkDiscovery.Result result =
                PneumaticNetworkDiscovery.discover(level, r);
            if (result == null) continue;
            attach(result, alreadyRebuilt);
        }
    }

    private void attach(PneumaticNetworkDiscovery.Result result, Set<BlockPos> alreadyRebuilt) {
        PneumaticNetwork network = new PneumaticNetwork(
            result.positions(), result.tubes(), result.packagers(),
            result.unpackagers(), result.heads());
        activeNetworks.add(network);
        for (BlockPos p : result.positions().keySet()) {
            // alreadyRebuilt only stops reuse as a seed. A later discovery can still add the same
            // position to another network.
            byPos.computeIfAbsent(p, k -> new HashSet<>()).add(network);
            alreadyRebuilt.add(p);
        }
    }

    public PneumaticNetwork networkAt(BlockPos pos) {
        Set<PneumaticNetwork> nets = byPos.get(pos);
        // With several networks here, which one is returned depends on set iteration order.
        return nets == null || nets.isEmpty() ? null : nets.iterator().next();
    }

    public PneumaticNetwork networkAt(BlockPos pos, Direction side) {
        Set<PneumaticNetwork> nets = byPos.get(pos);
        if (nets == null || nets.isEmpty()) return null;
        // A single network is returned without checking the side.
        if (nets.size() == 1) return nets.iterator().next();
        for (PneumaticNetwork net : nets) {
            // A null side matches a seed whose node was found through the sideless query. With no
            // match, the result is null.
            if (net.positions().get(pos) == side) return net;
        }
        return null;
    }

    public Set<PneumaticNetwork> activeNetworks() {
        // A copy, so callers can iterate while a later rebuild changes the live set.
        return Set.copyOf(activeNetworks);
    }
}
