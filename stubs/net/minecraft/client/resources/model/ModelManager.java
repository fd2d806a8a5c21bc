// Stand-in for the host's net.minecraft.client.resources.model.ModelManager, written from this project's calls.
package net.minecraft.client.resources.model;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelSet;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/**
 * The baked models. The stand-in bakes no model files: standalone models are absent (null) unless
 * the host put one in, and every block state has an empty model.
 */
public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standalone = new IdentityHashMap<>();
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();

    @SuppressWarnings("unchecked")
    public <T> T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standalone.get(key);
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }
}
