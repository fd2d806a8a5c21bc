// Stand-in for the host's net.minecraft.client.renderer.block.dispatch.BlockStateModelPart, written from this project's calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

/** One part of a baked block model: its quads per face (null = no face). */
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(Direction direction);
}
