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
 * One milling recipe: feed 1 of {@code inputId}, gain {@code outputCount}
 * of {@code outputId}. Loaded from the {@code milling_recipe} datapack
 * directory.
 *
 * <p>The recipe is intentionally minimal — it does NOT use vanilla's
 * recipe types; it is a plain item-to-item mapping.
 *
 * <p>Slot is 1:1 input → output.
 */
public record MillingRecipe(
        Identifier id,
        Identifier inputId,
        Identifier outputId,
        int outputCount,
        int ticks) {

    /** Id of the reload listener that loads milling recipes. */
    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:milling_recipes");

    /** Raw JSON form: input/output ids + ticks. */
    public record Entry(Identifier inputId, Identifier outputId, int outputCount, int ticks) {
        /**
         * Decodes the nested "output" object into a half-filled Entry with a null input and 0
         * ticks; CODEC below copies only its id and count. If "count" is absent it defaults to 1.
         */
        private static final Codec<Entry> OUTPUT_CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(Entry::outputId),
                Codec.INT.optionalFieldOf("count", 1).forGetter(Entry::outputCount)
        ).apply(i, (id, count) -> new Entry(null, id, count, 0)));
        /**
         * Expected shape: {"input": <item id>, "output": {"id": <item id>, "count": 2}, "ticks":
         * 100}. The fields "input", "output.id" and "ticks" are required.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("input").forGetter(Entry::inputId),
                OUTPUT_CODEC.fieldOf("output").forGetter(e -> e),
                Codec.INT.fieldOf("ticks").forGetter(Entry::ticks)
        ).apply(i, (inputId, outputHalf, ticks) -> new Entry(
                inputId, outputHalf.outputId(), outputHalf.outputCount(), ticks)));
    }

    /** Resolve the output as a stack at recipe-format time. */
    public ItemStack resolveOutput() {
        // The null and AIR checks turn an unresolvable id into EMPTY rather than a stack of air.
        Item item = BuiltInRegistries.ITEM.getValue(outputId);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, outputCount);
    }

    /** Resolve the input as a stack at recipe-format time (preview/showcase). */
    public ItemStack resolveInputPreview() {
        Item item = BuiltInRegistries.ITEM.getValue(inputId);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, 1);
    }

    /**
     * Lookup matching recipe for a given input stack, or {@code null}.
     * Input is matched by item identity (no NBT, no tags) — milling
     * recipes are not data-component-aware.
     */
    @Nullable
    public static MillingRecipe findMatch(ItemStack stack) {
        // An empty stack never matches, even if some recipe lists air as its input.
        if (stack.isEmpty()) return null;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return null;
        // Matching uses only the input item id. Each input has at most one recipe, whichever one
        // apply() stored last.
        return LOADER.byInput.get(id);
    }

    /** Live recipe count. */
    public static int size() { return LOADER.byInput.size(); }

    /** Read-only view of recipes, keyed by input item id. */
    public static Map<Identifier, MillingRecipe> all() { return Collections.unmodifiableMap(LOADER.byInput); }

    // ------------------------------------------------------------------
    // Loader
    // ------------------------------------------------------------------

    public static final Loader LOADER = new Loader();

    public static final class Loader extends SimpleJsonResourceReloadListener<Entry> {
        /**
         * Replaced in full on every reload. all() wraps this map without copying, so its views
         * show later reloads.
         */
        final Map<Identifier, MillingRecipe> byInput = new HashMap<>();

        Loader() {
            super(Entry.CODEC, FileToIdConverter.json("milling_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, Entry> loaded, ResourceManager manager, ProfilerFiller profiler) {
            // Clearing first means recipes removed from datapacks stop matching after a reload.
            byInput.clear();
            for (var e : loaded.entrySet()) {
                Entry raw = e.getValue();
                // Recipes naming unregistered items are skipped with a warning, so every stored
                // recipe refers to items in the registry.
                if (!BuiltInRegistries.ITEM.containsKey(raw.inputId())) {
                    Sylenix.LOGGER.warn("MillingRecipe {}: unknown input item {}", e.getKey(), raw.inputId());
                    continue;
                }
                if (!BuiltInRegistries.ITEM.containsKey(raw.outputId())) {
                    Sylenix.LOGGER.warn("MillingRecipe {}: unknown output item {}", e.getKey(), raw.outputId());
                    continue;
                }
                // A second file with the same input overwrites the first without any warning.
                // outputCount and ticks are stored exactly as given.
                byInput.put(raw.inputId(), new MillingRecipe(
                        e.getKey(), raw.inputId(), raw.outputId(), raw.outputCount(), raw.ticks()));
            }
            Sylenix.LOGGER.info("Loaded {} milling recipe(s)", byInput.size());
        }
    }
}
