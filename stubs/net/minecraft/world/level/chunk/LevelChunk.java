// Stand-in for the host's net.minecraft.world.level.chunk.LevelChunk, written from this project's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/** A 16x16 column of a level; its blocks live in the level, it carries attachments. */
public class LevelChunk extends AttachmentHolder {
    private final Level level;
    private final ChunkPos pos;
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockState getBlockState(BlockPos p) {
        return level.getBlockState(p);
    }

    public FluidState getFluidState(BlockPos p) {
        return level.getFluidState(p);
    }

    public BlockEntity getBlockEntity(BlockPos p) {
        return level.getBlockEntity(p);
    }

    /** The block entities standing in this chunk, by position. */
    public java.util.Map<BlockPos, BlockEntity> getBlockEntities() {
        java.util.Map<BlockPos, BlockEntity> out = new java.util.LinkedHashMap<>();
        for (BlockEntity be : level.getAllBlockEntities()) {
            BlockPos p = be.getBlockPos();
            if ((p.getX() >> 4) == pos.x && (p.getZ() >> 4) == pos.z) out.put(p, be);
        }
        return out;
    }
}
