// Stand-in for the host's net.minecraft.world.entity.SpawnPlacements, written from this project's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.levelgen.Heightmap;

/** Spawn placement rules per entity type; every type uses the on-ground rule here. */
public final class SpawnPlacements {
    private static final SpawnPlacementType ON_GROUND = (level, pos, type) ->
            level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()
                    && !level.getBlockState(pos.below()).isAir();

    private SpawnPlacements() {
    }

    public static SpawnPlacementType getPlacementType(EntityType<?> type) {
        return ON_GROUND;
    }

    public static Heightmap.Types getHeightmapType(EntityType<?> type) {
        return Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
    }

    public static boolean isSpawnPositionOk(EntityType<?> type, net.minecraft.world.level.LevelReader level,
            net.minecraft.core.BlockPos pos) {
        return ON_GROUND.isSpawnPositionOk(level, pos, type);
    }
}
