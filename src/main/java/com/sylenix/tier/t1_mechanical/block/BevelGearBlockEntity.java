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
 * Thin block entity for {@link BevelGearBlock}. Bevel gears are pure {@code CONDUIT}
 * nodes and contribute no energy production or consumption.
 *
 * <p>The actual valid from/to axis pair lives in the immutable {@link BevelGearNode}
 * singletons indexed by {@code (facing, rotation)}. Looking up the matching
 * {@code BevelGearNode} per accessor keeps the BE stateless and save-safe.
 */
public class BevelGearBlockEntity extends ChalkableBlockEntity implements IRotationalNode {

    public BevelGearBlockEntity(BlockPos pos, BlockState state) {
        super(Tier1Mechanical.BEVEL_GEAR_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Dirtying on load lets a gear in a freshly loaded chunk rejoin its shaft network.
        // Client-side loads skip this.
        if (level instanceof ServerLevel sl) {
            ShaftNetworkManager.get(sl).markDirty(worldPosition);
        }
    }

    /**
     * The node is looked up from the current block state on every call. A pry-bar change takes
     * effect at once, and no axis data has to be saved in the block entity. This requires the
     * state to carry FACING and ROTATION.
     */
    private BevelGearNode singleton() {
        BlockState s = getBlockState();
        return BevelGearNode.get(s.getValue(BevelGearBlock.FACING), s.getValue(BevelGearBlock.ROTATION));
    }

    /** Per-side gate — true only on the primary side and the secondary/output side. */
    public boolean exposesOn(Direction face) {
        return singleton().exposesOn(face);
    }

    @Override
    public RotationalRole getRole() {
        // A conduit only passes rotation along; the SU and RPM methods below all report 0.
        return RotationalRole.CONDUIT;
    }

    @Override
    public long getSUProvided() {
        // The bevel gear itself is a passive conduit.
        return 0;
    }

    @Override
    public long getSURequired() {
        return 0;
    }

    @Override
    public int getPreferredRPM() {
        return 0;
    }

    @Override
    public Direction.Axis getInputAxis() {
        return singleton().getInputAxis();
    }

    @Override
    public Direction.Axis getOutputAxis() {
        return singleton().getOutputAxis();
    }

    @Override
    public void onNetworkTick(NetworkState state) {
        // No-op — the gear is passive.
    }
}
