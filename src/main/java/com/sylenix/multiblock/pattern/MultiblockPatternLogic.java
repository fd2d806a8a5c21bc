package com.sylenix.multiblock.pattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pure 3D match algorithm — no Minecraft Level dependency, unit-testable in isolation.
 *
 * <p>Caller supplies a {@link BlockStateLookup} so the algorithm can run without holding a Level
 * reference.
 */
public final class MultiblockPatternLogic {

	@FunctionalInterface
	public interface BlockStateLookup {
		BlockState at(BlockPos pos);
	}

	/** A pattern variant that matched, with the rotation under which it was found. */
	public record VariantMatch(MultiblockPattern pattern, MatchResult result) {}

	private MultiblockPatternLogic() {}

	/**
	 * Try every rotation of {@code pattern} aligned to {@code controllerPos}. Returns the first
	 * {@link MatchResult} whose every cell satisfies its predicate, or empty if none match.
	 */
	public static Optional<MatchResult> match(BlockPos controllerPos, MultiblockPattern pattern, BlockStateLookup lookup) {
		// Rotations are tried in enum order NONE, CLOCKWISE_90, CLOCKWISE_180,
		// COUNTERCLOCKWISE_90. A symmetric structure therefore always reports the earliest
		// rotation that fits.
		for (Rotation r : Rotation.values()) {
			Optional<List<BlockPos>> hit = tryRotation(controllerPos, pattern, r, lookup);
			if (hit.isPresent()) {
				return Optional.of(new MatchResult(r, hit.get()));
			}
		}
		return Optional.empty();
	}

	/** Validate a single, already known rotation. */
	public static boolean validate(BlockPos controllerPos, MultiblockPattern pattern, Rotation rotation, BlockStateLookup lookup) {
		return tryRotation(controllerPos, pattern, rotation, lookup).isPresent();
	}

	/**
	 * Try each {@linkplain MultiblockPatternRegistry#variantsOf family variant} in order. Returns the
	 * first variant that matches at {@code controllerPos} plus its {@link MatchResult}, or empty.
	 */
	public static Optional<VariantMatch> matchFirst(BlockPos controllerPos, Iterable<MultiblockPattern> patterns, BlockStateLookup lookup) {
		// Iteration order of patterns is the precedence order, so the first variant that matches
		// wins even if a later one would also fit.
		for (MultiblockPattern p : patterns) {
			Optional<MatchResult> r = match(controllerPos, p, lookup);
			if (r.isPresent()) {
				return Optional.of(new VariantMatch(p, r.get()));
			}
		}
		return Optional.empty();
	}

	/** One cell that violated its predicate under a given rotation. */
	public record MismatchCell(BlockPos pos, PatternPredicate expected, BlockState actual) {}

	/**
	 * Best near-miss across all variants and rotations: the rotation with the <em>fewest</em>
	 * violating cells, reported as that cell list.
	 */
	public record MismatchReport(MultiblockPattern pattern, Rotation rotation, List<MismatchCell> mismatches) {}

	/**
	 * Diagnose a match failure: test every rotation of every candidate and return the one with the
	 * fewest violating cells. Empty when some variant matched at some rotation or there are no
	 * patterns. Mirrors {@link #tryRotation}'s geometry mapping.
	 */
	public static Optional<MismatchReport> explain(BlockPos controllerPos, Iterable<MultiblockPattern> patterns, BlockStateLookup lookup) {
		MismatchReport best = null;
		for (MultiblockPattern p : patterns) {
			for (Rotation r : Rotation.values()) {
				List<MismatchCell> misses = collectMismatches(controllerPos, p, r, lookup);
				// Any rotation with zero misses means a match exists, so there is nothing to
				// explain.
				if (misses.isEmpty()) {
					return Optional.empty();
				}
				// The strict less-than keeps the earliest pattern and rotation on ties.
				if (best == null || misses.size() < best.mismatches().size()) {
					best = new MismatchReport(p, r, misses);
				}
			}
		}
		return Optional.ofNullable(best);
	}

	private static List<MismatchCell> collectMismatches(BlockPos controllerPos, MultiblockPattern pattern, Rotation rotation, BlockStateLookup lookup) {
		List<MismatchCell> misses = new ArrayList<>();
		BlockPos controllerCell = pattern.controllerOffset();
		for (int y = 0; y < pattern.height(); y++) {
			for (int z = 0; z < pattern.depth(); z++) {
				for (int x = 0; x < pattern.width(); x++) {
					PatternPredicate pred = pattern.at(x, y, z);
					// Skipped for the same reason tryRotation never tests it, which keeps the two
					// geometry mappings aligned.
					if (pred instanceof PatternPredicate.Controller) {
						continue;
					}
					int dx = x - controllerCell.getX();
					int dz = z - controllerCell.getZ();
					int[] rotated = rotateXZ(dx, dz, rotation);
					BlockPos worldPos = controllerPos.offset(rotated[0], y - controllerCell.getY(), rotated[1]);
					BlockState state = lookup.at(worldPos);
					if (!pred.test(state)) {
						misses.add(new MismatchCell(worldPos, pred, state));
					}
				}
			}
		}
		return misses;
	}

	private static Optional<List<BlockPos>> tryRotation(BlockPos controllerPos, MultiblockPattern pattern, Rotation rotation, BlockStateLookup lookup) {
		// Sized for the full bounding box, an upper bound because Any cells are left out.
		List<BlockPos> members = new ArrayList<>(pattern.width() * pattern.height() * pattern.depth());
		BlockPos controllerCell = pattern.controllerOffset();
		for (int y = 0; y < pattern.height(); y++) {
			for (int z = 0; z < pattern.depth(); z++) {
				for (int x = 0; x < pattern.width(); x++) {
					PatternPredicate pred = pattern.at(x, y, z);

					// Compute world position: offset from controller cell rotated by `rotation` in the X-Z plane.
					// Y is never rotated.
					int dx = x - controllerCell.getX();
					int dz = z - controllerCell.getZ();
					// Y is taken unrotated, so layers always stack straight upward from the
					// controller's layer.
					int dy = y - controllerCell.getY();

					int[] rotated = rotateXZ(dx, dz, rotation);
					BlockPos worldPos = controllerPos.offset(rotated[0], dy, rotated[1]);

					if (pred instanceof PatternPredicate.Controller) {
						// Controller cell is always a member and is not tested against the world.
						members.add(worldPos);
						continue;
					}

					BlockState state = lookup.at(worldPos);
					if (!pred.test(state)) {
						// Fails fast on the first violating cell; explain is the path that
						// collects every miss.
						return Optional.empty();
					}
					if (!(pred instanceof PatternPredicate.Any)) {
						// Any cells are passthroughs and do not own world blocks; every other
						// matched cell is a member position.
						members.add(worldPos);
					}
				}
			}
		}
		return Optional.of(members);
	}

	/** Rotate {@code (dx, dz)} by the given Minecraft {@link Rotation} in the X-Z plane. */
	private static int[] rotateXZ(int dx, int dz, Rotation rotation) {
		return switch (rotation) {
			case NONE -> new int[] { dx, dz };
			// Clockwise seen from above, with x east and z south. Example: a cell one block east
			// (dx=1, dz=0) maps to (0, 1), one block south.
			case CLOCKWISE_90 -> new int[] { -dz, dx };
			case CLOCKWISE_180 -> new int[] { -dx, -dz };
			case COUNTERCLOCKWISE_90 -> new int[] { dz, -dx };
		};
	}
}
