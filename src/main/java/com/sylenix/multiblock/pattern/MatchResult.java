package com.sylenix.multiblock.pattern;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;

/**
 * Output of a successful multiblock pattern match.
 *
 * <p>{@link #rotation} is the rotation that matched (rotate
 * {@link MultiblockPattern#at} relative to the controller by this value to recover the layout).
 * {@link #memberPositions} is every world position whose predicate is not
 * {@link PatternPredicate.Any}, including the controller cell; the multiblock instance uses this
 * list to know which blocks to mark as "owned."
 */
public record MatchResult(Rotation rotation, List<BlockPos> memberPositions) {

	public MatchResult {
		// List.copyOf makes the list immutable and throws on null elements, so holders of a match
		// cannot change which blocks it owns.
		memberPositions = List.copyOf(memberPositions);
	}
}
