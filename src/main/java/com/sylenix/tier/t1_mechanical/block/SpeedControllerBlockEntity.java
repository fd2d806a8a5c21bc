package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.platform.data.PlatformDataComponents;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Speed controller: outputs the player-set target RPM whenever the input is
 * alive (not frozen, positive RPM and capacity).
 *
 * <p>The gear ratio is <i>derived</i> from {@link #targetRpm()} each tick:
 * the output capacity is scaled by {@code inputRpm / targetRpm} so throughput
 * is preserved as the input RPM drifts.</p>
 *
 * <p>The target is clamped to {@code [MIN_RPM, MAX_RPM]}, persisted via
 * {@code saveAdditional}/{@code loadAdditional} and carried on the item through
 * {@link PlatformDataComponents#SPEED_CONTROLLER_TARGET_RPM}.</p>
 */
public class SpeedControllerBlockEntity extends RatioGearboxBlockEntity {

    /** Lowest speed the controller accepts as a target. */
    public static final int MIN_RPM = 1;
    /** Ceiling for player input. */
    public static final int MAX_RPM = 500;
    /** Seed target used before the player has ever touched the menu. */
    public static final int DEFAULT_RPM = 60;

    private static final String KEY_TARGET = "target_rpm";

    /**
     * A freshly placed controller without saved data or an item component starts at 60 RPM.
     */
    private int targetRpm = DEFAULT_RPM;

    public SpeedControllerBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.SPEED_CONTROLLER_BE.get(), pos, state);
    }

    public int targetRpm() {
        return targetRpm;
    }

    /** Clamp + commit a new target. */
    public void setTargetRpm(int rpm) {
        // Values are clamped first: 0 becomes 1 and 900 becomes 500.
        int clamped = Math.max(MIN_RPM, Math.min(MAX_RPM, rpm));
        // An unchanged target skips setChanged, so repeated menu input does not dirty the chunk.
        if (targetRpm == clamped) return;
        targetRpm = clamped;
        setChanged();
    }

    @Override
    protected Direction.Axis axis() {
        // SpeedControllerBlock.AXIS is the vanilla AXIS property.
        return getBlockState().getValue(SpeedControllerBlock.AXIS);
    }

    @Override
    protected OutputState transform(int inputRpm, long inputCapacity, boolean inputFrozen) {
        // Any dead input yields zero output, whatever the target.
        if (inputFrozen || inputRpm <= 0 || inputCapacity <= 0) {
            return new OutputState(0, 0L);
        }
        // The output always runs at the target speed. The gearing shows up only in the capacity.
        int outRpm = targetRpm;
        // For example, 100 SU at 30 RPM with a target of 60 gives 100*30/60 = 50 SU.
        long outCap = gearedOutputCapacity(inputCapacity, inputRpm, outRpm);
        // Capacity can round to zero, as with 1 SU at 1 RPM geared to 500.
        if (outCap <= 0L) {
            // Geared capacity rounded down to nothing: output stops.
            return new OutputState(0, 0L);
        }
        return new OutputState(outRpm, outCap);
    }

    /**
     * Output capacity for the given ratio, keeping
     * {@code SU_in·RPM_in == SU_out·RPM_out} up to truncation of
     * {@code capacityIn * rpmIn / rpmOut}.
     */
    static long gearedOutputCapacity(long capacityIn, int rpmIn, int rpmOut) {
        // Multiplying before dividing keeps precision, and the long cast keeps the product out of
        // int range. Math.max guards against dividing by zero when rpmOut is 0 or less.
        return capacityIn * (long) rpmIn / Math.max(1, rpmOut);
    }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // getIntOr() returns the stored int or the specified default when the key is absent.
        int v = in.getIntOr(KEY_TARGET, DEFAULT_RPM);
        // A missing key gives DEFAULT_RPM. Stored values are clamped the same way setTargetRpm
        // clamps.
        targetRpm = Math.max(MIN_RPM, Math.min(MAX_RPM, v));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // The target is written even at its default, unlike ShaftBlockEntity, which skips zeros.
        out.putInt(KEY_TARGET, targetRpm);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // With no component, the current target is kept. This path sets the field directly,
        // without setChanged.
        var rpm = components.get(PlatformDataComponents.SPEED_CONTROLLER_TARGET_RPM.get());
        if (rpm != null) {
            targetRpm = Math.max(MIN_RPM, Math.min(MAX_RPM, rpm));
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        // This writes the target into the item component, so a broken controller keeps its setting
        // when placed again.
        builder.set(PlatformDataComponents.SPEED_CONTROLLER_TARGET_RPM.get(), targetRpm);
    }
}
