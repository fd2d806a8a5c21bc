/*
 * Loads crucible recipes from JSON files under crucible_recipe and keeps them in a static map
 * keyed by each file's resource identifier, rebuilt by the Loader on every data reload. Each file
 * first decodes into Entry, whose nested result object is read by a partial codec and then
 * flattened into an output id and count. Loader.apply drops entries with no ingredients or with an
 * output id the item registry lacks, and stores the rest with unmodifiable ingredient lists.
 * findMatch and findMatchEntry scan that map for the first recipe whose ingredient counts the
 * given input stacks can cover, with each input unit claimed by at most one ingredient, while
 * all() gives a read-only view of the same live map.
 */
package com.sylenix.tier.t2_steam.recipe;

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
import net.minecraft.world.item.crafting.Ingredient;

import org.jetbrains.annotations.Nullable;

/**
 * Crucible smelting recipe with a single output and a minimum temperature in kelvin.
 *
 * Loaded from data/&lt;namespace&gt;/crucible_recipe/*.json via Loader.
 *
 * JSON schema:
 * {
 *   "ingredients": [{"ingredient": {...}, "count": 1}, ...],
 *   "result": {"id": "minecraft:iron_ingot", "count": 1},
 *   "su_required": 2,
 *   "ticks": 200,
 *   "min_temperature_k": 1773
 * }
 */
public record CrucibleRecipe(
    List<IngredientCount> ingredients,
    Identifier            outputId,
    int                   outputCount,
    int                   suRequired,
    int                   ticks,
    int                   minTemperatureK) {

    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:crucible_recipes");

    /**
     * Pairs an ingredient with the total number of matching items it needs; matches may gather
     * that total from several input stacks, so a count of 3 can be met by stacks of 2 and 1.
     */
    public record IngredientCount(Ingredient ingredient, int count) {
        public static final Codec<IngredientCount> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(IngredientCount::ingredient),
            Codec.INT.fieldOf("count").forGetter(IngredientCount::count)
        ).apply(inst, IngredientCount::new));
    }

    /** Raw codec record — result inlined as id + count. */
    public record Entry(
        List<IngredientCount> ingredients,
        Identifier outputId,
        int        outputCount,
        int        suRequired,
        int        ticks,
        int        minTemperatureK) {

        /**
         * Decodes only the nested result object, wrapping id and count in a carrier Entry whose
         * other fields are empty or zero; CODEC copies just those two fields out. When encoding,
         * CODEC hands the whole Entry to this codec, which writes its id and count. A missing
         * count becomes 1.
         */
        private static final Codec<Entry> OUTPUT_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Identifier.CODEC.fieldOf("id").forGetter(Entry::outputId),
            Codec.INT.optionalFieldOf("count", 1).forGetter(Entry::outputCount)
        ).apply(inst, (id, count) -> new Entry(List.of(), id, count, 0, 0, 0)));

        /**
         * su_required and ticks are mandatory and decoding fails without them, while a missing
         * min_temperature_k becomes 1300; none of the integers are range-checked here.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            IngredientCount.CODEC.listOf().fieldOf("ingredients").forGetter(Entry::ingredients),
            OUTPUT_CODEC.fieldOf("result") .forGetter(e -> e),
            Codec.INT.fieldOf("su_required")         .forGetter(Entry::suRequired),
            Codec.INT.fieldOf("ticks")               .forGetter(Entry::ticks),
            Codec.INT.optionalFieldOf("min_temperature_k", 1300) .forGetter(Entry::minTemperatureK)
        ).apply(inst, (ings, r, su, ticks, temp) -> new Entry(ings, r.outputId(), r.outputCount(), su, ticks, temp)));
    }

    /** Resolved primary output. */
    public ItemStack resolveOutput() {
        Item item = BuiltInRegistries.ITEM.getValue(outputId);
        // A registry lookup that gives null or air yields an empty stack rather than a stack of
        // air.
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, outputCount);
    }

    /** Matches recipe against inputs; returns null if no recipe or inputs insufficient. */
    @Nullable
    public static CrucibleRecipe findMatch(List<ItemStack> inputs) {
        var e = findMatchEntry(inputs);
        return e == null ? null : e.getValue();
    }

    /** Returns the matching (Identifier → Recipe) entry, or null. */
    @Nullable
    public static Map.Entry<Identifier, CrucibleRecipe> findMatchEntry(List<ItemStack> inputs) {
        // Without this early return, a recipe whose ingredient counts are all zero or negative
        // would match an empty input list, because matches would have nothing to claim and would
        // still succeed.
        if (inputs.isEmpty()) return null;
        // byKey is a HashMap, so when two recipes both match, the one returned depends on hash
        // order, not on file order.
        for (var e : LOADER.byKey.entrySet()) {
            if (matches(e.getValue(), inputs)) return e;
        }
        return null;
    }

    /**
     * Claims are made greedily, ingredient by ingredient in list order and stack by stack from
     * index 0, with no backtracking. For example, inputs [4 ore, 2 coal] against ore×3 then coal×2
     * leave remaining [4,2], then [1,2] after the ore, then [1,0] after the coal, so the recipe
     * matches.
     */
    private static boolean matches(CrucibleRecipe r, List<ItemStack> inputs) {
        // Working copy of input counts so two ingredients can't double-claim the same items.
        int[] remaining = new int[inputs.size()];
        // Counts are copied so that the caller's stacks are never changed by a match test.
        for (int i = 0; i < inputs.size(); i++) remaining[i] = inputs.get(i).getCount();

        for (var req : r.ingredients) {
            int need = req.count();
            // The scan stops as soon as this ingredient's need reaches zero, leaving later stacks
            // for later ingredients.
            for (int i = 0; i < inputs.size() && need > 0; i++) {
                ItemStack stack = inputs.get(i);
                if (remaining[i] <= 0) continue;
                if (stack.isEmpty()) continue;
                if (req.ingredient().test(stack)) {
                    // If need is 3 and the stack has 1 unit left, take is 1, and the search goes
                    // on to later stacks for the remaining 2.
                    int take = Math.min(need, remaining[i]);
                    remaining[i] -= take;
                    need -= take;
                }
            }
            // A single ingredient that is not fully covered fails the whole recipe.
            if (need > 0) return false;
        }
        // Leftover input is allowed: extra items or extra stacks do not stop a match.
        return true;
    }

    public static Map<Identifier, CrucibleRecipe> all() {
        // The view wraps the live map, so callers see each later reload, but they cannot change
        // the map through it.
        return Collections.unmodifiableMap(LOADER.byKey);
    }

    // ------------------------------------------------------------------ //

    public static final Loader LOADER = new Loader();

    public static final class Loader extends SimpleJsonResourceReloadListener<Entry> {

        final Map<Identifier, CrucibleRecipe> byKey = new HashMap<>();

        Loader() {
            // Maps data/<namespace>/crucible_recipe/<path>.json to the key <namespace>:<path>, and
            // decodes each file with Entry.CODEC.
            super(Entry.CODEC, FileToIdConverter.json("crucible_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, Entry> loaded,
                              ResourceManager manager,
                              ProfilerFiller profiler) {
            // Clearing first ensures that recipes whose files were removed do not outlive the
            // reload.
            byKey.clear();
            for (var e : loaded.entrySet()) {
                Entry raw = e.getValue();
                // Sanity-check: ingredients non-empty
                if (raw.ingredients().isEmpty()) {
                    Sylenix.LOGGER.warn("CrucibleRecipe {}: no ingredients", e.getKey());
                    continue;
                }
                // Rejecting unknown output ids here means stored recipes name registered items,
                // though resolveOutput still guards against air.
                if (!BuiltInRegistries.ITEM.containsKey(raw.outputId())) {
                    Sylenix.LOGGER.warn("CrucibleRecipe {}: unknown output {}", e.getKey(), raw.outputId());
                    continue;
                }
                // Copies the decoded list and wraps it unmodifiable, so the stored recipe's
                // ingredients cannot be changed through the record.
                List<IngredientCount> ings = new ArrayList<>(raw.ingredients());
                byKey.put(e.getKey(), new CrucibleRecipe(
                    Collections.unmodifiableList(ings),
                    raw.outputId(),
                    raw.outputCount(),
                    raw.suRequired(),
                    raw.ticks(),
                    raw.minTemperatureK()));
            }
            // The logged count includes only accepted recipes; skipped entries appear only in the
            // warnings above.
            Sylenix.LOGGER.info("Loaded {} crucible recipe(s)", byKey.size());
        }
    }
}
