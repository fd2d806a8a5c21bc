// Stand-in for the host's net.minecraft.world.entity.SpawnPlacementType, written from this project's calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

/** Whether a spot suits a mob type's spawning. */
public interface SpawnPlacementType {
    boolean isSpawnPositionOk(LevelReader level, BlockPos pos, EntityType<?> type);
}
