package com.sylenix.platform.transfer.sideconfig;

import net.minecraft.core.Direction;

/**
 * A {@link SideConfigEndpoint}'s default-face opinion, expressed in terms of the block's
 * facing direction or world-up/down. Resolved to an absolute {@link Direction} via
 * {@link #resolve(Direction)}.
 */
public sealed interface FacingRelative {

    /** Resolve to an absolute face direction given the block's facing direction. */
    Direction resolve(Direction facing);

    /** A side relative to the block's facing direction. */
    enum Side implements FacingRelative {
        /** Directly in front of the block. */
        FRONT { @Override public Direction resolve(Direction f) { return f; } },
        /** Directly behind the block. */
        BACK { @Override public Direction resolve(Direction f) { return f.getOpposite(); } },
        /** 90° CW around the +Y axis from facing. */
        LEFT_OF_FACING { @Override public Direction resolve(Direction f) { return f.getClockWise(); } },
        /** 90° CCW around the +Y axis from facing. */
        RIGHT_OF_FACING { @Override public Direction resolve(Direction f) { return f.getCounterClockWise(); } },
        /** Always {@link Direction#UP}, regardless of block facing. */
        UP { @Override public Direction resolve(Direction f) { return Direction.UP; } },
        /** Always {@link Direction#DOWN}. */
        DOWN { @Override public Direction resolve(Direction f) { return Direction.DOWN; } },
        /** No default — endpoint is disabled until the user assigns a face. */
        DISABLED { @Override public Direction resolve(Direction f) { return null; } };
    }

    /** Pin an endpoint to an absolute {@link Direction}, ignoring block facing. */
    record Absolute(Direction direction) implements FacingRelative {
        /**
         * The stored direction is returned unchanged and facing is never consulted, so this face
         * stays fixed when the block is rotated.
         */
        @Override
        public Direction resolve(Direction facing) { return direction; }
    }
}
