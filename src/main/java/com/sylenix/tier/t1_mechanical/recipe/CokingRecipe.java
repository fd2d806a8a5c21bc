package com.sylenix.tier.t1_mechanical.recipe;

import com.sylenix.Sylenix;
import com.mojang.datafixers.util.Either;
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
 * One coking recipe: a single input item + a kindling item that acts
 * as the ignition source. Outputs an item and an optional amount of fluid
 * byproduct.
 *
 * <p>Loaded from {@code data/<ns>/coking_recipe/*.json}.
 *
 * <h3>JSON shape</h3>
 * <pre>
 * {
 *   "input":      "minecraft:oak_log",
 *   "output":     { "id": "minecraft:charcoal", "count": 1 },
 *   "kindling":   "minecraft:torch",
 *   "fluidByproduct":   "sylenix:tar",
 *   "fluidByproductMb": 50,
 *   "minTemperatureK":  700,
 *   "ticks":            6000
 * }
 * </pre>
 *
 * <p>{@link #findMatch(ItemStack)} matches by input id. The kindling item's
 * identity is checked with id equality (any {@code minecraft:torch} qualifies).
 */
public record CokingRecipe(
        Identifier id,
        Identifier inputId,
        Identifier outputId,
        int outputCount,
        java.util.List<Identifier> kindlingIds,
        int kindlingCount,
        Identifier fluidByproductId,
        int fluidByproductMb,
        int minTemperatureK,
        int ticks) {

    /**
     * Identifier naming this reload listener, kept apart from the recipe folder name
     * "coking_recipe".
     */
    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:coking_recipes");

    /** Codec that accepts a single string OR a list of strings. */
    private static final Codec<java.util.List<Identifier>> KINDLING_CODEC = Codec.either(
            Identifier.CODEC, Identifier.CODEC.listOf()
    ).xmap(
            either -> either.map(java.util.List::of, l -> l),
            list -> list.size() == 1
                    ? Either.left(list.get(0))
                    : Either.right(list)
    );

    /**
     * Single shared loader. Its byInput map backs findMatch and all(), and every reload refills
     * it.
     */
    public static final Loader LOADER = new Loader();

    /**
     * JSON-friendly raw form. The output object is inline.
     *
     * <p><b>Kindling schema:</b> the {@code kindling} field accepts either
     * a single string ({@code "kindling": "minecraft:torch"}) or an array
     * ({@code "kindling": ["minecraft:torch", "minecraft:lantern"]}). The
     * recipe's kindling matches <em>any</em> of those items.</p>
     */
    public record Entry(
            Identifier inputId,
            Identifier outputId,
            int outputCount,
            java.util.List<Identifier> kindlingIds,
            int kindlingCount,
            Identifier fluidByproductId,
            int fluidByproductMb,
            int minTemperatureK,
            int ticks) {

        /**
         * Decodes only the inline output object into a partial Entry. The other fields are null or
         * zero placeholders, and CODEC copies just outputId and outputCount from it. Count
         * defaults to 1.
         */
        private static final Codec<Entry> OUTPUT_CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(Entry::outputId),
                Codec.INT.optionalFieldOf("count", 1).forGetter(Entry::outputCount)
        ).apply(i, (id, count) -> new Entry(null, id, count, java.util.List.of(), 0, null, 0, 0, 0)));

        /**
         * Required fields are input, output, kindling, minTemperatureK and ticks. kindlingCount
         * defaults to 1, fluidByproduct to minecraft:empty and fluidByproductMb to 0. No int range
         * is checked here, so zero or negative values decode.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("input").forGetter(Entry::inputId),
                OUTPUT_CODEC.fieldOf("output").forGetter(e -> e),
                KINDLING_CODEC.fieldOf("kindling").forGetter(Entry::kindlingIds),
                Codec.INT.optionalFieldOf("kindlingCount", 1).forGetter(Entry::kindlingCount),
                Identifier.CODEC
                        .optionalFieldOf("fluidByproduct", Identifier.parse("minecraft:empty"))
                        .forGetter(Entry::fluidByproductId),
                Codec.INT.optionalFieldOf("fluidByproductMb", 0).forGetter(Entry::fluidByproductMb),
                Codec.INT.fieldOf("minTemperatureK").forGetter(Entry::minTemperatureK),
                Codec.INT.fieldOf("ticks").forGetter(Entry::ticks)
        ).apply(i, (inputId, outHalf, kindlingIds, kindlingCount, fluidId, fluidMb, temp, ticks2) ->
                new Entry(inputId, outHalf.outputId(), outHalf.outputCount(),
                        kindlingIds, kindlingCount, fluidId, fluidMb, temp, ticks2)));
    }
    /**
     * Returns EMPTY when the registry lookup gives null or AIR. outputCount is used as stored and
     * is not clamped.
     */
    public ItemStack resolveOutput() {
        Item item = BuiltInRegistries.ITEM.getValue(outputId);
        return (item == null || item == Items.AIR) ? ItemStack.EMPTY
                : new ItemStack(item, outputCount);
    }

    public ItemStack resolveInputPreview() {
        Item item = BuiltInRegistries.ITEM.getValue(inputId);
        return (item == null || item == Items.AIR) ? ItemStack.EMPTY
                : new ItemStack(item, 1);
    }

    /**
     * First kindling preview, or {@link ItemStack#EMPTY} when the list is
     * empty / unresolvable. For a recipe with multiple allowed kindlings,
     * see {@link #resolveKindlingPreviews()}.
     */
    public ItemStack resolveKindlingPreview() {
        // Guards get(0). The loader never stores an empty list, but a directly built recipe could
        // have one.
        if (kindlingIds.isEmpty()) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.getValue(kindlingIds.get(0));
        // At least one item is shown, so a count of 0 or -2 previews as 1.
        return (item == null || item == Items.AIR) ? ItemStack.EMPTY
                : new ItemStack(item, Math.max(1, kindlingCount));
    }

    /**
     * All resolvable kindling previews. Unresolved ids are skipped.
     */
    public java.util.List<ItemStack> resolveKindlingPreviews() {
        // Keeps kindlingIds order. Sized for every id, though skipped ids leave it shorter.
        java.util.List<ItemStack> out = new java.util.ArrayList<>(kindlingIds.size());
        for (Identifier id : kindlingIds) {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (item != null && item != Items.AIR) {
                out.add(new ItemStack(item, Math.max(1, kindlingCount)));
            }
        }
        return out;
    }

    /**
     * Returns true if {@code stack} matches one of the recipe's allowed
     * kindling items.
     */
    public boolean kindlingMatches(ItemStack stack) {
        // Only the item id is compared. The stack size is not checked against kindlingCount here.
        if (stack.isEmpty()) return false;
        Identifier stackId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (stackId == null) return false;
        for (Identifier allowed : kindlingIds) {
            if (allowed.equals(stackId)) return true;
        }
        return false;
    }

    /**
     * One recipe per input id. When two files share an input, the one put last into byInput is
     * returned.
     */
    @Nullable
    public static CokingRecipe findMatch(ItemStack stack) {
        if (stack.isEmpty()) return null;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return null;
        return LOADER.byInput.get(id);
    }

    /**
     * Read-only view, not a copy, so it shows the contents after any later reload.
     */
    public static Map<Identifier, CokingRecipe> all() {
        return Collections.unmodifiableMap(LOADER.byInput);
    }

    public static final class Loader extends SimpleJsonResourceReloadListener<Entry> {
        final Map<Identifier, CokingRecipe> byInput = new HashMap<>();
        Loader() {
            // Decodes every JSON file under the coking_recipe folder. The file id becomes the
            // recipe id.
            super(Entry.CODEC, FileToIdConverter.json("coking_recipe"));
        }
        @Override
        protected void apply(Map<Identifier, Entry> loaded, ResourceManager manager,
                             ProfilerFiller profiler) {
            // Cleared first so recipes removed from data packs do not outlive a reload.
            byInput.clear();
            for (Map.Entry<Identifier, Entry> e : loaded.entrySet()) {
                Entry raw = e.getValue();
                // An unknown input or output drops the whole recipe with a warning. The remaining
                // kindlings are still filtered below.
                if (!BuiltInRegistries.ITEM.containsKey(raw.inputId())) {
                    Sylenix.LOGGER.warn("CokingRecipe {}: unknown input {}",
                            e.getKey(), raw.inputId());
                    continue;
                }
                if (!BuiltInRegistries.ITEM.containsKey(raw.outputId())) {
                    Sylenix.LOGGER.warn("CokingRecipe {}: unknown output {}",
                            e.getKey(), raw.outputId());
                    continue;
                }
                // Filter the kindling list — drop ids that don't resolve
                // so the others still work. Empty (all filtered out)
                // recipes are skipped with a warning.
                java.util.List<Identifier> validKindlings = new java.util.ArrayList<>(raw.kindlingIds().size());
                for (Identifier kindlingId : raw.kindlingIds()) {
                    if (BuiltInRegistries.ITEM.containsKey(kindlingId)) {
                        validKindlings.add(kindlingId);
                    } else {
                        Sylenix.LOGGER.warn("CokingRecipe {}: unknown kindling {}",
                                e.getKey(), kindlingId);
                    }
                }
                if (validKindlings.isEmpty()) {
                    Sylenix.LOGGER.warn("CokingRecipe {}: no valid kindling items, skipping recipe",
                            e.getKey());
                    continue;
                }
                // The stored kindling list is an immutable copy. kindlingCount is clamped to at
                // least 1, so 0 becomes 1. The fluid id and the other ints are stored unchecked.
                byInput.put(raw.inputId(), new CokingRecipe(
                        e.getKey(), raw.inputId(), raw.outputId(), raw.outputCount(),
                        java.util.List.copyOf(validKindlings), Math.max(1, raw.kindlingCount()),
                        raw.fluidByproductId(), raw.fluidByproductMb(),
                        raw.minTemperatureK(), raw.ticks()));
            }
            // Counts distinct inputs, after duplicates have replaced each other.
            Sylenix.LOGGER.info("Loaded {} coking recipe(s)", byInput.size());
        }
    }
}
