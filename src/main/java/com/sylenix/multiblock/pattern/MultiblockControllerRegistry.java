package com.sylenix.multiblock.pattern;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Pattern-id-keyed registry mapping a {@link MultiblockPattern} id to the controller {@link Block}
 * it belongs to. Controllers are held as suppliers and resolved on lookup.
 */
public final class MultiblockControllerRegistry {

	/**
	 * Keyed by pattern id; the value is a supplier so the block is resolved only when a lookup
	 * happens.
	 */
	private static final Map<Identifier, Supplier<? extends Block>> SUPPLIERS = new HashMap<>();

	private MultiblockControllerRegistry() {}

	public static void register(Identifier patternId, Supplier<? extends Block> controller) {
		// Registering the same pattern id again replaces the earlier supplier.
		SUPPLIERS.put(patternId, controller);
	}

	public static Optional<Block> controller(Identifier patternId) {
		Supplier<? extends Block> s = SUPPLIERS.get(patternId);
		if (s == null) {
			return Optional.empty();
		}
		// Resolved on every call, not cached; a supplier yielding null reads as "no controller".
		Block b = s.get();
		return b == null ? Optional.empty() : Optional.of(b);
	}
}
