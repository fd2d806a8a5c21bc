package com.sylenix.multiblock.pattern;

import com.sylenix.Sylenix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Datapack-reloadable registry for {@link MultiblockPattern}s under {@code data/<ns>/multiblock/}.
 * The loaded maps are swapped wholesale on each reload.
 */
public final class MultiblockPatternRegistry extends SimpleJsonResourceReloadListener<MultiblockPattern> {

	public static final Identifier LISTENER_ID = Identifier.parse("sylenix:multiblock");

	public static final MultiblockPatternRegistry INSTANCE = new MultiblockPatternRegistry();

	/**
	 * Trivial 1×1×1 multiblock JSON-loader smoke-test pattern. Datapack at
	 * {@code data/sylenix/multiblock/_smoke_test_1x1x1.json}. If
	 * {@link #apply} fails to load this entry, the multiblock framework's file-routing or
	 * predicate-codec dispatch has broken — log at ERROR so the breakage is loud.
	 */
	public static final Identifier SMOKE_TEST_ID = Identifier.parse("sylenix:_smoke_test_1x1x1");

	/**
	 * Reload replaces whole references rather than mutating maps, so readers see either the old
	 * map or the new one, never a partial state.
	 */
	private volatile Map<Identifier, MultiblockPattern> byId = Map.of();
	/**
	 * Family id → variant pattern ids in matching-precedence order. Rebuilt on each reload.
	 * Only patterns that declare a {@code family} appear here.
	 */
	private volatile Map<String, List<Identifier>> familyIndex = Map.of();

	private MultiblockPatternRegistry() {
		super(MultiblockPattern.CODEC, FileToIdConverter.json("multiblock"));
	}

	@Override
	protected void apply(Map<Identifier, MultiblockPattern> loaded, ResourceManager manager, ProfilerFiller profiler) {
		// Copied so later changes to the reload's map cannot leak into byId.
		this.byId = Map.copyOf(loaded);
		this.familyIndex = computeFamilyIndex(loaded);
		Sylenix.LOGGER.info("Loaded {} multiblock pattern(s)", byId.size());
		// Runs after the swap so it checks the maps that were just installed.
		runSmokeTest();
	}

	/**
	 * Validate the smoke-test pattern loaded with the expected shape. Logs ERROR on any
	 * mismatch — silent return on success would mask file-routing or dispatch breakage.
	 */
	private void runSmokeTest() {
		MultiblockPattern p = byId.get(SMOKE_TEST_ID);
		if (p == null) {
			Sylenix.LOGGER.error(
					"Multiblock framework smoke-test FAILED: pattern {} not loaded — framework "
							+ "registry is broken, file routing changed, or ResourceManager "
							+ "didn't see data/sylenix/multiblock/_smoke_test_1x1x1.json",
					SMOKE_TEST_ID);
			return;
		}
		if (p.width() != 1 || p.height() != 1 || p.depth() != 1) {
			Sylenix.LOGGER.error(
					"Multiblock framework smoke-test FAILED: pattern {} has wrong dimensions "
							+ "{}x{}x{} (expected 1x1x1) — codec validate path may be miscomputing extents",
					SMOKE_TEST_ID, p.width(), p.height(), p.depth());
			return;
		}
		if (!(p.at(0, 0, 0) instanceof PatternPredicate.Controller)) {
			Sylenix.LOGGER.error(
					"Multiblock framework smoke-test FAILED: cell (0,0,0) of {} is not a "
							+ "controller predicate ({}) — controller-type dispatch may be broken",
					SMOKE_TEST_ID, p.at(0, 0, 0));
			return;
		}
		// BlockPos.ZERO is also the codec default, but validate overwrites the offset with the
		// found controller cell, so this checks the recomputed value.
		if (!p.controllerOffset().equals(BlockPos.ZERO)) {
			Sylenix.LOGGER.error(
					"Multiblock framework smoke-test FAILED: pattern {} controllerOffset {} "
							+ "doesn't match its single controller cell (expected 0,0,0)",
					SMOKE_TEST_ID, p.controllerOffset());
			return;
		}
		Sylenix.LOGGER.info("Multiblock framework smoke-test PASSED ({}).", SMOKE_TEST_ID);
	}

	public Optional<MultiblockPattern> get(Identifier id) {
		return Optional.ofNullable(byId.get(id));
	}

	public boolean contains(Identifier id) {
		return byId.containsKey(id);
	}

	public Set<Identifier> ids() {
		// A view of the map current at call time; a later reload does not change what it shows.
		return Collections.unmodifiableSet(byId.keySet());
	}

	public int size() {
		return byId.size();
	}

	/**
	 * Pattern ids declaring {@code family}, in matching-precedence order — ascending by the trailing
	 * integer in the id's path, ids without a trailing number first. See {@link #computeFamilyIndex}.
	 */
	public List<Identifier> variantsOf(String family) {
		return familyIndex.getOrDefault(family, List.of());
	}

	/** The {@code family} of the pattern with this id, or empty if it has none. */
	public Optional<String> familyOf(Identifier id) {
		return get(id).flatMap(MultiblockPattern::family);
	}

	/**
	 * Build the family index from the loaded patterns: every pattern that declares a {@code family}
	 * is grouped by it and its lists ordered ascending by trailing-integer-in-path, id-string as the
	 * tiebreak (and the fallback for non-numeric ids). Static so it is unit-testable without a full
	 * resource reload.
	 */
	public static Map<String, List<Identifier>> computeFamilyIndex(Map<Identifier, MultiblockPattern> loaded) {
		Map<String, List<Identifier>> out = new LinkedHashMap<>();
		for (Map.Entry<Identifier, MultiblockPattern> e : loaded.entrySet()) {
			e.getValue().family().ifPresent(fam ->
					out.computeIfAbsent(fam, k -> new ArrayList<>()).add(e.getKey()));
		}
		// Ids with no trailing number get -1 and sort first, and the full id string breaks ties.
		// Example: foo, foo_10, foo_2 order as foo, foo_2, foo_10, whereas plain string order
		// would put foo_10 before foo_2.
		Comparator<Identifier> byTrailingNumberThenId =
				Comparator.comparingInt(MultiblockPatternRegistry::trailingNumber)
						.thenComparing((Function<Identifier, String>) Identifier::toString);
		out.replaceAll((fam, ids) -> {
			ids.sort(byTrailingNumberThenId);
			// Each family list is sorted in place and then frozen, so callers of variantsOf cannot
			// reorder precedence.
			return List.copyOf(ids);
		});
		return Map.copyOf(out);
	}

	/**
	 * Anchored to the end of the path: "v1_2" yields 2, and "a12" yields 12.
	 */
	private static final Pattern TRAILING_NUM = Pattern.compile("(\\d+)$");

	/** The integer trailing a path's last segment ({@code .../foo_2} → 2), or -1 if none. */
	private static int trailingNumber(Identifier id) {
		Matcher m = TRAILING_NUM.matcher(id.getPath());
		// A digit run beyond int range makes parseInt throw, which aborts the index build.
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}
}
