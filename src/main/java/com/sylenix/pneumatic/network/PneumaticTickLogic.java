package com.sylenix.pneumatic.network;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * Static helpers driving one server-level pneumatic tick. All side effects go through a
 * {@link TickContext}.
 */
public final class PneumaticTickLogic {

    /** Number of ticks a capsule takes per tube segment traversed. */
    public static final int TICKS_PER_SEGMENT = 1;

    private PneumaticTickLogic() {}

    /** Travel time along a path — one tick per tube segment, minimum one. */
    public static int travelTicksFor(List<BlockPos> path) {
        // An empty path still takes one tick. For example, 3 segments give 3 ticks and 0 segments
        // give 1.
        return Math.max(1, path.size() * TICKS_PER_SEGMENT);
    }

    /** Outcome of an attempt to deliver a capsule to a receiver. */
    public enum DeliveryResult {
        /** Receiver took the item. */
        DELIVERED,
        /** Receiver is gone — treated as a destroyed destination. */
        RECEIVER_GONE,
        /** Receiver is present but currently cannot accept items; capsule keeps waiting. */
        BUFFER_FULL
    }

    /** Whether a head with spare capsules is available for dispatch. */
    public enum HeadResolution { AVAILABLE, NO_POOL, NO_HEAD }

    /** Classification of a logistics tube's current state. */
    public enum TubeStatus { NO_HEAD, ACTIVE, OUT_OF_RANGE }

    /** Summary of a packager's current dispatch state. */
    public enum PackagerStatus { NO_HEAD, NO_POOL, BACKED_UP, ACTIVE }

    /**
     * Side-effect surface for the tick logic. Implementations bridge to block entities,
     * block state, and capsule-pool storage.
     */
    public interface TickContext {
        /** Attempts to hand the stack to the receiver at the given position. */
        DeliveryResult tryDeliver(BlockPos pos, ItemStack stack);

        /**
         * Called on both successful delivery and a vanished receiver, so a removed capsule always
         * goes back to the head's pool.
         */
        void refundOneCapsuleToHead();

        /** Called when a delivery actually succeeds. */
        void onCapsuleDelivered(BlockPos unpackagerPos);

        /** Refresh the set of currently-powered tubes. */
        void refreshPoweredTubes();

        boolean networkHasPoweredHead();

        /** Update tube blockstate. Implementations may no-op when no change is needed. */
        void setTubeStatus(BlockPos pos, TubeStatus status);

        /** True if the packager's input has staged items ready to package. */
        boolean packagerHasStagedOutput(BlockPos packagerPos);

        HeadResolution resolveHead();

        void consumeHeadCapsule();

        /** Returns null if no receiver has a free slot. */
        BlockPos findEmptyReceiver();

        ItemStack consumePackagerBuffer(BlockPos packagerPos);

        void setPackagerStatus(BlockPos packagerPos, PackagerStatus status);
    }

    // Top-level state machine. Order matters: arrivals first (so a destination's
    // capacity frees up that same tick), then routing refresh, then dispatches.
    public static void tick(PneumaticNetwork network, TickContext context) {
        deliverArrivals(network, context);
        refreshRouting(network, context);
        dispatchFromPackagers(network, context);
    }

    /**
     * Every in-flight capsule counts down each tick. An arrived capsule whose receiver is full
     * stays in the list and is retried on a later tick.
     */
    static void deliverArrivals(PneumaticNetwork network, TickContext context) {
        Iterator<CapsuleInFlight> it = network.capsulesInFlight().iterator();
        while (it.hasNext()) {
            CapsuleInFlight c = it.next();
            c.decrementTick();
            if (!c.hasArrived()) continue;

            DeliveryResult r = context.tryDeliver(c.unpackagerPos(), c.contents());
            switch (r) {
                case DELIVERED -> {
                    // Removing through the iterator keeps the iteration valid while entries are
                    // dropped.
                    it.remove();
                    context.refundOneCapsuleToHead();
                    context.onCapsuleDelivered(c.unpackagerPos());
                }
                case RECEIVER_GONE -> {
                    it.remove();
                    context.refundOneCapsuleToHead();
                }
                case BUFFER_FULL -> { /* keep waiting */ }
            }
        }
    }

    /**
     * Powered tubes are refreshed and the path cache dropped before dispatch, so this tick's
     * routes use the current powered set.
     */
    static void refreshRouting(PneumaticNetwork network, TickContext context) {
        context.refreshPoweredTubes();
        network.invalidatePathCache();
        boolean hasHead = context.networkHasPoweredHead();
        Set<BlockPos> powered = network.poweredTubes();
        // Every tube gets a status each tick. A missing powered head overrides powered membership.
        for (BlockPos tp : network.tubes()) {
            TubeStatus status;
            if (!hasHead) status = TubeStatus.NO_HEAD;
            else if (powered.contains(tp)) status = TubeStatus.ACTIVE;
            else status = TubeStatus.OUT_OF_RANGE;
            context.setTubeStatus(tp, status);
        }
    }

    /**
     * Each packager with staged output dispatches at most one capsule per tick, in
     * network.packagers() order.
     */
    static void dispatchFromPackagers(PneumaticNetwork network, TickContext context) {
        for (BlockPos packagerPos : network.packagers()) {
            if (!context.packagerHasStagedOutput(packagerPos)) continue;

            // Resolved per packager because an earlier dispatch in this loop may have used the
            // last spare capsule.
            HeadResolution head = context.resolveHead();
            if (head == HeadResolution.NO_HEAD) {
                context.setPackagerStatus(packagerPos, PackagerStatus.NO_HEAD);
                continue;
            }
            if (head == HeadResolution.NO_POOL) {
                context.setPackagerStatus(packagerPos, PackagerStatus.NO_POOL);
                continue;
            }
            BlockPos receiverPos = context.findEmptyReceiver();
            // Null means no receiver currently has a free slot.
            if (receiverPos == null) {
                context.setPackagerStatus(packagerPos, PackagerStatus.BACKED_UP);
                continue;
            }
            List<BlockPos> path = network.findShortestPath(packagerPos, receiverPos);
            // An empty path means the receiver cannot be reached, which is reported with the
            // NO_HEAD status.
            if (path.isEmpty()) {
                context.setPackagerStatus(packagerPos, PackagerStatus.NO_HEAD);
                continue;
            }

            // Capsule and buffer are consumed only after every check passes, so a skipped packager
            // keeps its staged items.
            context.consumeHeadCapsule();
            ItemStack contents = context.consumePackagerBuffer(packagerPos);
            int totalTicks = travelTicksFor(path);
            network.capsulesInFlight().add(
                    new CapsuleInFlight(packagerPos, receiverPos, contents, totalTicks, path));
            context.setPackagerStatus(packagerPos, PackagerStatus.ACTIVE);
        }
    }
}
