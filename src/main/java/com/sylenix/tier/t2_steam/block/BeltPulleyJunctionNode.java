package com.sylenix.tier.t2_steam.block;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;

import net.minecraft.core.Direction;

/**
 * Static topology descriptor for one ({@code facing}, {@code outputAxis})
 * configuration of a {@link BeltPulleyJunctionBlock}.
 *
 * <p>One shared instance exists per valid combination;
 * {@link #get(Direction, Direction.Axis)} looks it up.
 * {@link #exposesOn(Direction)} returns {@code true} iff the face is the
 * facing face or one of the two output-axis faces. As a node it is a
 * CONDUIT with no SU provided or required.
 */
public final class BeltPulleyJunctionNode implements IRotationalNode {

    /** Pre-allocated lookup table indexed by
     *  {@code facing.ordinal() * 3 + outputAxis.ordinal()}. The 6
     *  invalid combinations (output axis == facing axis) stay
     *  {@code null}. */
    private static final BeltPulleyJunctionNode[] TABLE = buildTable();

    private final Direction facing;
    private final Direction.Axis outputAxis;
    private final Direction.Axis facingAxis;
    private final Direction outputPos;
    private final Direction outputNeg;

    /** Public lookup. Returns the shared descriptor for the given
     *  facing + output axis, or {@code null} if the combo
     *  is invalid (output axis equals facing axis). */
    public static BeltPulleyJunctionNode get(Direction facing, Direction.Axis outputAxis) {
        // Rejects the 6 invalid pairs up front. Their table slots are null anyway.
        if (outputAxis == facing.getAxis()) return null;
        // Example: EAST (ordinal 5) with Y (ordinal 1) gives 5 × 3 + 1 = 16. The largest index is
        // 17, which fits the 18-slot table.
        return TABLE[facing.ordinal() * 3 + outputAxis.ordinal()];
    }

    private BeltPulleyJunctionNode(Direction facing, Direction.Axis outputAxis) {
        this.facing = facing;
        this.outputAxis = outputAxis;
        this.facingAxis = facing.getAxis();
        // Both output faces are always open, e.g. axis X gives EAST and WEST.
        this.outputPos = Direction.fromAxisAndDirection(outputAxis, Direction.AxisDirection.POSITIVE);
        this.outputNeg = Direction.fromAxisAndDirection(outputAxis, Direction.AxisDirection.NEGATIVE);
    }

    /** Returns {@code true} for the facing face or one of the two
     *  output-axis faces; all other faces are closed. */
    public boolean exposesOn(Direction side) {
        // Example: facing NORTH with output X opens NORTH, EAST and WEST. SOUTH, the face opposite
        // the facing, stays closed along with UP and DOWN.
        return side == facing || side == outputPos || side == outputNeg;
    }

    // --- IRotationalNode contract -----------------------------------

    @Override public RotationalRole getRole() { return RotationalRole.CONDUIT; }
    @Override public long getSUProvided() { return 0L; }
    @Override public long getSURequired() { return 0L; }
    @Override public int getPreferredRPM() { return 0; }
    @Override public Direction.Axis getInputAxis() { return facingAxis; }
    @Override public Direction.Axis getOutputAxis() { return outputAxis; }

    /** No-op — the descriptor is static topology only. */
    @Override public void onNetworkTick(NetworkState state) {}

    private static BeltPulleyJunctionNode[] buildTable() {
        // 18 slots, one per (direction, axis) ordinal pair. Only 12 are filled.
        BeltPulleyJunctionNode[] t = new BeltPulleyJunctionNode[6 * 3];
        for (Direction dir : Direction.values()) {
            for (Direction.Axis axis : Direction.Axis.values()) {
                if (axis != dir.getAxis()) {
                    t[dir.ordinal() * 3 + axis.ordinal()] = new BeltPulleyJunctionNode(dir, axis);
                }
            }
        }
        return t;
    }
}
