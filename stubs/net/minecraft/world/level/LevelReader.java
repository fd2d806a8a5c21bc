// Stand-in for the host's net.minecraft.world.level.LevelReader, written from this project's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/** Read access to a level: blocks, biomes, heights, light. */
public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    Holder<Biome> getBiome(BlockPos pos);

    int getHeight(Heightmap.Types type, int x, int z);

    int getMinY();

    int getMaxY();

    int getBrightness(LightLayer layer, BlockPos pos);

    boolean canSeeSky(BlockPos pos);

    boolean hasChunk(int chunkX, int chunkZ);

    RegistryAccess registryAccess();

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }
}
