package com.sylenix.platform.block;

import net.minecraft.core.Direction;

/** Implementors cycle the pipe direction of one clicked face and return the new direction. */
public interface PipeDirectionsHost {
    /**
     * Face is the clicked cube face; returns the state after cycling.
     */
    PipeDirection cycleDirection(Direction face);
}
