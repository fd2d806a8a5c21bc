package com.sylenix.energy.rotational.capability;

import com.sylenix.energy.rotational.network.NetworkState;

import net.minecraft.core.Direction;

/**
 * Capability describing a block's role on a shaft network. The {@link RotationalRole}
 * determines whether the node injects, extracts, or just passes rotation through.
 */
public interface IRotationalNode {

    /** SU-injection/extraction role this node plays on its network. */
    RotationalRole getRole();

    /** SU the node provides to its network. */
    long getSUProvided();

    /** SU the node requires from its network. */
    long getSURequired();

    /** Speed the node prefers its network to run at. */
    int getPreferredRPM();

    /** Sense the node produces on the network. Defaults to {@code 0}. */
    default int getProducedSense() {
        // 0 means no sense is produced; the debug generator reports -1, 0 or +1.
        return 0;
    }

    /** Whether this node represents a transform (e.g. gearbox). Default false. */
    default boolean isTransform() {
        return false;
    }

    /** Maximum SU this node transmits. Default {@link Long#MAX_VALUE}: unlimited. */
    default long getMaxTransmittedSU() {
        // Long.MAX_VALUE marks no limit, so compare against it rather than adding to it, or the
        // sum overflows.
        return Long.MAX_VALUE;
    }

    /** Rated RPM of this node. Returns {@code 0} by default. */
    default int getRatedRPM() {
        return 0;
    }

    /**
     * Axis that rotation enters on; a node that does not turn rotation, like the debug generator,
     * returns the same axis for input and output.
     */
    Direction.Axis getInputAxis();

    Direction.Axis getOutputAxis();

    /** Called with the network's state on each network tick. */
    void onNetworkTick(NetworkState state);
}
