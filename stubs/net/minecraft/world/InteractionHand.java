// Stand-in for the host's net.minecraft.world.InteractionHand, written from this project's calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
