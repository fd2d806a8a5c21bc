// Stand-in for the host's net.minecraft.world.level.material.PushReaction, written from this project's calls.
package net.minecraft.world.level.material;

/** How a block reacts to a piston. */
public enum PushReaction {
    NORMAL,
    DESTROY,
    BLOCK,
    IGNORE,
    PUSH_ONLY
}
