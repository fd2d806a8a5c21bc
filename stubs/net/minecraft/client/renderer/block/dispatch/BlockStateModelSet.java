// Stand-in for the host's block-state model set (what ModelManager.getBlockStateModelSet() returns), written from this project's calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

/** The baked model of each block state; a state with none has an empty model (no parts). */
public class BlockStateModelSet {
    private static final BlockStateModel EMPTY = (random, out) -> {
    };
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();

    public BlockStateModel get(BlockState state) {
        return models.getOrDefault(state, EMPTY);
    }

    /** Stand-in host method: sets the model of a state. */
    public void put(BlockState state, BlockStateModel model) {
        models.put(state, model);
    }
}
