package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity for the T1 clutch. A two-sided ratio gearbox whose engagement is
 * gated by the block-state property {@code engaged}. When {@code engaged=false}
 * the clutch passes nothing downstream — the BlockState property is the single
 * source of truth. The property is updated by {@link ClutchBlock#neighborChanged}.
 */
public class ClutchBlockEntity extends RatioGearboxBlockEntity {

    public ClutchBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.CLUTCH_BE.get(), pos, state);
    }

    @Override
    protected Direction.Axis axis() {
        // The axis comes from the block state, so a wrench rotation takes effect here with no
        // extra stored data.
        return getBlockState().getValue(ClutchBlock.AXIS);
    }

    @Override
    protected OutputState transform(int inputRpm, long inputCapacity, boolean inputFrozen) {
        // A frozen input zeroes the output regardless of engaged state — gears can't spin against a frozen shaft.
        if (inputFrozen) {
            return new OutputState(0, 0L);
        }
        // When disengaged, the output is zero whatever the input RPM or capacity.
        if (!getBlockState().getValue(ClutchBlock.ENGAGED)) {
            return new OutputState(0, 0L);
        }
        // When engaged, the clutch passes input through 1:1. For example, 120 RPM in gives 120 RPM
        // out with the same capacity.
        return new OutputState(inputRpm, inputCapacity);
    }
}
