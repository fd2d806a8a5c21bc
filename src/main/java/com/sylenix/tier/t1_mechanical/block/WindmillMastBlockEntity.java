package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;
import com.sylenix.energy.rotational.network.ShaftNetworkManager;
import com.sylenix.tier.t1_mechanical.Tier1Mechanical;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity for {@link WindmillMastBlock}. All production happens on the foot
 * block's {@link WindmillBlockEntity}; the mast BE is a Y-axis conduit node that
 * marks the network dirty when it loads.
 */
public class WindmillMastBlockEntity extends ChalkableBlockEntity implements IRotationalNode
{
    public WindmillMastBlockEntity(BlockPos pos, BlockState state)
    {
        // The position comes from the block; the type is the registered mast block entity type.
        super(Tier1Mechanical.WINDMILL_MAST_BE.get(), pos, state);
    }

    @Override
    public void onLoad()
    {
        super.onLoad();
        // Only the server marks the network. This re-adds the conduit after a chunk loads.
        if (this.level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(this.worldPosition);
        }
    }

    @Override
    public RotationalRole getRole()
    {
        // Mast blocks are pure Y-axis conduit — they extend the shaft topology upward.
        return RotationalRole.CONDUIT;
    }

    @Override
    public long getSUProvided()
    {
        return 0L;
    }

    @Override
    public long getSURequired()
    {
        return 0L;
    }

    @Override
    public int getPreferredRPM()
    {
        return 0;
    }

    @Override
    public Direction.Axis getInputAxis()
    {
        return Direction.Axis.Y;
    }

    @Override
    public Direction.Axis getOutputAxis()
    {
        return Direction.Axis.Y;
    }

    @Override
    public void onNetworkTick(NetworkState state)
    {
        // No-op — mast blocks are pure topology, they have no per-tick work.
    }
}
