// Stand-in for the host's net.minecraft.world.level.LightLayer, written from this project's calls.
package net.minecraft.world.level;

/** The two light layers. */
public enum LightLayer {
    SKY,
    BLOCK
}
