package com.sylenix.energy.rotational.network;

import java.util.Collections;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * A connected kinetic network.
 *
 * Responsibilities:
 *   - Hold member positions
 *   - Hold the last-computed NetworkState (a snapshot, not live)
 */
public final class ShaftNetwork {

    private final Map<BlockPos, Direction> positions; // unmodifiable view
    /**
     * Volatile, so a state stored by setState is visible to other threads calling state() without
     * locking. The state is replaced as a whole.
     */
    private volatile NetworkState state;

    public ShaftNetwork(Map<BlockPos, Direction> positions, NetworkState state) {
        // This is a read-only view over the caller's map, not a copy, so later changes to that map
        // still show through.
        this.positions = Collections.unmodifiableMap(positions);
        this.state = state;
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    /** Member positions mapped to the side each was entered from. */
    public Map<BlockPos, Direction> positions() { return positions; }

    /** The last-computed network state. */
    public NetworkState state() { return state; }

    /** Replace the cached network state. */
    public void setState(NetworkState state) {
        this.state = state;
    }

    /** Whether this network contains a given position. */
    public boolean contains(BlockPos pos) {
        return positions.containsKey(pos);
    }
}
