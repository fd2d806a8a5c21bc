package com.sylenix.energy.rotational.network;

import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Computed snapshot of a single kinetic network.
 */
public record NetworkState(
        /** Network speed in RPM; 0 if stopped. */
        int rpm,

        /** Rotation sense of the dominant producer, or 0 when not running. */
        int sense,

        /** Net torque: capacity / rpm. Plain integer division. */
        long torque,

        /** Sum of all producer suProvided. */
        long totalCapacity,

        /** Consumer demand scaled to the RPM target. */
        long totalLoad,

        /** true if the network is stalled. */
        boolean frozen,

        /** Count of all producers (real + transform). */
        int producerCount,

        /** Count of non-transform producers. */
        int realProducerCount,

        /** Count of consumers on this network. */
        int consumerCount,

        /** true if real producers demanded opposing senses. */
        boolean disagreement,

        /** Positions of conflicting producers for debug highlight. */
        Set<BlockPos> disagreementSet,

        /** The smallest transmission limit in the network. */
        long minTransmissionCap,

        /** true if the load exceeded the smallest transmission limit. */
        boolean capExceeded,

        /** The capped RPM target for this compute pass. */
        int rpmTarget,

        /** true if demand exceeds capacity within the stall margin, slowing the network. */
        boolean bogging
) {

    /** The empty / neutral state: no producer, no consumer, idle. */
    public static final NetworkState EMPTY = new NetworkState(
            0, 0, 0L, 0L, 0L, false, 0, 0, 0, false, Set.of(),
            Long.MAX_VALUE, false, 0, false);

    /** Upper bound of the speed factor relative to a consumer's rated RPM. */
    public static final double OVERSPEED_CAP = 4.0;

    // ── Query helpers ────────────────────────────────────────────────────────

    /** true if this network is producing spin. */
    public boolean isRunning() {
        // Not being frozen is not enough, because a non-frozen network can sit at 0 RPM, for
        // example with no target and no load.
        return !frozen && rpm > 0;
    }

    /** Signed rotation rate (RPM × sense). */
    public int signedRpm() {
        // Discovery sets sense to 0 whenever rpm is 0, so a stopped network always yields 0.
        return rpm * sense;
    }

    /**
     * Consumer speed factor: network RPM divided by the consumer's rated
     * RPM, capped at OVERSPEED_CAP. 0 when stopped or without a rated speed.
     */
    public double rpmSpeedFactor(int ratedRpm) {
        if (rpm <= 0) return 0.0;       // stopped
        if (ratedRpm <= 0) return 0.0;  // no rated speed

        double f = (double) rpm / ratedRpm;
        // Example: 512 RPM against a rating of 64 gives 8.0, which is capped to 4.0. There is no
        // lower bound, so slow running gives factors below 1.
        return Math.min(f, OVERSPEED_CAP);
    }

    /**
     * How far the network runs below its target: rpmTarget / rpm − 1,
     * never negative; 0 when stopped.
     */
    public double overload() {
        // Example: a target of 256 bogged to 213 gives 256 / 213 − 1 ≈ 0.20. At 0 RPM it returns 0
        // instead of dividing by zero.
        return rpm > 0 ? Math.max(0.0, (double) rpmTarget / rpm - 1.0) : 0.0;
    }

    /**
     * The frozen view of this network: speed, sense, torque, target and
     * bogging cleared, the rest copied unchanged.
     */
    public NetworkState unpowered() {
        // Capacity, load, counts and diagnostics are kept so the unpowered network can still
        // report them. Frozen is forced to true.
        return new NetworkState(0, 0, 0L, totalCapacity, totalLoad, true,
                producerCount, realProducerCount, consumerCount,
                disagreement, disagreementSet,
                minTransmissionCap, capExceeded,
                0, false);
    }
}
