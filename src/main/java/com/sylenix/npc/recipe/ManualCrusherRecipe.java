/*
 * Loads manual crusher recipes from JSON files in the "manual_crusher" resource directory and
 * keeps them in the one shared LOADER's map, keyed by file id. Each file is decoded by Entry.CODEC
 * into an input ingredient, an output id and count, and a duration. The loader's apply step then
 * checks the entries, clamps their numbers and turns them into recipe records. findMatch and all
 * read that map, so they return nothing until apply has run at least once.
 */
package com.sylenix.npc.recipe;

import com.sylenix.Sylenix;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

import org.jetbrains.annotations.Nullable;

/**
 * Datapack recipe for the manual crusher.
 * One input → one output with a fixed processing duration.
 */
public record ManualCrusherRecipe(
		Identifier id,
		Ingredient input,
		Identifier outputId,
		int outputCount,
		int durationTicks) {

	public static final Identifier LISTENER_ID = Identifier.parse("sylenix:manual_crusher_recipes");

	public static final Loader LOADER = new Loader();

	public record Entry(
			Ingredient input,
			Identifier outputId,
			int outputCount,
			int durationTicks) {

		private record OutputHalf(Identifier id, int count) {}
		/**
		 * The nested "output" object requires "id"; "count" falls back to 1 when it is left out.
		 */
		private static final Codec<OutputHalf> OUTPUT_CODEC = RecordCodecBuilder.create(i -> i.group(
				Identifier.CODEC.fieldOf("id").forGetter(OutputHalf::id),
				Codec.INT.optionalFieldOf("count", 1).forGetter(OutputHalf::count)
		).apply(i, OutputHalf::new));

		/**
		 * Flattens the nested output object into the outputId and outputCount fields, and
		 * "duration_ticks" defaults to 200. For example, {"input": …, "output": {"id":
		 * "minecraft:gravel"}} decodes to count 1 and 200 ticks.
		 */
		public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
				Ingredient.CODEC.fieldOf("input").forGetter(Entry::input),
				OUTPUT_CODEC.fieldOf("output").forGetter(e ->
				new OutputHalf(e.outputId(), e.outputCount())),
				Codec.INT.optionalFieldOf("duration_ticks", 200).forGetter(Entry::durationTicks)
		).apply(i, (input, out, ticks)
				-> new Entry(input, out.id(), out.count(), ticks)));
	}

	/**
	 * Looks the item up again on every call and returns EMPTY when the registry gives null or air,
	 * so callers must check isEmpty before using the result.
	 */
	public ItemStack resolveOutput() {
		var item = BuiltInRegistries.ITEM.getValue(outputId);
		if (item == null || item == Items.AIR) {
			return ItemStack.EMPTY;
		}
		return new ItemStack(item, outputCount);
	}

	public boolean matches(ItemStack stack) {
		return !stack.isEmpty() && input.test(stack);
	}

	@Nullable
	public static ManualCrusherRecipe findMatch(ItemStack stack) {
		if (stack.isEmpty()) {
			return null;
		}
		for (ManualCrusherRecipe r : LOADER.byKey.values()) {
			if (r.matches(stack)) {
				return r;
			}
		}
		return null;
	}

	public static Map<Identifier, ManualCrusherRecipe> all() {
		// Returns a read-only view of the live map rather than a copy, so later reloads show
		// through it.
		return Collections.unmodifiableMap(LOADER.byKey);
	}

	public static final class Loader extends SimpleJsonResourceReloadListener<Entry> {

		final Map<Identifier, ManualCrusherRecipe> byKey = new HashMap<>();

		Loader() {
			super(Entry.CODEC, FileToIdConverter.json("manual_crusher"));
		}

		@Override
		protected void apply(Map<Identifier, Entry> loaded, ResourceManager manager, ProfilerFiller profiler) {
			// The map is cleared first so that recipes removed from the datapacks do not survive a
			// reload.
			byKey.clear();
			for (var entry : loaded.entrySet()) {
				Entry raw = entry.getValue();

				// Only the output id is checked against the item registry; an entry naming an
				// unregistered output is logged and skipped.
				if (!BuiltInRegistries.ITEM.containsKey(raw.outputId())) {
					Sylenix.LOGGER.warn("ManualCrusherRecipe {}: unknown output {}",
							entry.getKey(), raw.outputId());
					continue;
				}
				// Clamps count and duration to at least 1, so a count of 0 or a duration of -5
				// becomes 1.
				byKey.put(entry.getKey(), new ManualCrusherRecipe(
						entry.getKey(),
						raw.input(),
						raw.outputId(),
						Math.max(1, raw.outputCount()),
						Math.max(1, raw.durationTicks())
				));
			}
			Sylenix.LOGGER.info("Loaded {} manual crusher recipe(s)", byKey.size());
		}
	}
}
