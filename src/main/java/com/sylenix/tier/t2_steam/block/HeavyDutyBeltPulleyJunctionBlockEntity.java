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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block Entity for the {@link HeavyDutyBeltPulleyJunctionBlock}.
 *
 * Failure model:
 *   - Each network tick the network reports the cap as exceeded, the BE
 *     counts it. When the count reaches
 *     {@code TRANSMISSION_HEAVY_DUTY_SNAP_THRESHOLD_TICKS}, the device snaps.
 *   - On snap: {@link HeavyDutyBeltPulleyJunctionBlock#STATE} flips
 *     to {@link HeavyDutyBeltPulleyJunctionBlock.State#BROKEN} and a
 *     break sound plays.
 *   - When the cap is no longer exceeded, the BE resets its counter.
 */
public class HeavyDutyBeltPulleyJunctionBlockEntity extends ChalkableBlockEntity implements IRotationalNode {

    /**
     * This counts consecutive network ticks over the cap. It is saved, so a reload does not
     * restart the count.
     */
    private int failureTickCounter;
    /** Last-synced cap-exceeded state, used to send client updates only
     *  when it changes. */
    private boolean lastSyncedCapExceeded;

    public HeavyDutyBeltPulleyJunctionBlockEntity(BlockPos pos, BlockState state) {
        super(Tier2Steam.HEAVY_DUTY_BELT_PULLEY_JUNCTION_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            // The position is marked after load so the network includes this junction again.
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    /**
     * The node is derived from the current block state on every call and may be null. Callers fall
     * back when it is.
     */
    private BeltPulleyJunctionNode singleton() {
        BlockState state = getBlockState();
        return BeltPulleyJunctionNode.get(
                state.getValue(HeavyDutyBeltPulleyJunctionBlock.FACING),
                state.getValue(HeavyDutyBeltPulleyJunctionBlock.OUTPUT_AXIS)
        );
    }

    public boolean exposesOn(Direction face) {
        BeltPulleyJunctionNode n = singleton();
        return n != null && n.exposesOn(face);
    }

    public boolean isBroken() {
        return getBlockState().getValue(HeavyDutyBeltPulleyJunctionBlock.STATE)
                == HeavyDutyBeltPulleyJunctionBlock.State.BROKEN;
    }

    /** {@code true} when the network last reported the cap as exceeded.
     *  This tracks the live state, not the post-snap BROKEN. */
    public boolean isCapExceeded() {
        return lastSyncedCapExceeded;
    }

    // ----- IRotationalNode surface -----

    @Override
    public RotationalRole getRole() { return RotationalRole.CONDUIT; }

    @Override
    public long getSUProvided() { return 0L; }

    @Override
    public long getSURequired() { return 0L; }

    @Override
    public int getPreferredRPM() { return 0; }

    @Override
    public Direction.Axis getInputAxis() {
        BeltPulleyJunctionNode n = singleton();
        // With no node, the input axis defaults to X.
        return n != null ? n.getInputAxis() : Direction.Axis.X;
    }

    @Override
    public Direction.Axis getOutputAxis() {
        BeltPulleyJunctionNode n = singleton();
        // With no node, the output axis defaults to Z.
        return n != null ? n.getOutputAxis() : Direction.Axis.Z;
    }

    /** Returns the configurable cap. A broken junction transmits zero
     *  regardless of the cap value. */
    @Override
    public long getMaxTransmittedSU() {
        if (isBroken()) return 0L;
        return Config.TRANSMISSION_HEAVY_DUTY_SU_CAP.get();
    }

    @Override
    public void onNetworkTick(NetworkState state) {
        if (level == null || level.isClientSide()) return;
        boolean broken = isBroken();
        // The over-cap flag is read even when broken, so the client-visible flag keeps tracking
        // the network.
        boolean over = state.capExceeded();
        // A broken junction neither counts nor resets. With a threshold of 40, it snaps on the
        // 40th consecutive over-cap tick, and any tick under the cap restarts at 0. A threshold of
        // 1 or less snaps on the first over-cap tick.
        if (!broken) {
            if (over) {
                failureTickCounter++;
                int threshold = Config.TRANSMISSION_HEAVY_DUTY_SNAP_THRESHOLD_TICKS.get();
                if (failureTickCounter >= threshold) {
                    snap();
                    // The count is cleared on snap so a repaired junction starts counting from
                    // zero.
                    failureTickCounter = 0;
                }
            } else if (failureTickCounter != 0) {
                failureTickCounter = 0;
            }
        }
        // Cap-exceeded edge detection — propagate to client only when the
        // state actually flips.
        if (over != lastSyncedCapExceeded) {
            lastSyncedCapExceeded = over;
            // Only clients are updated. They receive the update tag below.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** One-shot snap event. Flips the BS state to BROKEN, plays a break
     *  sound and marks the surrounding network dirty. */
    private void snap() {
        BlockState current = getBlockState();
        BlockState broken = current.setValue(HeavyDutyBeltPulleyJunctionBlock.STATE,
                HeavyDutyBeltPulleyJunctionBlock.State.BROKEN);
        // The BROKEN state is sent to clients and notifies neighbours.
        level.setBlock(worldPosition, broken, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        level.playSound(null, worldPosition, SoundEvents.BAMBOO_BREAK, SoundSource.BLOCKS, 1.0f, 0.8f);
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager mgr = ShaftNetworkManager.get(sl);
            mgr.markDirty(worldPosition);
            for (Direction d : Direction.values()) {
                mgr.markDirty(worldPosition.relative(d));
            }
        }
    }

    // ----- NBT -----

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        failureTickCounter = in.getIntOr("failure_tick_counter", 0);
        // The flag is stored as an int, and any non-zero value reads as true.
        lastSyncedCapExceeded = in.getIntOr("cap_exceeded", 0) != 0;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("failure_tick_counter", failureTickCounter);
        out.putInt("cap_exceeded", lastSyncedCapExceeded ? 1 : 0);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The counter and flag ride in the update tag so the client's isCapExceeded matches the
        // server.
        tag.putInt("failure_tick_counter", failureTickCounter);
        tag.putInt("cap_exceeded", lastSyncedCapExceeded ? 1 : 0);
        return tag;
    }
}
