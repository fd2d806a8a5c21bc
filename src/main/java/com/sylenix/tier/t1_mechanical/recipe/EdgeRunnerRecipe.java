package com.sylenix.tier.t1_mechanical.recipe;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * One Edge Runner recipe: one input slot -> one output item, gated by RPM
 * (and an optional wet flag). Loaded from
 * {@code data/<ns>/edge_runner_recipe/*.json} via the data-pack
 * resource reloader.
 *
 * <h3>JSON shape</h3>
 * <pre>
 * {
 *   "input":  "sylenix:raw_copper",
 *   "output": { "id": "sylenix:raw_copper_dust", "count": 1 },
 *   "minRPM": 6,
 *   "ticks":  60,
 *   "wet":    false,
 *   "waterCost": 0
 * }
 * </pre>
 *
 * <p>A wet and a dry recipe may register the same input item. Runtime
 * resolution prefers the wet variant when water is available, else falls
 * back to the dry variant. Two recipes with the same {@code (input, wet)}
 * pair: the one loaded last replaces the other.
 */
public record EdgeRunnerRecipe(
        Identifier recipeId,
        Identifier inputId,
        Identifier outputId,
        int outputCount,
        int minRPM,
        int ticks,
        boolean wet,
        int waterCost) {

    public static final Identifier LISTENER_ID =
            Identifier.parse("sylenix:edge_runner_recipes");

    /**
     * Single shared loader. findMatch, all, allDry and allWet all read its two maps.
     */
    public static final Loader LOADER = new Loader();

    /**
     * JSON-friendly raw form. The output object is inline as
     * {@code {"id": "...", "count": 1}}.
     */
    public record Entry(
            Identifier inputId,
            Identifier outputId,
            int outputCount,
            int minRPM,
            int ticks,
            boolean wet,
            int waterCost) {

        /** Inline output codec: {@code {"id": str, "count": int}}. */
        private static final Codec<Entry> OUTPUT_CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(Entry::outputId),
                Codec.INT.optionalFieldOf("count", 1).forGetter(Entry::outputCount)
        ).apply(i, (id, count) -> new Entry(null, id, count, 0, 0, false, 0)));

        /**
         * ticks is required. minRPM defaults to 6, wet to false and waterCost to 0. Values are not
         * range-checked.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("input").forGetter(Entry::inputId),
                OUTPUT_CODEC.fieldOf("output").forGetter(e -> e),
                Codec.INT.optionalFieldOf("minRPM", 6).forGetter(Entry::minRPM),
                Codec.INT.fieldOf("ticks").forGetter(Entry::ticks),
                Codec.BOOL.optionalFieldOf("wet", false).forGetter(Entry::wet),
                Codec.INT.optionalFieldOf("waterCost", 0).forGetter(Entry::waterCost)
        ).apply(i, (inputId, outHalf, rpm, ticks2, wet, waterCost) ->
                new Entry(inputId, outHalf.outputId(), outHalf.outputCount(),
                        rpm, ticks2, wet, waterCost)));
    }

    /** Output stack resolved against the registry, or {@code EMPTY} if missing. */
    public ItemStack resolveOutput() {
        // EMPTY when the lookup gives null or AIR. outputCount is used unclamped.
        Item item = BuiltInRegistries.ITEM.getValue(outputId);
        return (item == null || item == Items.AIR)
                ? ItemStack.EMPTY
                : new ItemStack(item, outputCount);
    }

    /** Input preview stack, or {@code EMPTY} if missing. */
    public ItemStack resolveInputPreview() {
        Item item = BuiltInRegistries.ITEM.getValue(inputId);
        return (item == null || item == Items.AIR)
                ? ItemStack.EMPTY
                : new ItemStack(item, 1);
    }

    /**
     * Match a single input stack against the recipe registry. Prefers the
     * wet recipe for the stack's item when one exists; otherwise falls
     * back to a dry recipe.
     */
    @Nullable
    public static EdgeRunnerRecipe findMatch(ItemStack stack) {
        if (stack.isEmpty()) return null;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return null;
        // This overload ignores water availability: any wet recipe wins over the dry one. Use the
        // two-argument form when water must gate it.
        EdgeRunnerRecipe wet = LOADER.byInputWet.get(id);
        if (wet != null) return wet;
        return LOADER.byInputDry.get(id);
    }

    /**
     * Match an input stack against the registry, preferring the wet
     * variant when {@code wetAvailable} is true.
     */
    @Nullable
    public static EdgeRunnerRecipe findMatch(ItemStack stack, boolean wetAvailable) {
        if (stack.isEmpty()) return null;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return null;
        // With no water, a wet-only input finds nothing and returns null. It never falls back to
        // the wet recipe.
        if (wetAvailable) {
            EdgeRunnerRecipe wet = LOADER.byInputWet.get(id);
            if (wet != null) return wet;
        }
        return LOADER.byInputDry.get(id);
    }

    public static Map<Identifier, EdgeRunnerRecipe> all() {
        // New map, so this is a snapshot that does not follow reloads. Wet entries overwrite dry
        // ones, so an input with both variants appears once, as wet.
        Map<Identifier, EdgeRunnerRecipe> merged = new HashMap<>(LOADER.byInputDry);
        merged.putAll(LOADER.byInputWet);
        return Collections.unmodifiableMap(merged);
    }

    /**
     * Unlike all(), allDry and allWet are live read-only views.
     */
    public static Map<Identifier, EdgeRunnerRecipe> allDry() {
        return Collections.unmodifiableMap(LOADER.byInputDry);
    }

    public static Map<Identifier, EdgeRunnerRecipe> allWet() {
        return Collections.unmodifiableMap(LOADER.byInputWet);
    }

    /** Loader populates the dry/wet maps on each reload. */
    public static final class Loader extends SimpleJsonResourceReloadListener<Entry> {
        final Map<Identifier, EdgeRunnerRecipe> byInputDry = new HashMap<>();
        final Map<Identifier, EdgeRunnerRecipe> byInputWet = new HashMap<>();

        Loader() {
            super(Entry.CODEC, FileToIdConverter.json("edge_runner_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, Entry> loaded, ResourceManager manager,
                             ProfilerFiller profiler) {
            // Both maps are cleared together, so a recipe that changes its wet flag leaves no
            // stale entry in the other map.
            byInputDry.clear();
            byInputWet.clear();
            for (Map.Entry<Identifier, Entry> e : loaded.entrySet()) {
                Entry raw = e.getValue();
                if (!BuiltInRegistries.ITEM.containsKey(raw.inputId())) {
                    Sylenix.LOGGER.warn("EdgeRunnerRecipe {}: unknown input {}",
                            e.getKey(), raw.inputId());
                    continue;
                }
                if (!BuiltInRegistries.ITEM.containsKey(raw.outputId())) {
                    Sylenix.LOGGER.warn("EdgeRunnerRecipe {}: unknown output {}",
                            e.getKey(), raw.outputId());
                    continue;
                }
                EdgeRunnerRecipe r = new EdgeRunnerRecipe(
                        e.getKey(), raw.inputId(), raw.outputId(), raw.outputCount(),
                        raw.minRPM(), raw.ticks(), raw.wet(), raw.waterCost());
                // The wet flag picks the map. A second recipe with the same input in the same map
                // replaces the first.
                Map<Identifier, EdgeRunnerRecipe> target = raw.wet() ? byInputWet : byInputDry;
                target.put(raw.inputId(), r);
            }
            Sylenix.LOGGER.info("Loaded {} dry + {} wet edge runner recipe(s)",
                    byInputDry.size(), byInputWet.size());
        }
    }
}
