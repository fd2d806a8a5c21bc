package com.sylenix.pneumatic.capability;

import com.sylenix.platform.transfer.SlottedItemHandler;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Implemented by pneumatic blocks: tubes, packagers, unpackagers and heads.
 */
public interface IPneumaticNode {

    /** Faces with a functional connection from {@code state}. */
    Set<Direction> connectedFaces(BlockState state);

    /** True for plain tube segments. */
    default boolean isPipe(BlockState state) { return false; }

    /** Items transferred per tick. */
    default int transferRateItemsPerTick(BlockState state) { return 8; }

    /** Item handler of inventory nodes; empty by default. */
    default Optional<SlottedItemHandler> itemHandler() { return Optional.empty(); }

    /** Number of tube segments this node reaches; 0 by default. */
    default int rangeSegments(BlockState state) { return 0; }

    /** True if this node is a running vacuum head; false by default. */
    default boolean isPoweredHead(BlockState state, BlockEntity be) { return false; }

    /** Coarse role of the node. */
    enum Role { TUBE, PACKAGER, UNPACKAGER, HEAD, UNKNOWN }
    /**
     * A node that only overrides isPipe gets TUBE. Packagers, unpackagers and heads must override
     * role, or they report UNKNOWN. VacuumPumpHeadBlockEntity returns HEAD. noFaces gives a new
     * mutable EnumSet on each call.
     */
    default Role role(BlockState state) {
        return isPipe(state) ? Role.TUBE : Role.UNKNOWN;
    }

    /** An empty face set. */
    static Set<Direction> noFaces() { return EnumSet.noneOf(Direction.class); }
}
