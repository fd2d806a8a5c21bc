// Stand-in for the host's net.minecraft.world.level.redstone.Orientation, written from this project's calls.
package net.minecraft.world.level.redstone;

import net.minecraft.core.Direction;

/** Which way a neighbour-change signal travels; carries the front direction. */
public class Orientation {
    private final Direction front;
    private final Direction up;

    public Orientation(Direction front, Direction up) {
        this.front = front;
        this.up = up;
    }
}
