/*
 * Describes baking recipes decoded from JSON data packs and keeps the current set in a static map
 * that each resource reload replaces. CODEC maps snake_case keys onto the record, the apply method
 * of LOADER clears and refills byKey, and all() exposes a read-only view of that map. The output
 * stays a registry id and count until output() resolves it, so an unknown id still decodes and
 * only yields an empty stack when used.
 */
package com.sylenix.tier.t2_steam.recipe;

import com.sylenix.Sylenix;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * A two-stage baking recipe.
 *
 * <p>Stage 1 (dough): flour + yeast + water → dough item.
 * <p>Stage 2 (oven):  dough + steam pressure → baked result item.
 */
public record BakingRecipe(
        boolean isDoughStage,
        Optional<SizedIngredient> flour,
        Optional<SizedIngredient> yeast,
        int waterMb,
        Optional<SizedIngredient> dough,
        int minSteamPressureX10,
        ItemOutput outputDef,
        int processTimeTicks
) {
    /**
     * Names this reload listener; the recipe keys themselves come from file paths, not from this
     * id.
     */
    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:baking_recipes");

    /**
     * Item id and count as written in JSON; count defaults to 1, and the id is not checked against
     * the registry while decoding.
     */
    public record ItemOutput(Identifier id, int count) {
        public static final Codec<ItemOutput> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(ItemOutput::id),
                Codec.INT.optionalFieldOf("count", 1).forGetter(ItemOutput::count)
        ).apply(i, ItemOutput::new));

        /**
         * A null lookup or air gives ItemStack.EMPTY; otherwise a new stack, so id minecraft:bread
         * with count 2 gives two bread.
         */
        public ItemStack resolve() {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (item == null || item == Items.AIR) return ItemStack.EMPTY;
            return new ItemStack(item, count);
        }
    }

    /**
     * Resolves on every call, so each caller gets its own stack apart from the shared EMPTY.
     */
    public ItemStack output() {
        return outputDef.resolve();
    }

    /**
     * is_dough_stage and output are required; the three ingredients are optional, water_mb and
     * min_steam_pressure_x10 default to 0, and process_time_ticks defaults to 80.
     */
    public static final Codec<BakingRecipe> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.fieldOf("is_dough_stage").forGetter(BakingRecipe::isDoughStage),
            SizedIngredient.NESTED_CODEC.optionalFieldOf("flour").forGetter(BakingRecipe::flour),
            SizedIngredient.NESTED_CODEC.optionalFieldOf("yeast").forGetter(BakingRecipe::yeast),
            Codec.INT.optionalFieldOf("water_mb", 0).forGetter(BakingRecipe::waterMb),
            SizedIngredient.NESTED_CODEC.optionalFieldOf("dough").forGetter(BakingRecipe::dough),
            Codec.INT.optionalFieldOf("min_steam_pressure_x10", 0).forGetter(BakingRecipe::minSteamPressureX10),
            ItemOutput.CODEC.fieldOf("output").forGetter(BakingRecipe::outputDef),
            Codec.INT.optionalFieldOf("process_time_ticks", 80).forGetter(BakingRecipe::processTimeTicks)
    ).apply(i, BakingRecipe::new));

    public static final Loader LOADER = new Loader();

    /**
     * A live read-only view: later reloads show through it, but callers cannot change it.
     */
    public static Map<Identifier, BakingRecipe> all() {
        return Collections.unmodifiableMap(LOADER.byKey);
    }

    /**
     * Reads every JSON file under the baking_recipe folder of each namespace. The key is the file
     * path without the extension, so sylenix/baking_recipe/bread.json becomes
     * sylenix:bread.
     */
    public static final class Loader extends SimpleJsonResourceReloadListener<BakingRecipe> {
        final Map<Identifier, BakingRecipe> byKey = new HashMap<>();

        Loader() {
            super(CODEC, FileToIdConverter.json("baking_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, BakingRecipe> loaded, ResourceManager manager, ProfilerFiller profiler) {
            // Clearing first makes a reload replace the set rather than merge, so recipes from
            // removed files disappear.
            byKey.clear();
            for (var entry : loaded.entrySet()) {
                byKey.put(entry.getKey(), entry.getValue());
            }
            Sylenix.LOGGER.info("Loaded {} baking recipe(s)", byKey.size());
        }
    }
}
