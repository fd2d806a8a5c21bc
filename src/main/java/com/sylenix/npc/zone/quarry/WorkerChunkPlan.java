package com.sylenix.npc.zone.quarry;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

/**
 * The chunks a quarry marker must keep loaded: the marker's own chunk plus a
 * {@code radius}-chunk square around each worker, so the loaded area follows the workers.
 */
public final class WorkerChunkPlan {

    private WorkerChunkPlan() {}

    public static LongSet desiredChunks(BlockPos marker, Collection<BlockPos> workers, int radius) {
        LongOpenHashSet set = new LongOpenHashSet();
        // The marker's chunk is always included, even with no workers.
        set.add(ChunkPos.pack(marker));
        for (BlockPos w : workers) {
            // Floor division by 16, so block x = -1 falls in chunk -1, not 0.
            int cx = SectionPos.blockToSectionCoord(w.getX());
            int cz = SectionPos.blockToSectionCoord(w.getZ());
            // Each worker adds a (2r+1)-wide square; radius 2 gives 25 chunks. The set removes
            // overlaps. A negative radius adds nothing.
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++)
                    set.add(ChunkPos.pack(cx + dx, cz + dz));
        }
        return set;
    }
}
