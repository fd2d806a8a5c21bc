package com.sylenix.tier.t1_mechanical.block;

import com.sylenix.energy.rotational.capability.IRotationalNode;
import com.sylenix.energy.rotational.capability.RotationalRole;
import com.sylenix.energy.rotational.network.NetworkState;

import net.minecraft.core.Direction;

/**
 * {@link IRotationalNode} for a {@link BevelGearBlock} at a specific
 * {@code (facing, rotation)} state. Twenty-four instances are interned (6 facings ×
 * 4 rotations) — the registered BE references the singleton that matches the block's
 * current state.
 *
 * <p>Axis convention — primary axis side is the <i>input</i>, secondary axis side is
 * the <i>output</i>:
 * <ul>
 *   <li>Vertical primary (UP/DOWN): inputAxis = vertical, outputAxis = horizontal.</li>
 *   <li>Horizontal primary (N/S/E/W): inputAxis = horizontal(primary), outputAxis =
 *       vertical for even rotations, the other horizontal axis for odd ones.</li>
 * </ul>
 * The bevel gear is a passive CONDUIT and reports zero SU on either side.
 */
public final class BevelGearNode implements IRotationalNode {

    /**
     * Perpendicular options in a deterministic order so rotation 0-3 has a stable
     * mapping. Vertical primary turns N-E-S-W in top-view (CW viewed from above).
     * Horizontal primary goes UP, a horizontal, DOWN, the opposite horizontal.
     */
    private static final Direction[][] PERPENDICULAR = buildPerpendicularTable();

    /**
     * Must stay declared after PERPENDICULAR. Static fields initialise in order, and buildTable's
     * constructor reads PERPENDICULAR.
     */
    private static final BevelGearNode[][] TABLE = buildTable();

    /** Primary axis direction (block facing) — exposed on this face. */
    private final Direction primary;
    /** Secondary axis direction — picked by rotation index from {@link #PERPENDICULAR}. */
    private final Direction secondary;
    private final Direction.Axis primaryAxis;
    private final Direction.Axis secondaryAxis;

    public static BevelGearNode get(Direction facing, int rotation) {
        // floorMod accepts any int; for example, rotation -1 selects the rotation-3 node.
        return TABLE[facing.ordinal()][Math.floorMod(rotation, 4)];
    }

    /**
     * View of the perpendicular table for {@code facing}, indexed 0-3. Used by
     * {@link BevelGearBlock} to build and index its canonical rotation cycle.
     */
    public static Direction[] perpendicularsOf(Direction facing) {
        // This returns the table's own row, not a copy. Writing to it would change every later
        // lookup for that facing.
        return PERPENDICULAR[facing.ordinal()];
    }

    /**
     * Rotation must already be 0-3, because it indexes the row directly. Only buildTable calls
     * this.
     */
    private BevelGearNode(Direction facing, int rotation) {
        this.primary = facing;
        this.secondary = PERPENDICULAR[facing.ordinal()][rotation];
        this.primaryAxis = facing.getAxis();
        this.secondaryAxis = secondary.getAxis();
    }

    /**
     * Whether the gear is exposed on {@code side}. Exactly two faces per state — the
     * primary and the secondary.
     */
    public boolean exposesOn(Direction side) {
        // The face opposite the primary is never exposed. For example, DOWN with rotation 0
        // exposes DOWN and NORTH only.
        return side == primary || side == secondary;
    }

    @Override
    public RotationalRole getRole() {
        return RotationalRole.CONDUIT;
    }

    @Override
    public long getSUProvided() {
        // Bevel gear doesn't own energy.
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
        return primaryAxis;
    }

    @Override
    public Direction.Axis getOutputAxis() {
        return secondaryAxis;
    }

    @Override
    public void onNetworkTick(NetworkState state) {
        // No-op — the bevel gear is passive.
    }

    private static Direction[][] buildPerpendicularTable() {
        Direction[][] table = new Direction[6][4];
        // Vertical primary — top-view CW looking DOWN from above:
        // rotation 0 = NORTH, 1 = EAST, 2 = SOUTH, 3 = WEST.
        table[Direction.DOWN.ordinal()]  = new Direction[] { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };
        // UP and DOWN share the same order, so a given rotation picks the same horizontal
        // whichever way the gear faces vertically.
        table[Direction.UP.ordinal()]    = new Direction[] { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };
        // Horizontal primary — rotation 0 = UP, then CW side-view:
        // NORTH primary: UP, EAST, DOWN, WEST.
        table[Direction.NORTH.ordinal()] = new Direction[] { Direction.UP, Direction.EAST, Direction.DOWN, Direction.WEST };
        // In each horizontal row, indices 0 and 2 are UP and DOWN. Even rotations therefore give a
        // vertical output axis, and odd rotations give the other horizontal axis.
        table[Direction.SOUTH.ordinal()] = new Direction[] { Direction.UP, Direction.WEST, Direction.DOWN, Direction.EAST };
        table[Direction.WEST.ordinal()]  = new Direction[] { Direction.UP, Direction.NORTH, Direction.DOWN, Direction.SOUTH };
        table[Direction.EAST.ordinal()]  = new Direction[] { Direction.UP, Direction.SOUTH, Direction.DOWN, Direction.NORTH };
        return table;
    }

    private static BevelGearNode[][] buildTable() {
        BevelGearNode[][] t = new BevelGearNode[6][4];
        for (Direction d : Direction.values()) {
            for (int r = 0; r < 4; r++) {
                // All 24 nodes are built eagerly, so get() never returns null for a valid facing.
                t[d.ordinal()][r] = new BevelGearNode(d, r);
            }
        }
        return t;
    }
}
