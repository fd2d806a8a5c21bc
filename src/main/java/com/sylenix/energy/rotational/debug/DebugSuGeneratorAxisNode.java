package com.sylenix.energy.rotational.debug;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;

import net.minecraft.core.Direction;

/**
 * Per-axis view of a {@link DebugSuGeneratorBlockEntity} on the rotational capability bus.
 * One node per axis (3 total) — the same config is reported regardless of which face is
 * asked for.
 *
 * <p>Role is {@link RotationalRole#PRODUCER PRODUCER} when {@code enabled} is true and
 * {@link RotationalRole#CONDUIT CONDUIT} when false.
 */
final class DebugSuGeneratorAxisNode implements IRotationalNode {

    /**
     * Holds no config of its own; every getter reads the owner live, so a configure call shows on
     * the next query without rebuilding nodes.
     */
    private final DebugSuGeneratorBlockEntity owner;
    private final Direction.Axis axis;

    DebugSuGeneratorAxisNode(DebugSuGeneratorBlockEntity owner, Direction.Axis axis) {
        this.owner = owner;
        this.axis = axis;
    }

    @Override public RotationalRole getRole() {
        // A disabled generator becomes a conduit rather than disappearing, so it still joins
        // shafts on every axis and passes rotation through.
        return owner.isEnabled() ? RotationalRole.PRODUCER : RotationalRole.CONDUIT;
    }

    @Override public long getSUProvided() { return owner.isEnabled() ? owner.suProvided() : 0L; }
    /**
     * Never requests SU, even when enabled.
     */
    @Override public long getSURequired() { return 0L; }
    @Override public int getPreferredRPM() { return owner.isEnabled() ? owner.preferredRPM() : 0; }
    @Override public int getProducedSense() { return owner.isEnabled() ? owner.sense() : 0; }
    @Override public boolean isTransform() { return false; }
    /**
     * Same axis for input and output, so the block does not turn rotation.
     */
    @Override public Direction.Axis getInputAxis() { return axis; }
    @Override public Direction.Axis getOutputAxis() { return axis; }

    @Override
    public void onNetworkTick(NetworkState state) {
        // Each axis's network reports into that axis's own slots of the owner's data buffer.
        owner.recordNetworkSnapshot(axis, state);
    }
}
