// Stand-in for the host's net.minecraft.world.level.LevelAccessor, written from this project's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/** A level that can be read and written, with scheduled ticks. */
public interface LevelAccessor extends LevelReader, LevelWriter {
    long getGameTime();

    RandomSource getRandom();

    MinecraftServer getServer();

    void scheduleTick(BlockPos pos, Block block, int delay);

    void scheduleTick(BlockPos pos, Fluid fluid, int delay);

    default void blockUpdated(BlockPos pos, Block block) {}
}
