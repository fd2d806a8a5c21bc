/*
 * A brass pipe block entity that stores a `PipeDirection` per face and reports itself to the fluid
 * network as a `PIPE` node. Connected faces come from the block state's connection properties, not
 * from the stored directions. Changing a direction saves the entity, sends the data to clients,
 * and schedules a tick on the pipe and on the neighbour across that face. Loading and removal on
 * the server both mark the position dirty in `FluidNetworkManager`, so the network around the pipe
 * is looked at again.
 */
package com.sylenix.tier.t2_steam.block;

import com.sylenix.fluid.network.FluidNetworkManager;
import com.sylenix.fluid.network.FluidNodeRole;
import com.sylenix.fluid.network.IFluidNode;
import com.sylenix.platform.block.PipeDirection;
import com.sylenix.platform.block.PipeDirections;
import com.sylenix.platform.block.PipeDirectionsHost;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Brass fluid pipe. Persists per-face {@link PipeDirection} via shared
 * {@link PipeDirections}; emits {@link FluidNodeRole#PIPE}. Subclass
 * {@link BrassPipeInsulatedBlockEntity} flips {@link #isInsulated}.
 */
public class BrassPipeBlockEntity extends BlockEntity implements IFluidNode, PipeDirectionsHost {

    /**
     * Fixed at construction time. The public constructor always passes false, and only the
     * protected one, used by subclasses, can pass true.
     */
    private final boolean insulated;
    private final PipeDirections dirs = new PipeDirections();

    public BrassPipeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this(type, pos, state, false);
    }

    protected BrassPipeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                   boolean insulated) {
        super(type, pos, state);
        this.insulated = insulated;
    }

    public PipeDirection direction(Direction face) { return dirs.get(face); }

    public void setDirection(Direction face, PipeDirection value) {
        // `dirs.set` returning false means nothing changed, so the save, client sync and ticks are
        // all skipped.
        if (!dirs.set(face, value)) return;
        setChanged();
        if (level != null && !level.isClientSide()) {
            // `UPDATE_CLIENTS` pushes the new state to clients, carried by `getUpdatePacket` and
            // `getUpdateTag` below.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            if (level instanceof ServerLevel sl) {
                // A one-tick delay is scheduled on this pipe and on the block across the changed
                // face, so both sides of that face react to the new direction.
                sl.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
                BlockPos n = worldPosition.relative(face);
                sl.scheduleTick(n, sl.getBlockState(n).getBlock(), 1);
            }
        }
    }

    @Override
    public PipeDirection cycleDirection(Direction face) {
        // The current direction is advanced with `cycle()` and then applied through
        // `setDirection`, so the same sync and tick rules hold. The caller gets back the new
        // value.
        PipeDirection next = dirs.get(face).cycle();
        setDirection(face, next);
        return next;
    }

    @Override protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        dirs.load(in);
    }

    @Override protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        dirs.save(out);
    }

    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // `saveCustomOnly` writes only what `saveAdditional` writes, here the per-face directions.
        return saveCustomOnly(registries);
    }

    @Override public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel server) {
            // On server load, the position is marked dirty in the network manager, and a tick is
            // scheduled one tick later.
            FluidNetworkManager.get(server).markDirty(worldPosition);
            server.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
        }
    }

    @Override public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel server) {
            // Removal marks the same position dirty, so the network manager sees the pipe
            // disappear.
            FluidNetworkManager.get(server).markDirty(worldPosition);
        }
    }

    @Override public FluidNodeRole role() { return FluidNodeRole.PIPE; }

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        // Any block that is not a `BrassPipeBlock` yields an empty set. The insulated block
        // extends `BrassPipeBlock`, so it passes this check. For example, a state with only the
        // north and up properties set yields {NORTH, UP}.
        if (!(state.getBlock() instanceof BrassPipeBlock pipe)) return Set.of();
        Set<Direction> out = EnumSet.noneOf(Direction.class);
        for (Direction d : Direction.values()) {
            if (state.getValue(pipe.connectionProperty(d))) out.add(d);
        }
        return out;
    }

    /**
     * Ignores the state argument and returns the flag fixed at construction.
     */
    @Override
    public boolean isInsulated(BlockState state) { return insulated; }
}
