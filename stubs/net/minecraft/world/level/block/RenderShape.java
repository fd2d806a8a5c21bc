// Stand-in for the host's net.minecraft.world.level.block.RenderShape, written from this project's calls.
package net.minecraft.world.level.block;

/** How a block is drawn: as its model or not at all. */
public enum RenderShape {
    INVISIBLE,
    MODEL
}
