/*
 * Holds cementation-furnace recipes from datapack JSON, and the lookup that pairs an iron stack
 * with a carbon stack. The Loader decodes each file under cementation_recipe with Entry.CODEC and
 * rejects entries whose iron, carbon or output id is not a registered item. It stores the rest in
 * the static byIron map keyed by iron id, keeping the file id as recipeId. findMatch and all read
 * that map, so one iron input can map to only one carbon source and one recipe. The resolve
 * methods build output and preview stacks from the stored ids.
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
 * A cementation-furnace recipe — iron input + carbon source → output,
 * given a minimum temperature and process duration.
 *
 * <p>JSON schema (data/&lt;ns&gt;/cementation_recipe/&lt;path&gt;.json):
 * <pre>
 * {
 *   "ironInput":  "&lt;iron item id&gt;",
 *   "carbonInput": "&lt;carbon source item id&gt;",
 *   "output":     { "id": "&lt;output item id&gt;", "count": 1 },
 *   "minTemperatureK": 1614,
 *   "ticks": 24000
 * }
 * </pre>
 *
 * @param recipeId          datapack id of the recipe file
 * @param ironInputId       iron input item id
 * @param carbonInputId     carbon source item id
 * @param outputId          output item id
 * @param outputCount       output stack size (defaults to 1)
 * @param minTemperatureK   minimum furnace temperature in kelvin
 * @param ticks             process duration in ticks
 */
public record CementationRecipe(
        Identifier recipeId,
        Identifier ironInputId,
        Identifier carbonInputId,
        Identifier outputId,
        int        outputCount,
        int        minTemperatureK,
        int        ticks
) {

    /** Namespaced datapack listener id. */
    public static final Identifier LISTENER_ID =
            Identifier.parse("sylenix:cementation_recipes");

    /**
     * The shared loader whose byIron map backs every lookup. Before its first apply, findMatch
     * returns null for all inputs.
     */
    public static final Loader LOADER = new Loader();

    /** JSON shape — internal helper. */
    public record Entry(
            Identifier ironInputId,
            Identifier carbonInputId,
            Identifier outputId,
            int        outputCount,
            int        minTemperatureK,
            int        ticks
    ) {
        /**
         * Reads the nested output object into an Entry carrying only id and count, with count
         * defaulting to 1. CODEC then lifts out those two fields. On encoding, the full entry is
         * passed and only id and count are written.
         */
        private static final Codec<Entry> OUTPUT_CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(Entry::outputId),
                Codec.INT.optionalFieldOf("count", 1).forGetter(Entry::outputCount)
        ).apply(i, (id, count) -> new Entry(null, null, id, count, 0, 0)));

        /**
         * Every top-level field is required here except the nested count, so a file without ticks
         * or minTemperatureK fails to decode.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("ironInput").forGetter(Entry::ironInputId),
                Identifier.CODEC.fieldOf("carbonInput").forGetter(Entry::carbonInputId),
                OUTPUT_CODEC.fieldOf("output").forGetter(e -> e),
                Codec.INT.fieldOf("minTemperatureK").forGetter(Entry::minTemperatureK),
                Codec.INT.fieldOf("ticks").forGetter(Entry::ticks)
        ).apply(i, (iron, carbon, outHalf, temp, ticks) -> new Entry(
                iron, carbon, outHalf.outputId(), outHalf.outputCount(), temp, ticks)));
    }

    public ItemStack resolveOutput() {
        Item item = BuiltInRegistries.ITEM.getValue(outputId);
        // An unregistered output id resolving to null or AIR yields ItemStack.EMPTY rather than a
        // stack of air.
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, outputCount);
    }

    public ItemStack resolveIronInputPreview() {
        Item item = BuiltInRegistries.ITEM.getValue(ironInputId);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        // Preview stacks are fixed at one item for display, independent of how much the recipe
        // consumes.
        return new ItemStack(item, 1);
    }

    public ItemStack resolveCarbonInputPreview() {
        Item item = BuiltInRegistries.ITEM.getValue(carbonInputId);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, 1);
    }

    @Nullable
    public static CementationRecipe findMatch(ItemStack iron, ItemStack carbon) {
        // Empty stacks never match, and the stack count plays no part in matching.
        if (iron.isEmpty() || carbon.isEmpty()) return null;
        Identifier ironId   = BuiltInRegistries.ITEM.getKey(iron.getItem());
        Identifier carbonId = BuiltInRegistries.ITEM.getKey(carbon.getItem());
        if (ironId == null || carbonId == null) return null;
        // Found by iron id alone; the carbon item must then equal that recipe's carbon id exactly,
        // otherwise null is returned.
        CementationRecipe r = LOADER.byIron.get(ironId);
        if (r == null) return null;
        if (!r.carbonInputId.equals(carbonId)) return null;
        return r;
    }

    public static Map<Identifier, CementationRecipe> all() {
        // Unmodifiable view over the live map, keyed by iron input id rather than by recipeId.
        return Collections.unmodifiableMap(LOADER.byIron);
    }

    /** Datapack reload listener that rebuilds the iron-keyed recipe map. */
    public static final class Loader extends SimpleJsonResourceReloadListener<Entry> {
        /**
         * Mutated in place by apply, so views from all see each reload.
         */
        final Map<Identifier, CementationRecipe> byIron = new HashMap<>();

        Loader() { super(Entry.CODEC, FileToIdConverter.json("cementation_recipe")); }

        @Override
        protected void apply(Map<Identifier, Entry> loaded,
                             ResourceManager manager, ProfilerFiller profiler) {
            // Emptied before refilling so recipes dropped from datapacks no longer match after a
            // reload.
            byIron.clear();
            for (Map.Entry<Identifier, Entry> entry : loaded.entrySet()) {
                Entry raw = entry.getValue();
                // Checks run iron, then carbon, then output; the first unregistered id logs a
                // warning and skips that file.
                if (!BuiltInRegistries.ITEM.containsKey(raw.ironInputId())) {
                    Sylenix.LOGGER.warn("CementationRecipe {}: unknown iron input {}",
                            entry.getKey(), raw.ironInputId());
                    continue;
                }
                if (!BuiltInRegistries.ITEM.containsKey(raw.carbonInputId())) {
                    Sylenix.LOGGER.warn("CementationRecipe {}: unknown carbon input {}",
                            entry.getKey(), raw.carbonInputId());
                    continue;
                }
                if (!BuiltInRegistries.ITEM.containsKey(raw.outputId())) {
                    Sylenix.LOGGER.warn("CementationRecipe {}: unknown output {}",
                            entry.getKey(), raw.outputId());
                    continue;
                }
                // The file id becomes recipeId. A later file with the same iron id replaces this
                // recipe in the map.
                byIron.put(raw.ironInputId(), new CementationRecipe(
                        entry.getKey(), raw.ironInputId(), raw.carbonInputId(),
                        raw.outputId(), raw.outputCount(),
                        raw.minTemperatureK(), raw.ticks()));
            }
            // The logged count is the map size after any replacements, not the number of files
            // read.
            Sylenix.LOGGER.info("Loaded {} cementation recipe(s)", byIron.size());
        }
    }
}
