/*
 * Tracks pantry positions per dimension in static, insertion-ordered sets, filled from
 * PantryBlockEntity.onLoad and emptied from setRemoved. Every method locks on the class, so calls
 * from different threads do not interleave.
 */
package com.sylenix.npc.block;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Server-side index of {@link PantryBlockEntity} positions per dimension, for nearest-pantry
 * lookups. Order within a bucket is insertion order, not distance; {@link #nearestWithin}
 * scans and picks by distance.
 */
public final class PantryRegistry {
    private PantryRegistry() {}

    private static final Map<ResourceKey<Level>, Set<BlockPos>> BY_DIM = new HashMap<>();

    public static synchronized void add(ResourceKey<Level> dim, BlockPos pos) {
        // immutable() keeps a mutable position from changing after it is stored as a set element.
        BY_DIM.computeIfAbsent(dim, k -> new LinkedHashSet<>()).add(pos.immutable());
    }

    public static synchronized void remove(ResourceKey<Level> dim, BlockPos pos) {
        Set<BlockPos> set = BY_DIM.get(dim);
        if (set == null) return;
        set.remove(pos);
        // Empty buckets are dropped, so the map only holds dimensions that have pantries.
        if (set.isEmpty()) BY_DIM.remove(dim);
    }

    public static synchronized Optional<BlockPos> nearestWithin(ResourceKey<Level> dim, BlockPos origin,
                                                                double maxDistance) {
        Set<BlockPos> set = BY_DIM.get(dim);
        if (set == null || set.isEmpty()) return Optional.empty();
        // Squared distances avoid square roots: a 16-block radius compares against 256.
        double maxSqr = maxDistance * maxDistance;
        BlockPos best = null;
        double bestSqr = Double.MAX_VALUE;
        for (BlockPos p : set) {
            double d = origin.distSqr(p);
            // The limit is inclusive, and the strict < keeps the earlier-added pantry on a tie.
            if (d <= maxSqr && d < bestSqr) {
                bestSqr = d;
                best = p;
            }
        }
        return Optional.ofNullable(best);
    }

    /** Drops all tracked pantries. */
    public static synchronized void clearAll() {
        BY_DIM.clear();
    }
}
