/*
 * Stores a pipe direction for each face of a tube and a network status code, and pushes any change
 * of either to clients with a block update. Changing a face's direction also schedules a tick one
 * game tick later on both the tube and the block next to that face. Both values are saved and are
 * also sent to clients as the update tag. The pneumatic network manager is marked dirty when the
 * entity loads or is removed. The connected faces come from the block state's per-direction
 * connection properties, not from the stored directions.
 */
package com.sylenix.pneumatic.block;

import com.sylenix.platform.block.PipeDirection;
import com.sylenix.platform.block.PipeDirections;
import com.sylenix.platform.block.PipeDirectionsHost;
import com.sylenix.pneumatic.Pneumatic;
import com.sylenix.pneumatic.capability.IPneumaticNode;
import com.sylenix.pneumatic.network.PneumaticNetworkManager;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class PneumaticTubeBlockEntity extends BlockEntity implements IPneumaticNode, PipeDirectionsHost {

    /** Tube network status codes. */
    public static final int STATUS_NO_NETWORK   = 0;
    public static final int STATUS_NO_HEAD      = 1;
    public static final int STATUS_OUT_OF_RANGE = 2;
    public static final int STATUS_ACTIVE       = 3;

    private static final String NBT_NETWORK_STATUS = "network_status";

    /**
     * Starts at STATUS_NO_NETWORK, and is saved only when it differs from that value.
     */
    private int networkStatus = STATUS_NO_NETWORK;

    private final PipeDirections dirs = new PipeDirections();

    public PneumaticTubeBlockEntity(BlockPos pos, BlockState state) {
        super(Pneumatic.PNEUMATIC_TUBE_BE.get(), pos, state);
    }

    public int networkStatus() { return networkStatus; }

    public PipeDirection direction(Direction face) { return dirs.get(face); }

    public void setDirection(Direction face, PipeDirection value) {
        // Returns early when set returns false, so an unchanged value causes no save, no client
        // update and no scheduled ticks.
        if (!dirs.set(face, value)) return;
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Flag 2 sends the change to clients, and they receive the state through
            // getUpdatePacket and getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
            if (level instanceof ServerLevel sl) {
                // Both this tube and the neighbor on the changed face are ticked one game tick
                // later, so each can react to the new direction.
                sl.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
                BlockPos n = worldPosition.relative(face);
                sl.scheduleTick(n, sl.getBlockState(n).getBlock(), 1);
            }
        }
    }

    @Override
    public PipeDirection cycleDirection(Direction face) {
        // The next value comes from cycling the current direction on that face, and that new value
        // is returned to the caller.
        PipeDirection next = dirs.get(face).cycle();
        setDirection(face, next);
        return next;
    }

    public void setNetworkStatus(int status) {
        // Setting the same status again does nothing, which avoids needless saves and packets.
        if (this.networkStatus == status) return;
        this.networkStatus = status;
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Clamps the saved value into 0..3, so a stored 7 loads as STATUS_ACTIVE and -1 loads as
        // STATUS_NO_NETWORK. A missing key loads as STATUS_NO_NETWORK.
        networkStatus = Math.max(STATUS_NO_NETWORK,
                Math.min(STATUS_ACTIVE, in.getIntOr(NBT_NETWORK_STATUS, STATUS_NO_NETWORK)));
        dirs.load(in);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        if (networkStatus != STATUS_NO_NETWORK) out.putInt(NBT_NETWORK_STATUS, networkStatus);
        dirs.save(out);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client gets the same custom data that is saved to disk: the status and the per-face
        // directions.
        return saveCustomOnly(registries);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel s) {
            PneumaticNetworkManager.get(s).markDirty(worldPosition);
            // A tick is scheduled on load as well, whereas setRemoved only marks the network
            // dirty.
            s.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel s) {
            PneumaticNetworkManager.get(s).markDirty(worldPosition);
        }
    }

    @Override
    public Set<Direction> connectedFaces(BlockState state) {
        // A state from any other block yields an empty set, and a tube state yields the faces
        // whose connection property is true.
        if (state.getBlock() instanceof PneumaticTubeBlock tube) {
            Set<Direction> out = EnumSet.noneOf(Direction.class);
            for (Direction d : Direction.values()) {
                if (state.getValue(tube.connectionProperty(d))) out.add(d);
            }
            return out;
        }
        return Set.of();
    }

    @Override
    public boolean isPipe(BlockState state) { return true; }

    @Override
    public Role role(BlockState state) { return Role.TUBE; }
}
