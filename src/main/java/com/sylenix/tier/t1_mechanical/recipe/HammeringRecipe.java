/*
 * Loads power-hammer recipes from JSON data-pack files into one map keyed by mode and input item,
 * then answers lookups from that map. On each reload, Loader.apply clears the map, skips entries
 * whose input or output id is not in the item registry, and stores the rest. findMatch, byMode and
 * all read that same static map, which starts empty. Entry is the decoded JSON form, and the
 * recipe record adds registry-resolved stacks for the output and the input preview.
 */
package com.sylenix.tier.t1_mechanical.recipe;

import com.sylenix.Sylenix;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Unified data-driven hammer recipe — three modes (CRUSH, PLATE, QUENCH)
 * sharing a single per-input lookup map keyed by {@code (mode, inputId)}.
 * Loaded from {@code data/<ns>/hammering_recipe/*.json}.
 *
 * <h3>JSON shape</h3>
 * <pre>
 * {
 *   "mode":      "plate",
 *   "input":     "sylenix:copper_ingot",
 *   "output":    { "id": "sylenix:copper_plate", "count": 1 },
 *   "minRPM":    6,
 *   "ticks":     60,
 *   "waterCost": 0
 * }
 * </pre>
 *
 * <p>A single recipe per (mode, input): if a duplicate is loaded, the one
 * loaded last replaces the other. The (mode, input) key disambiguates
 * "crush iron ore to dust" vs "plate iron ingot to plate".
 */
public record HammeringRecipe(
        Identifier recipeId,
        HammerMode mode,
        Identifier inputId,
        Identifier outputId,
        int outputCount,
        int minRPM,
        int ticks,
        int waterCost) {

    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:hammering_recipes");

    public static final Loader LOADER = new Loader();

    /**
     * JSON-friendly raw form. Output is inline. {@code mode} is a
     * required field.
     */
    public record Entry(
            HammerMode mode,
            Identifier inputId,
            Identifier outputId,
            int outputCount,
            int minRPM,
            int ticks,
            int waterCost) {

        /**
         * Decodes the nested output object into a partial Entry holding only the id and the count
         * (count defaults to 1). CODEC keeps just outputId and outputCount from it, so the null
         * and zero fields here never reach a recipe.
         */
        private static final Codec<Entry> OUTPUT_CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(Entry::outputId),
                Codec.INT.optionalFieldOf("count", 1).forGetter(Entry::outputCount)
        ).apply(i, (id, count) -> new Entry(null, null, id, count, 0, 0, 0)));

        /**
         * Mode, input and ticks are required. For example, a file without minRPM or waterCost
         * decodes with minRPM 6 and waterCost 0. When encoding, the whole Entry goes to
         * OUTPUT_CODEC, which writes back only id and count.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                HammerMode.CODEC.fieldOf("mode").forGetter(Entry::mode),
                Identifier.CODEC.fieldOf("input").forGetter(Entry::inputId),
                OUTPUT_CODEC.fieldOf("output").forGetter(e -> e),
                Codec.INT.optionalFieldOf("minRPM", 6).forGetter(Entry::minRPM),
                Codec.INT.fieldOf("ticks").forGetter(Entry::ticks),
                Codec.INT.optionalFieldOf("waterCost", 0).forGetter(Entry::waterCost)
        ).apply(i, (mode, inputId, outHalf, rpm, ticks2, waterCost) ->
                new Entry(mode, inputId, outHalf.outputId(), outHalf.outputCount(),
                        rpm, ticks2, waterCost)));
    }

    public ItemStack resolveOutput() {
        Item item = BuiltInRegistries.ITEM.getValue(outputId);
        // An id that resolves to null or air yields EMPTY, so callers should check isEmpty before
        // using the stack.
        return (item == null || item == Items.AIR) ? ItemStack.EMPTY
                : new ItemStack(item, outputCount);
    }

    /**
     * The preview is always a count of 1, whatever amount the machine actually consumes.
     */
    public ItemStack resolveInputPreview() {
        Item item = BuiltInRegistries.ITEM.getValue(inputId);
        return (item == null || item == Items.AIR) ? ItemStack.EMPTY
                : new ItemStack(item, 1);
    }

    /**
     * Match an input stack against the registry for the given mode.
     */
    @Nullable
    public static HammeringRecipe findMatch(ItemStack stack, HammerMode mode) {
        if (stack.isEmpty()) return null;
        // Recipes are keyed by registry id, so stack components or NBT play no part in matching.
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return null;
        // Key is a record, so a freshly built Key equals the stored one when mode and inputId
        // match. The result is null when that input has no recipe for this mode.
        return LOADER.byKey.get(new Key(mode, id));
    }

    /**
     * Returns every recipe registered for the given mode.
     */
    public static List<HammeringRecipe> byMode(HammerMode mode) {
        // Scans every entry, so the cost grows with the total recipe count. The returned list is a
        // snapshot that later reloads do not change.
        List<HammeringRecipe> result = new ArrayList<>();
        for (Map.Entry<Key, HammeringRecipe> e : LOADER.byKey.entrySet()) {
            if (e.getKey().mode == mode) {
                result.add(e.getValue());
            }
        }
        return Collections.unmodifiableList(result);
    }

    public static Map<Key, HammeringRecipe> all() {
        // This is a read-only view of the live map, so its contents change when a reload runs.
        return Collections.unmodifiableMap(LOADER.byKey);
    }

    /** Compound key for the per-mode lookup. */
    public record Key(HammerMode mode, Identifier inputId) {
    }

    public static final class Loader extends SimpleJsonResourceReloadListener<Entry> {
        final Map<Key, HammeringRecipe> byKey = new HashMap<>();

        Loader() {
            super(Entry.CODEC, FileToIdConverter.json("hammering_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, Entry> loaded, ResourceManager manager,
                             ProfilerFiller profiler) {
            // Clearing first stops recipes removed from the data packs from surviving a reload.
            byKey.clear();
            for (Map.Entry<Identifier, Entry> e : loaded.entrySet()) {
                Entry raw = e.getValue();
                if (!BuiltInRegistries.ITEM.containsKey(raw.inputId())) {
                    Sylenix.LOGGER.warn("HammeringRecipe {}: unknown input {}",
                            e.getKey(), raw.inputId());
                    continue;
                }
                // A missing input or output drops the whole recipe after a warning, while other
                // files still load.
                if (!BuiltInRegistries.ITEM.containsKey(raw.outputId())) {
                    Sylenix.LOGGER.warn("HammeringRecipe {}: unknown output {}",
                            e.getKey(), raw.outputId());
                    continue;
                }
                byKey.put(new Key(raw.mode(), raw.inputId()), new HammeringRecipe(
                        e.getKey(), raw.mode(), raw.inputId(), raw.outputId(),
                        raw.outputCount(), raw.minRPM(), raw.ticks(), raw.waterCost()));
            }
            // The count is taken after duplicate keys have collapsed, so it can be lower than the
            // number of files decoded.
            Sylenix.LOGGER.info("Loaded {} hammering recipe(s)", byKey.size());
        }
    }
}
