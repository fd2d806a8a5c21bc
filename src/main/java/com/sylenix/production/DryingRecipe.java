/*
 * Describes one item-to-item drying recipe and keeps every recipe in a map keyed by input item id.
 * That map is rebuilt from JSON data files on each data reload. The single static LOADER decodes
 * each file through Entry.CODEC, skips entries whose input or output item is not registered, and
 * fills byInput. findMatch, size and all read that same map, so they only see recipes once a
 * reload has run.
 */
package com.sylenix.production;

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
 * Item → item drying-rack recipe. Auto-discovered from
 * {@code data/<namespace>/drying_recipe/*.json}, so addon mods drop
 * their own JSONs into their own namespace and we pick them up automatically.
 *
 * Drying is *not* fuel-driven: {@link DryingRackBlockEntity} looks up the
 * match for its input every tick and advances progress, so drying takes
 * {@code ticks} ticks per item.
 */
public record DryingRecipe(Identifier inputId, Identifier outputId, int outputCount, int ticks) {

    /**
     * Decoded shape of one JSON file, kept apart from the record because the "output" object is
     * nested rather than flat.
     */
    public record Entry(Identifier inputId, Identifier outputId, int outputCount, int ticks) {
        /**
         * Reads the nested output object: id is required and count defaults to 1. It builds a
         * partial Entry with a null input and 0 ticks, whose output fields are the only ones the
         * outer codec reads.
         */
        private static final Codec<Entry> OUTPUT_CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(Entry::outputId),
                Codec.INT.optionalFieldOf("count", 1).forGetter(Entry::outputCount)
        ).apply(i, (id, count) -> new Entry(null, id, count, 0)));

        /**
         * Merges the three top-level fields into one flat Entry. For example,
         * {"input":"a:b","output":{"id":"c:d"},"ticks":200} gives outputCount 1 and ticks 200.
         * When encoding, the whole entry is handed to OUTPUT_CODEC, which writes only id and
         * count.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("input").forGetter(Entry::inputId),
                OUTPUT_CODEC.fieldOf("output").forGetter(e -> e),
                Codec.INT.fieldOf("ticks").forGetter(Entry::ticks)
        ).apply(i, (inputId, outputHalf, ticks) ->
                new Entry(inputId, outputHalf.outputId(), outputHalf.outputCount(), ticks)));
    }

    /**
     * Builds a fresh stack on each call. An empty result makes
     * DryingRackBlockEntity.canAcceptOutput return false, so the rack stalls instead of producing
     * air.
     */
    public ItemStack resolveOutput() {
        Item item = BuiltInRegistries.ITEM.getValue(outputId);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, outputCount);
    }

    // ── Lookup ────────────────────────────────────────────────────────

    @Nullable
    public static DryingRecipe findMatch(ItemStack stack) {
        // Empty stacks never match.
        if (stack.isEmpty()) return null;
        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null) return null;
        // Matches by item id only; components on the stack play no part in the lookup.
        return LOADER.byInput.get(key);
    }

    public static int size() {
        return LOADER.byInput.size();
    }

    /**
     * A read-only view of the live map, so callers see the contents change after a later reload.
     */
    public static Map<Identifier, DryingRecipe> all() {
        return Collections.unmodifiableMap(LOADER.byInput);
    }

    // ── Data-pack loader ─────────────────────────────────────────────

    /** Identifier of the drying-recipe reload listener. Registered with
     *  {@link com.sylenix.platform.event.PlatformEvents} during bootstrap. */
    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:drying_recipes");

    /** Single registration passed to {@code PlatformEvents.registerDataReloadListener}. */
    public static final Loader LOADER = new Loader();

    public static final class Loader extends SimpleJsonResourceReloadListener<Entry> {
        final Map<Identifier, DryingRecipe> byInput = new HashMap<>();

        Loader() {
            super(Entry.CODEC, FileToIdConverter.json("drying_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, Entry> loaded, ResourceManager manager, ProfilerFiller profiler) {
            // Cleared first so recipes whose files were removed do not survive a reload.
            byInput.clear();
            for (Map.Entry<Identifier, Entry> entry : loaded.entrySet()) {
                Entry raw = entry.getValue();
                // Unknown items are logged and skipped, so one bad file does not stop the rest
                // from loading.
                if (!BuiltInRegistries.ITEM.containsKey(raw.inputId())) {
                    Sylenix.LOGGER.warn("DryingRecipe {}: unknown input item {}", entry.getKey(), raw.inputId());
                    continue;
                }
                if (!BuiltInRegistries.ITEM.containsKey(raw.outputId())) {
                    Sylenix.LOGGER.warn("DryingRecipe {}: unknown output item {}", entry.getKey(), raw.outputId());
                    continue;
                }
                // Keyed by input id: a second recipe with the same input replaces the one stored
                // before it.
                byInput.put(raw.inputId(), new DryingRecipe(
                        raw.inputId(), raw.outputId(), raw.outputCount(), raw.ticks()));
            }
            Sylenix.LOGGER.info("Loaded {} drying recipe(s)", byInput.size());
        }
    }
}
