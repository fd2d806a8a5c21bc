package com.sylenix.construction.client;

import com.sylenix.construction.blueprint.BlueprintData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/**
 * Client-only per-content-hash map → baked top-down top-of-column color grid.
 * The grid is a flat {@code int[16*16]} of ARGB top-down colors. Empty cells
 * are left as 0.
 *
 * Cache is content-addressed by {@link BlueprintData#contentHash()}, so editing
 * a blueprint (rename, different blocks) naturally misses the cache without
 * any explicit invalidation hook. Cap-bounded so it can't grow unbounded.
 */
public final class BlueprintThumbnailCache {
    public static final int GRID = 16;
    /** Soft cap; the whole cache is cleared once it is reached. */
    private static final int MAX_ENTRIES = 256;

    private static final Map<Integer, int[]> CACHE = new HashMap<>();

    private BlueprintThumbnailCache() {}

    /**
     * Returns the cached thumbnail for the given blueprint, baking it on demand.
     */
    public static int[] thumbnailFor(BlueprintData data) {
        // Keys are hashes, so two different blueprints with an equal contentHash share one
        // thumbnail.
        int key = data.contentHash();
        int[] cached = CACHE.get(key);
        if (cached != null) return cached;
        // Clearing everything at the cap keeps the map at 256 entries or fewer; entries are then
        // rebaked on demand.
        if (CACHE.size() >= MAX_ENTRIES) CACHE.clear();
        int[] grid = bake(data);
        CACHE.put(key, grid);
        return grid;
    }

    private static int[] bake(BlueprintData data) {
        int[] grid = new int[GRID * GRID];

        // max(1, …) keeps the division below from seeing a zero size.
        int sx = Math.max(1, data.size().getX());
        int sz = Math.max(1, data.size().getZ());
        // Bucket scale factor — when the blueprint is bigger than 16×16, multiple
        // columns project into the same thumbnail cell. We keep the highest one
        // ("what is on top here?") for a top-down read.
        int stepX = Math.max(1, ceilDiv(sx, GRID));
        // Example: a width of 40 gives stepX=3, so columns 0–2 share cell 0 and column 39 lands in
        // cell 13.
        int stepZ = Math.max(1, ceilDiv(sz, GRID));

        int[] bestY = new int[GRID * GRID];
        for (int i = 0; i < bestY.length; i++) bestY[i] = Integer.MIN_VALUE;

        for (BlueprintData.Entry entry : data.blocks()) {
            BlockState state = entry.state();
            if (state.isAir()) continue;
            // The clamp keeps positions outside the recorded size inside the grid.
            int gx = Math.min(GRID - 1, Math.max(0, entry.pos().getX() / stepX));
            int gz = Math.min(GRID - 1, Math.max(0, entry.pos().getZ() / stepZ));
            int y = entry.pos().getY();
            int idx = gz * GRID + gx;
            // On equal heights the first entry seen wins. Cells that no entry reaches stay 0.
            if (y <= bestY[idx]) continue;
            bestY[idx] = y;
            MapColor mc = state.getBlock().defaultMapColor();
            // Alpha is forced opaque, so any drawn cell differs from an empty cell, including a
            // black one.
            int rgb = mc == null ? 0xFF808080 : (0xFF000000 | mc.col);
            grid[idx] = rgb;
        }
        return grid;
    }

    private static int ceilDiv(int a, int b) { return (a + b - 1) / b; }
}
