package com.sylenix.npc.zone.infirmary;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Per-dimension index of loaded Infirmary Marker positions, so callers can find a
 * nearby healer hub without scanning the world.
 *
 * Thread-safety: access is synchronized.
 */
public final class InfirmaryRegistry {

    private InfirmaryRegistry() {}

    /**
     * This is a plain HashMap, so all access must go through the synchronized methods below.
     */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> BY_DIM = new HashMap<>();

    public static synchronized void add(ResourceKey<Level> dim, BlockPos pos) {
        // immutable() guards against callers passing a mutable position that later changes under
        // the set. LinkedHashSet keeps insertion order.
        BY_DIM.computeIfAbsent(dim, k -> new LinkedHashSet<>()).add(pos.immutable());
    }

    public static synchronized void remove(ResourceKey<Level> dim, BlockPos pos) {
        Set<BlockPos> set = BY_DIM.get(dim);
        if (set != null) {
            set.remove(pos);
            // Dimensions with no markers left are dropped, so the map holds only non-empty sets.
            if (set.isEmpty()) BY_DIM.remove(dim);
        }
    }

    /**
     * Nearest healer-hub within {@code maxDistance} blocks (straight-line distance).
     */
    public static synchronized Optional<BlockPos> nearestWithin(ResourceKey<Level> dim, BlockPos origin,
                                                                double maxDistance) {
        Set<BlockPos> set = BY_DIM.get(dim);
        if (set == null || set.isEmpty()) return Optional.empty();
        // Compares squared distances. For example, maxDistance 10 gives maxSqr 100.
        double maxSqr = maxDistance * maxDistance;
        BlockPos best = null;
        double bestSqr = Double.MAX_VALUE;
        for (BlockPos p : set) {
            double d = origin.distSqr(p);
            // The bound is inclusive. On equal distances the strict < keeps the
            // earliest-registered marker.
            if (d <= maxSqr && d < bestSqr) { bestSqr = d; best = p; }
        }
        return Optional.ofNullable(best);
    }

    /** Clears all registered positions. */
    public static synchronized void clearAll() {
        BY_DIM.clear();
    }
}
