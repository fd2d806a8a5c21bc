// Stand-in for the host's net.minecraft.client.renderer.block.dispatch.BlockStateModel, written from this project's calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

/** A baked block-state model: it hands out its parts (chosen with the random source). */
@FunctionalInterface
public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> out);
}
