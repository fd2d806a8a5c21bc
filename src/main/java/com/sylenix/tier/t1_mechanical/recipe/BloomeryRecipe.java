/*
 * Holds bloomery smelt recipes loaded from datapack JSON, and the lookup that matches an ore stack
 * and a fuel stack against them. The Loader decodes each file under bloomery_recipe with
 * Entry.CODEC. It drops any entry whose ore, fuel or output id is not a registered item, and
 * refills the static byOre map keyed by ore id. findMatch and all read that same map. Because the
 * key is the ore id, two files with the same ore input leave only the one put last. The resolve
 * methods turn stored ids into stacks for output and previews.
 */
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
 * A bloomery smelt — an ore input plus a fuel input produce an output
 * stack, given a minimum temperature and process duration.
 *
 * <p>JSON schema (data/&lt;ns&gt;/bloomery_recipe/&lt;path&gt;.json):
 * <pre>
 * {
 *   "oreInput":  "&lt;ore item id&gt;",
 *   "fuelInput": "&lt;fuel item id&gt;",
 *   "output":    { "id": "&lt;output item id&gt;", "count": 1 },
 *   "minTemperatureK": 1273,
 *   "requiresBellows": true,
 *   "ticks": 20654
 * }
 * </pre>
 *
 * @param oreInputId        ore-input item id
 * @param fuelInputId       fuel item id
 * @param outputId          output item id
 * @param outputCount       output stack size (defaults to 1)
 * @param minTemperatureK   min bloomery heat
 * @param requiresBellows   whether bellows are required (defaults to true)
 * @param ticks             process duration in ticks
 */
public record BloomeryRecipe(
        Identifier oreInputId,
        Identifier fuelInputId,
        Identifier outputId,
        int        outputCount,
        int        minTemperatureK,
        boolean    requiresBellows,
        int        ticks
) {

    /** Namespaced datapack listener id. */
    public static final Identifier LISTENER_ID =
            Identifier.parse("sylenix:bloomery_recipes");

    /**
     * The single loader instance whose map findMatch and all read. Until its apply runs, the map
     * is empty and every lookup returns null.
     */
    public static final Loader LOADER = new Loader();

    /** JSON shape — internal helper. */
    public record Entry(
            Identifier oreInputId,
            Identifier fuelInputId,
            Identifier outputId,
            int        outputCount,
            int        minTemperatureK,
            boolean    requiresBellows,
            int        ticks
    ) {
        /**
         * Decodes the nested output object into a partial Entry that holds only id and count, with
         * count defaulting to 1. CODEC copies those two into the full entry. When encoding, the
         * whole entry is handed in and only id and count are written.
         */
        private static final Codec<Entry> OUTPUT_CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(Entry::outputId),
                Codec.INT.optionalFieldOf("count", 1).forGetter(Entry::outputCount)
        ).apply(i, (id, count) -> new Entry(null, null, id, count, 0, false, 0)));

        /**
         * oreInput, fuelInput, output, minTemperatureK and ticks are required, so a file missing
         * any of them fails to decode. requiresBellows defaults to true when absent.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("oreInput").forGetter(Entry::oreInputId),
                Identifier.CODEC.fieldOf("fuelInput").forGetter(Entry::fuelInputId),
                OUTPUT_CODEC.fieldOf("output").forGetter(e -> e),
                Codec.INT.fieldOf("minTemperatureK").forGetter(Entry::minTemperatureK),
                Codec.BOOL.optionalFieldOf("requiresBellows", true).forGetter(Entry::requiresBellows),
                Codec.INT.fieldOf("ticks").forGetter(Entry::ticks)
        ).apply(i, (ore, fuel, outHalf, temp, bellows, ticks) -> new Entry(
                ore, fuel,
                outHalf.outputId(), outHalf.outputCount(),
                temp, bellows, ticks)));
    }

    public ItemStack resolveOutput() {
        Item item = BuiltInRegistries.ITEM.getValue(outputId);
        // Both a null result and AIR, which an unregistered id can resolve to, become
        // ItemStack.EMPTY instead of an air stack.
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, outputCount);
    }

    public ItemStack resolveOreInputPreview() {
        Item item = BuiltInRegistries.ITEM.getValue(oreInputId);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        // Previews always show a count of 1, whatever amount the recipe consumes.
        return new ItemStack(item, 1);
    }

    public ItemStack resolveFuelInputPreview() {
        Item item = BuiltInRegistries.ITEM.getValue(fuelInputId);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, 1);
    }

    /** Looks the recipe up by ore input, then requires the fuel input to match exactly. */
    @Nullable
    public static BloomeryRecipe findMatch(ItemStack ore, ItemStack fuel) {
        // Empty stacks never match, and stack counts are not compared anywhere in the lookup.
        if (ore.isEmpty() || fuel.isEmpty()) return null;
        Identifier oreId  = BuiltInRegistries.ITEM.getKey(ore.getItem());
        Identifier fuelId = BuiltInRegistries.ITEM.getKey(fuel.getItem());
        if (oreId == null || fuelId == null) return null;
        // The lookup is keyed by ore only, so the fuel item must equal that single recipe's fuel
        // id. For example, ore with a different fuel returns null even if another file listed that
        // pair.
        BloomeryRecipe r = LOADER.byOre.get(oreId);
        if (r == null) return null;
        if (!r.fuelInputId.equals(fuelId)) return null;
        return r;
    }

    public static Map<Identifier, BloomeryRecipe> all() {
        // A read-only live view, so it reflects later reloads without being fetched again.
        return Collections.unmodifiableMap(LOADER.byOre);
    }

    /** Datapack reload listener that rebuilds the ore-keyed recipe map. */
    public static final class Loader extends SimpleJsonResourceReloadListener<Entry> {
        /**
         * Package-private and mutated in place by apply, so views returned by all stay attached to
         * it.
         */
        final Map<Identifier, BloomeryRecipe> byOre = new HashMap<>();

        Loader() { super(Entry.CODEC, FileToIdConverter.json("bloomery_recipe")); }

        @Override
        protected void apply(Map<Identifier, Entry> loaded,
                             ResourceManager manager, ProfilerFiller profiler) {
            // Cleared first so recipes removed from datapacks disappear on reload instead of
            // lingering.
            byOre.clear();
            for (Map.Entry<Identifier, Entry> entry : loaded.entrySet()) {
                Entry raw = entry.getValue();
                // Each id is checked in turn; the first unregistered one logs a warning and skips
                // the whole file.
                if (!BuiltInRegistries.ITEM.containsKey(raw.oreInputId())) {
                    Sylenix.LOGGER.warn("BloomeryRecipe {}: unknown ore input {}",
                            entry.getKey(), raw.oreInputId());
                    continue;
                }
                if (!BuiltInRegistries.ITEM.containsKey(raw.fuelInputId())) {
                    Sylenix.LOGGER.warn("BloomeryRecipe {}: unknown fuel input {}",
                            entry.getKey(), raw.fuelInputId());
                    continue;
                }
                if (!BuiltInRegistries.ITEM.containsKey(raw.outputId())) {
                    Sylenix.LOGGER.warn("BloomeryRecipe {}: unknown output {}",
                            entry.getKey(), raw.outputId());
                    continue;
                }
                // put replaces any earlier recipe with the same ore id. The file id is not kept in
                // the record.
                byOre.put(raw.oreInputId(), new BloomeryRecipe(
                        raw.oreInputId(), raw.fuelInputId(),
                        raw.outputId(), raw.outputCount(),
                        raw.minTemperatureK(), raw.requiresBellows(), raw.ticks()));
            }
            // Logs the map size after any overwrites, which can be smaller than the number of
            // files decoded.
            Sylenix.LOGGER.info("Loaded {} bloomery recipe(s)", byOre.size());
        }
    }
}
