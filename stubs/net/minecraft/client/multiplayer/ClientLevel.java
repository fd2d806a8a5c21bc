// Stand-in for the host's net.minecraft.client.multiplayer.ClientLevel, written from this project's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * The client's copy of a level: an in-memory level whose isClientSide() is true. When the host
 * mirrors a server level into it ({@link #mirror}), block states, block entities, time and entity
 * lookups read through to that level (what the network would have synced); its own entities (the
 * local player) come first. A block the client sets itself stays in its own copy until the server's
 * block there changes (the server's update would then overwrite it).
 */
public class ClientLevel extends Level {
    private Level source;
    /** Positions the client wrote itself, with the server's state there at the time. */
    private final java.util.Map<BlockPos, BlockState> ownWrites = new java.util.HashMap<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public ClientLevel() {
        this(Level.OVERWORLD);
    }

    /** Stand-in host method: reads blocks, block entities, time and entities through to {@code level}. */
    public void mirror(Level level) {
        this.source = level;
    }

    public Level mirrored() {
        return source;
    }

    /** Whether the block at pos is the client's own write (and the server's has not changed since). */
    private boolean ownBlock(BlockPos pos) {
        BlockState serverState = ownWrites.get(pos);
        if (serverState != null && serverState != source.getBlockState(pos)) {
            ownWrites.remove(pos);
            return false;
        }
        return serverState != null;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (source != null && !ownBlock(pos)) {
            ownWrites.put(pos.immutable(), source.getBlockState(pos));
        }
        return super.setBlock(pos, state, flags);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source != null && !ownBlock(pos) ? source.getBlockState(pos) : super.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return source != null && !ownBlock(pos) ? source.getFluidState(pos) : super.getFluidState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return source != null ? source.getBlockEntity(pos) : super.getBlockEntity(pos);
    }

    @Override
    public long getGameTime() {
        return source != null ? source.getGameTime() : super.getGameTime();
    }

    @Override
    public long getDayTime() {
        return source != null ? source.getDayTime() : super.getDayTime();
    }

    @Override
    public List<BlockEntity> getAllBlockEntities() {
        return source != null ? source.getAllBlockEntities() : super.getAllBlockEntities();
    }

    /** Its own entities (the local player), then the mirrored level's. */
    @Override
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>(super.getAllEntities());
        if (source != null) {
            out.addAll(source.getAllEntities());
        }
        return out;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>(super.getEntities(except, box, filter));
        if (source != null) {
            out.addAll(source.getEntities(except, box, filter));
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>(super.getEntitiesOfClass(type, box, filter));
        if (source != null) {
            out.addAll(source.getEntitiesOfClass(type, box, filter));
        }
        return out;
    }

    @Override
    public Entity getEntity(int id) {
        Entity own = super.getEntity(id);
        return own != null || source == null ? own : source.getEntity(id);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        Entity own = super.getEntity(uuid);
        return own != null || source == null ? own : source.getEntity(uuid);
    }
}
