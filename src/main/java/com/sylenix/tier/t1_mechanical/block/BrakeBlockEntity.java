package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block entity for the T1 brake. A two-sided ratio gearbox that passes rotation through 1:1
 * while charging {@link #drainSU()} SU on the driven side, as set from the
 * {@link com.sylenix.tier.t1_mechanical.menu.BrakeMenu} slider (0..32). A drain above what the
 * network can supply stalls it.
 */
public class BrakeBlockEntity extends RatioGearboxBlockEntity {

    /** Highest drain the brake accepts, matching the menu's slider range. */
    public static final long MAX_DRAIN_SU = 32L;

    private static final String KEY_DRAIN = "drain_su";

    private long drainSU = 0L;

    public BrakeBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.BRAKE_BE.get(), pos, state);
    }

    public long drainSU() {
        return drainSU;
    }

    /** Clamp + commit a new drain. */
    public void setDrainSU(long su) {
        long clamped = Math.max(0L, Math.min(MAX_DRAIN_SU, su));
        if (drainSU == clamped) return;
        drainSU = clamped;
        setChanged();
    }

    @Override
    protected Direction.Axis axis() {
        return getBlockState().getValue(BrakeBlock.AXIS);
    }

    @Override
    protected long inputSURequired() {
        // The drain is charged on whichever side is being driven.
        return drainSU;
    }

    @Override
    protected OutputState transform(int inputRpm, long inputCapacity, boolean inputFrozen) {
        // A frozen input gives nothing downstream; otherwise rotation passes through 1:1.
        if (inputFrozen) return new OutputState(0, 0L);
        return new OutputState(inputRpm, inputCapacity);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        drainSU = Math.max(0L, Math.min(MAX_DRAIN_SU, in.getLongOr(KEY_DRAIN, 0L)));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putLong(KEY_DRAIN, drainSU);
    }
}
