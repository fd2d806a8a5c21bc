// Stand-in for the host's net.minecraft.world.level.levelgen.Heightmap, written from this project's calls.
package net.minecraft.world.level.levelgen;

/** Height maps: only the kinds the project asks a level about. */
public class Heightmap {
    private Heightmap() {}

    /** Kinds of height map. */
    public enum Types {
        WORLD_SURFACE,
        WORLD_SURFACE_WG,
        OCEAN_FLOOR,
        OCEAN_FLOOR_WG,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
