package com.sylenix.multiblock.pattern;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;

/**
 * Parsed multiblock structure shape. Loaded from datapack JSON under
 * {@code data/<ns>/multiblock/<name>.json}.
 *
 * <p>All character entries in {@link #layers} are first-class mapped — there is no implicit-air
 * default. To require air at a cell, alias it in {@link #legend}: {@code "." → {type: "air"}}. To
 * allow any block (passthrough), alias to {@code {type: "any"}}.
 *
 * <p>{@link #controllerOffset} is the cell whose predicate is a {@link PatternPredicate.Controller};
 * it is identified during codec validation.
 *
 * <p>{@link #family} (optional) groups pattern <em>variants</em>: two or more patterns sharing
 * a family id are alternative ways to build the same multiblock at the same controller position.
 * See {@link MultiblockPatternRegistry#variantsOf} / {@link MultiblockPatternLogic#matchFirst}.
 */
public record MultiblockPattern(
		Map<Character, PatternPredicate> legend,
		List<List<String>> layers,
		int width,
		int height,
		int depth,
		BlockPos controllerOffset,
		Optional<String> family) {

	/**
	 * Family-less 6-arg constructor — delegates with {@link Optional#empty}.
	 */
	public MultiblockPattern(
			Map<Character, PatternPredicate> legend,
			List<List<String>> layers,
			int width,
			int height,
			int depth,
			BlockPos controllerOffset) {
		this(legend, layers, width, height, depth, controllerOffset, Optional.empty());
	}

	/**
	 * Decoding runs validate, which rejects malformed shapes and recomputes extents; encoding
	 * passes the record through unchanged.
	 */
	public static final Codec<MultiblockPattern> CODEC = RecordCodecBuilder.<MultiblockPattern>create(instance -> instance.group(
			Codec.unboundedMap(
					Codec.STRING.comapFlatMap(s -> s.length() == 1
							? DataResult.success(s.charAt(0))
							: DataResult.error(() -> "legend key must be a single character, got '" + s + "'"),
							String::valueOf),
					PatternPredicate.CODEC)
					.fieldOf("legend").forGetter(MultiblockPattern::legend),
			Codec.STRING.listOf().listOf().fieldOf("layers").forGetter(MultiblockPattern::layers),
			Codec.INT.optionalFieldOf("_width", 0).forGetter(MultiblockPattern::width),
			Codec.INT.optionalFieldOf("_height", 0).forGetter(MultiblockPattern::height),
			Codec.INT.optionalFieldOf("_depth", 0).forGetter(MultiblockPattern::depth),
			BlockPos.CODEC.optionalFieldOf("_controller_offset", BlockPos.ZERO)
					.forGetter(MultiblockPattern::controllerOffset),
			Codec.STRING.optionalFieldOf("family").forGetter(MultiblockPattern::family))
			.apply(instance, (legend, layers, w, h, d, off, family)
					-> new MultiblockPattern(legend, layers, w, h, d, off, family)))
		.flatXmap(MultiblockPattern::validate, DataResult::success);

	/**
	 * The _width/_height/_depth/_controller_offset JSON fields are ignored here: extents come from
	 * the layers and the offset from the single controller cell. Example: layers
	 * [["AB","CD"],["AB","CD"]] give h=2, d=2, w=2.
	 */
	private static DataResult<MultiblockPattern> validate(MultiblockPattern p) {
		if (p.layers.isEmpty()) {
			return DataResult.error(() -> "pattern has no layers");
		}
		int h = p.layers.size();
		// Layer 0 fixes the depth and row 0 of layer 0 fixes the width; every other layer and row
		// must match them exactly.
		int d = p.layers.get(0).size();
		if (d == 0) {
			return DataResult.error(() -> "pattern layer 0 is empty");
		}
		int w = p.layers.get(0).get(0).length();
		if (w == 0) {
			return DataResult.error(() -> "pattern layer 0 row 0 has zero width");
		}
		BlockPos controllerCell = null;
		for (int y = 0; y < h; y++) {
			List<String> layer = p.layers.get(y);
			if (layer.size() != d) {
				int yf = y;
				return DataResult.error(() -> "layer " + yf + " has inconsistent depth");
			}
			for (int z = 0; z < d; z++) {
				String row = layer.get(z);
				if (row.length() != w) {
					int yf = y, zf = z;
					return DataResult.error(() -> "layer " + yf + " row " + zf + " has inconsistent width");
				}
				for (int x = 0; x < w; x++) {
					char c = row.charAt(x);
					// Every character must be in the legend, since there is no implicit air.
					PatternPredicate pred = p.legend.get(c);
					if (pred == null) {
						int yf = y, zf = z, xf = x;
						return DataResult.error(() -> "unmapped char '" + c + "' at (x=" + xf + ", y=" + yf + ", z=" + zf + ")");
					}
					// Exactly one controller cell is allowed; a second is an error, not a
					// replacement.
					if (pred instanceof PatternPredicate.Controller) {
						if (controllerCell != null) {
							return DataResult.error(() -> "multiple controller cells in pattern");
						}
						controllerCell = new BlockPos(x, y, z);
					}
				}
			}
		}
		if (controllerCell == null) {
			return DataResult.error(() -> "pattern has no controller cell");
		}
		// The rebuild stores the computed extents and controller cell, plus immutable copies of
		// the legend and of each layer list.
		return DataResult.success(new MultiblockPattern(
				Map.copyOf(p.legend),
				List.copyOf(p.layers.stream().map(List::copyOf).toList()),
				w, h, d, controllerCell, p.family));
	}

	/**
	 * Indexing is layers[y][z].charAt(x): y is the layer, z the row within it, x the column.
	 * Out-of-range coordinates throw.
	 */
	public PatternPredicate at(int x, int y, int z) {
		return legend.get(layers.get(y).get(z).charAt(x));
	}
}
