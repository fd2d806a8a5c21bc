/*
 * Describes mash fermentation recipes decoded from JSON files under mash_fermentation_recipe: a
 * sized sugar ingredient and a sized yeast ingredient, the water in millibuckets, the mash output
 * in millibuckets, and a process time. The Loader clears its map on each reload and stores every
 * decoded recipe under its file identifier without validation. all() returns a read-only view of
 * that live map, so callers see the latest reload but cannot change it.
 */
package com.sylenix.tier.t2_steam.recipe;

import com.sylenix.Sylenix;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Mash fermentation recipe (sugar + water + yeast → mash fluid).
 *
 * <p>JSON schema example ({@code data/sylenix/mash_fermentation_recipe/wheat_mash.json}):
 *
 * <pre>{@code
 * {
 *   "sugar": { "ingredient": { "tag": "sylenix:fermentable_sugar" }, "count": 1 },
 *   "yeast": { "ingredient": { "item": "minecraft:apple" }, "count": 1 },
 *   "water_mb": 500,
 *   "mash_output_mb": 600,
 *   "process_time_ticks": 2400
 * }
 * }</pre>
 */
public record MashFermentationRecipe(
    SizedIngredient sugar,
    SizedIngredient yeast,
    int waterMb,
    int mashOutputMb,
    int processTimeTicks
) {

    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:mash_fermentation_recipes");

    /**
     * water_mb and mash_output_mb are required and are not range-checked. A missing
     * process_time_ticks becomes 400; the class comment's example sets 2400 explicitly.
     */
    public static final Codec<MashFermentationRecipe> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        SizedIngredient.NESTED_CODEC.fieldOf("sugar").forGetter(MashFermentationRecipe::sugar),
        SizedIngredient.NESTED_CODEC.fieldOf("yeast").forGetter(MashFermentationRecipe::yeast),
        Codec.INT.fieldOf("water_mb").forGetter(MashFermentationRecipe::waterMb),
        Codec.INT.fieldOf("mash_output_mb").forGetter(MashFermentationRecipe::mashOutputMb),
        Codec.INT.optionalFieldOf("process_time_ticks", 400).forGetter(MashFermentationRecipe::processTimeTicks)
    ).apply(inst, MashFermentationRecipe::new));

    public static Map<Identifier, MashFermentationRecipe> all() {
        return Collections.unmodifiableMap(LOADER.byKey);
    }

    public static final Loader LOADER = new Loader();

    public static final class Loader extends SimpleJsonResourceReloadListener<MashFermentationRecipe> {

        final Map<Identifier, MashFermentationRecipe> byKey = new HashMap<>();

        Loader() {
            // Maps data/<namespace>/mash_fermentation_recipe/<path>.json to the key
            // <namespace>:<path>, so wheat_mash.json in the sylenix namespace becomes
            // sylenix:wheat_mash.
            super(CODEC, FileToIdConverter.json("mash_fermentation_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, MashFermentationRecipe> loaded,
                              ResourceManager manager,
                              ProfilerFiller profiler) {
            // Clearing first means recipes from removed files disappear on reload.
            byKey.clear();
            for (var e : loaded.entrySet()) {
                // Entries are stored exactly as decoded.
                byKey.put(e.getKey(), e.getValue());
            }
            Sylenix.LOGGER.info("Loaded {} mash fermentation recipe(s)", byKey.size());
        }
    }
}
