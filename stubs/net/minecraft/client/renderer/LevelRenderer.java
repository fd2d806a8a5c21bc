// Stand-in for the host's net.minecraft.client.renderer.LevelRenderer, written from this project's calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/** The world drawer; the project only asks it for light values. */
public class LevelRenderer {
    /** The packed light at a position: the stand-in world is lit fully everywhere. */
    public static int getLightCoords(BlockGetter level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }
}
