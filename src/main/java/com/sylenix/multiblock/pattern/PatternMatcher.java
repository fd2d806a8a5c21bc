package com.sylenix.multiblock.pattern;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

/**
 * Level-facing pattern match entry point. Thin wrapper around {@link MultiblockPatternLogic} that
 * supplies a {@link Level#getBlockState}-backed lookup.
 */
public final class PatternMatcher {

	private PatternMatcher() {}

	/**
	 * Try every rotation of {@code pattern} aligned to {@code controllerPos} in {@code level}.
	 * Returns the first match, or empty.
	 */
	public static Optional<MatchResult> match(Level level, BlockPos controllerPos, MultiblockPattern pattern) {
		// The lookup reads the live level for each cell with no snapshot, so a match reflects the
		// world as it stands during the call.
		return MultiblockPatternLogic.match(controllerPos, pattern, level::getBlockState);
	}

	/** Validate a specific rotation against the current world state. */
	public static boolean validate(Level level, BlockPos controllerPos, MultiblockPattern pattern, Rotation rotation) {
		// Checks only the given rotation, with no search; it rechecks a structure whose rotation
		// is already known.
		return MultiblockPatternLogic.validate(controllerPos, pattern, rotation, level::getBlockState);
	}
}
