package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Kinetic input side of the trip-hammer. Sits at {@code anvil_pos + (0,2,0)}
 * on the vertical axis.
 *
 * <p>Role: {@link RotationalRole#CONSUMER} on the shaft network, pulling a
 * fixed SU amount. It does not transfer rotation onward to the anvil block —
 * each network tick is forwarded to the anvil's {@code onCamTick}.</p>
 *
 * <p>The preferred RPM is the anvil's {@code anvilMinRpm}, falling back to
 * {@code MIN_RPM} when no anvil is found.</p>
 */
public class TripHammerCamShaftBlockEntity extends ChalkableBlockEntity implements IRotationalNode {

    /** Fixed SU this node pulls. */
    private static final long SU_REQUIRED = 8L;

    /** Fallback RPM if the anvil block entity isn't present. */
    private static final int MIN_RPM = 6;

    public TripHammerCamShaftBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.TRIP_HAMMER_CAM_SHAFT_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Server only. This re-registers the consumer with the network after a chunk load.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    @Override
    public RotationalRole getRole() {
        return RotationalRole.CONSUMER;
    }

    @Override
    public long getSUProvided() {
        return 0L;
    }

    @Override
    public long getSURequired() {
        // The demand stays at 8 SU whatever the anvil is doing.
        return SU_REQUIRED;
    }

    @Override
    public int getPreferredRPM() {
        // The anvil is looked up on every call, so the preference tracks the anvil placed or
        // removed below.
        if (level != null && level.getBlockEntity(worldPosition.below(2))
                instanceof TripHammerAnvilBlockEntity anvil) {
            return anvil.anvilMinRpm();
        }
        return MIN_RPM;
    }

    @Override
    public int getRatedRPM() {
        // The rated speed is a fixed 8 RPM, separate from the preferred speed taken from the anvil
        // or the fallback of 6.
        return 8;
    }

    @Override
    public Direction.Axis getInputAxis() {
        // Both axes are always Y, regardless of the horizontal FACING property.
        return Direction.Axis.Y;
    }

    @Override
    public Direction.Axis getOutputAxis() {
        return Direction.Axis.Y;
    }

    @Override
    public void onNetworkTick(NetworkState state) {
        // Ticks only matter on the server; a client level never forwards anything.
        if (level == null || level.isClientSide()) return;
        if (level.getBlockEntity(worldPosition.below(2)) instanceof TripHammerAnvilBlockEntity anvil) {
            // The state is forwarded unchanged, so frozen or zero-RPM ticks reach the anvil too.
            anvil.onCamTick(state);
        }
    }

}
