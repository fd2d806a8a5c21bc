// Stand-in for the host's net.minecraft.world.level.levelgen.structure.StructureStart, written from this project's calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

/** One placed structure; {@link #INVALID_START} when there is none. */
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, null);

    private final Structure structure;
    private final ChunkPos chunkPos;

    public StructureStart(Structure structure, ChunkPos chunkPos) {
        this.structure = structure;
        this.chunkPos = chunkPos;
    }

    public boolean isValid() {
        return structure != null;
    }
}
