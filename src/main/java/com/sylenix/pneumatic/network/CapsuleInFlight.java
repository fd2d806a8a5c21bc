package com.sylenix.pneumatic.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * One capsule currently traveling through a pneumatic network. Lives on
 * {@link PneumaticNetwork#capsulesInFlight()}; {@link #decrementTick()}
 * counts {@link #ticksRemaining} down and the capsule has arrived once it
 * reaches zero.
 *
 * <p>Holds the source packager, the target unpackager, a copy of the
 * carried stack and the tube path between them.</p>
 */
public final class CapsuleInFlight {

    private final BlockPos packagerPos;
    private final BlockPos unpackagerPos;
    private final ItemStack contents;
    private final int totalTicks;
    private final List<BlockPos> path;
    private int ticksRemaining;

    public CapsuleInFlight(BlockPos packagerPos, BlockPos unpackagerPos,
                           ItemStack contents, int totalTicks,
                           List<BlockPos> path) {
        // Positions and the stack are copied so later changes to the caller's objects cannot move
        // or alter a capsule already in flight.
        this.packagerPos = packagerPos.immutable();
        this.unpackagerPos = unpackagerPos.immutable();
        this.contents = contents.copy();
        this.totalTicks = totalTicks;
        this.ticksRemaining = totalTicks;
        this.path = List.copyOf(path);
    }

    public BlockPos packagerPos()    { return packagerPos; }
    public BlockPos unpackagerPos()  { return unpackagerPos; }
    public ItemStack contents()      { return contents; }
    public int totalTicks()          { return totalTicks; }
    public List<BlockPos> path()     { return path; }
    public int ticksRemaining()      { return ticksRemaining; }

    public void decrementTick() {
        // Clamped at zero, so extra ticks after arrival keep hasArrived() true and progress() at
        // 1.
        if (ticksRemaining > 0) ticksRemaining--;
    }

    public boolean hasArrived() {
        return ticksRemaining <= 0;
    }

    /** Linear progress in {@code [0, 1]} for visual interpolation. */
    public float progress() {
        // A zero or negative duration counts as already arrived and avoids dividing by zero.
        if (totalTicks <= 0) return 1f;
        // For example, 20 total ticks with 5 remaining gives 1 - 5/20 = 0.75.
        return Math.min(1f, 1f - (float) ticksRemaining / (float) totalTicks);
    }
}
