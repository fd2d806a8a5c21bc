package com.sylenix.construction.ghost.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Per-BlockState cache of "what would this state look like if it were
 * placed in a clean world". Drives the ghost-block renderer — the same
 * BlockState can look different depending on surroundings (connecting
 * fences, stair orientation, etc.), but the ghost is an approximation
 * anyway and caching by state alone keeps the fast path fast.
 *
 * <p>Memory is bounded by the unique BlockStates in the rendered blueprints;
 * {@link #clear()} drops everything.
 *
 * <p>Iterates {@link BlockStateModelPart#getQuads} for all six face directions
 * + the {@code null}/no-face bucket.
 */
public final class GhostMeshCache {
    private static final GhostMeshCache INSTANCE = new GhostMeshCache();
    /** Seed for partial-collection — same value across calls so quads stay stable
     *  for any seeded model part (e.g. leaves with random offset). The exact
     *  seed doesn't matter; only that it doesn't drift between renders. */
    private static final long MODEL_SEED = 42L;

    /**
     * Entries are never evicted. Quads from the model set loaded at bake time stay cached until
     * clear() is called.
     */
    private final Map<BlockState, List<BakedQuad>> meshes = new HashMap<>();
    private final RandomSource random = RandomSource.create(MODEL_SEED);

    private GhostMeshCache() {}

    public static GhostMeshCache instance() {
        return INSTANCE;
    }

    public List<BakedQuad> mesh(BlockState blockState) {
        List<BakedQuad> existing = meshes.get(blockState);
        // bake never returns null, so states with empty meshes are cached too and are not baked
        // again.
        if (existing != null) return existing;
        List<BakedQuad> baked = bake(blockState);
        meshes.put(blockState, baked);
        return baked;
    }

    public void clear() {
        meshes.clear();
    }

    private List<BakedQuad> bake(BlockState blockState) {
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(blockState);
        List<BlockStateModelPart> parts = new ArrayList<>();
        // Reseeding before each bake makes a state's parts independent of the order in which
        // states were first baked.
        random.setSeed(MODEL_SEED);
        model.collectParts(random, parts);

        List<BakedQuad> out = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            for (Direction direction : Direction.values()) {
                out.addAll(part.getQuads(direction));
            }
            // Null direction = quads with no face assigned; skipping them
            // leaves visible holes on certain blocks.
            out.addAll(part.getQuads(null));
        }
        // The copy is immutable, so the renderer cannot alter the shared cached list.
        return List.copyOf(out);
    }
}
