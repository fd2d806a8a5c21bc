package com.sylenix.tier.t2_steam.block;

import com.sylenix.Config;
import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.block.ChalkableBlockEntity;
import com.sylenix.tier.t2_steam.Tier2Steam;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block-entity for {@link BeltPulleyJunctionBlock}.
 *
 * <p>Acts as a CONDUIT rotational node with no SU of its own. Its
 * input/output axes and exposed faces come from the
 * {@link BeltPulleyJunctionNode} for the current (FACING, OUTPUT_AXIS)
 * blockstate pair, resolved on each call.
 */
public class BeltPulleyJunctionBlockEntity extends ChalkableBlockEntity implements IRotationalNode {

    /** Cap-exceeded flag mirrored from the network state, persisted
     *  and synced to clients. */
    private boolean capExceeded;
    /** Last value we replicated to clients. */
    private boolean lastSyncedCapExceeded;

    public BeltPulleyJunctionBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.BELT_PULLEY_JUNCTION_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        // Network membership is not restored from save data. Marking this position dirty makes the
        // manager rebuild it.
        super.onLoad();
        // Re-mark the network dirty after load so it is rebuilt.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl)
                    .markDirty(worldPosition);
        }
    }

    /** Resolves the {@link BeltPulleyJunctionNode} for the current
     *  blockstate orientation from the node's lookup table. */
    private BeltPulleyJunctionNode singleton() {
        BlockState s = getBlockState();
        return BeltPulleyJunctionNode.get(
                s.getValue(BeltPulleyJunctionBlock.FACING),
                s.getValue(BeltPulleyJunctionBlock.OUTPUT_AXIS));
    }

    /** Per-face predicate: whether a shaft may connect on {@code face}.
     *  Delegates to the singleton's {@code exposesOn}. */
    public boolean exposesOn(Direction face) {
        BeltPulleyJunctionNode n = singleton();
        // Null, from an invalid pair, closes every face.
        return n != null && n.exposesOn(face);
    }

    @Override public RotationalRole getRole() { return RotationalRole.CONDUIT; }
    @Override public long getSUProvided() { return 0L; }
    @Override public long getSURequired() { return 0L; }
    @Override public int getPreferredRPM() { return 0; }

    @Override
    public Direction.Axis getInputAxis() {
        // Delegate to the singleton; falls back to X if the blockstate
        // holds an invalid (FACING, OUTPUT_AXIS) combination.
        BeltPulleyJunctionNode n = singleton();
        return (n != null) ? n.getInputAxis() : Direction.Axis.X;
    }

    @Override
    public Direction.Axis getOutputAxis() {
        BeltPulleyJunctionNode n = singleton();
        // Falls back to Z, unlike the input's fallback of X, so an invalid state still reports two
        // different axes.
        return (n != null) ? n.getOutputAxis() : Direction.Axis.Z;
    }

    /**
     * Reads the live config on each call, so a changed cap applies without reloading the block.
     */
    @Override
    public long getMaxTransmittedSU() {
        // Read from the live config on each call.
        return Config.TRANSMISSION_BELT_PULLEY_SU_CAP.get();
    }

    /** Whether the network reported its transmission cap as exceeded. */
    public boolean isCapExceeded() {
        return capExceeded;
    }

    @Override
    public void onNetworkTick(NetworkState state) {
        // Mirror the network's cap-exceeded flag and sync it to
        // clients when it changes. Server-only.
        if (level == null || level.isClientSide()) return;
        // Server only. The client value comes from the update tag instead.
        boolean nowCap = state.capExceeded();
        this.capExceeded = nowCap;
        // Stored every tick, but a client update is sent only when the value flips. This avoids a
        // packet per tick.
        if (nowCap != lastSyncedCapExceeded) {
            lastSyncedCapExceeded = nowCap;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(),
                    Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Stored as 0/1. A missing key reads as false.
        capExceeded = in.getIntOr("cap_exceeded", 0) != 0;
        // Treats the loaded value as already synced, so loading alone triggers no update.
        lastSyncedCapExceeded = capExceeded;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("cap_exceeded", capExceeded ? 1 : 0);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Same key and 0/1 encoding as saveAdditional, so the client receives the flag in that
        // same format.
        tag.putInt("cap_exceeded", capExceeded ? 1 : 0);
        return tag;
    }
}
