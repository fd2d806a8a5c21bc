package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.tier.t1_mechanical.Tier1Mechanical;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity for {@link GearboxBlock} — the 1:2 ratio gearbox. The
 * generic two-port shaft handling is inherited from
 * {@link RatioGearboxBlockEntity}; this class supplies the 1:2
 * {@link #transform} and reads the {@link GearboxMode} live off the
 * blockstate on every call.
 *
 * <p><b>1:2 contract:</b>
 * <ul>
 *   <li><b>SPEEDUP</b> — output RPM = 2× input; capacity = input / 2.</li>
 *   <li><b>TORQUEUP</b> — output RPM = input / 2; capacity = 2× input.</li>
 * </ul>
 *
 * <p>A frozen input yields the neutral {@code OutputState(0, 0)}. The
 * transform uses integer math, so halving truncates.
 */
public class GearboxBlockEntity extends RatioGearboxBlockEntity {

    public GearboxBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.GEARBOX_BE.get(), pos, state);
    }

    /**
     * Read from the blockstate on each call, so a MODE change applies on the next transform with
     * no field to keep in sync.
     */
    private GearboxMode mode() {
        return getBlockState().getValue(GearboxBlock.MODE);
    }

    @Override
    protected Direction.Axis axis() {
        return getBlockState().getValue(GearboxBlock.FACING).getAxis();
    }

    /**
     * For example, 8 RPM at 32 capacity gives 16 RPM and 16 capacity in SPEEDUP, or 4 RPM and 64
     * capacity in TORQUEUP. An input of 7 RPM in TORQUEUP truncates to 3.
     */
    @Override
    protected OutputState transform(int inputRpm, long inputCapacity,
                                    boolean inputFrozen) {
        if (inputFrozen) return new OutputState(0, 0L);

        // The switch has no default, so adding a GearboxMode constant stops compiling until a case
        // is added here.
        return switch (mode()) {
            case SPEEDUP -> new OutputState(inputRpm * 2, inputCapacity / 2);
            case TORQUEUP -> new OutputState(inputRpm / 2, inputCapacity * 2);
        };
    }
}
