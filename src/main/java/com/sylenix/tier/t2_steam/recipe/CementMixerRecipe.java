/*
 * Describes cement mixer recipes read from JSON under cement_mixer_recipe and keeps the current
 * set in a static map that each resource reload replaces. Quicklime, sand, water_mb and output are
 * required and gravel is optional, with requiresGravel() reporting whether a recipe names it. The
 * output reuses the chemistry-bench ItemOutput, so its item is looked up only when resolved.
 */
package com.sylenix.tier.t2_steam.recipe;

import com.sylenix.Sylenix;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Cement Mixer recipe.
 *
 * <p>Quicklime + sand + water, with optional gravel as a third input,
 * → output item. This record describes a single recipe instance.
 */
public record CementMixerRecipe(
        SizedIngredient quicklimeIn,
        SizedIngredient sandIn,
        Optional<SizedIngredient> gravelIn,
        int waterMb,
        ChemistryBenchRecipe.ItemOutput output,
        int processTicks
) {
    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:cement_mixer_recipes");

    /**
     * Timing is read from process_ticks, not process_time_ticks as in the sibling recipes, and
     * defaults to 60; water_mb has no default, so a file without it fails to decode.
     */
    public static final Codec<CementMixerRecipe> CODEC = RecordCodecBuilder.create(i -> i.group(
            SizedIngredient.NESTED_CODEC.fieldOf("quicklime_in").forGetter(CementMixerRecipe::quicklimeIn),
            SizedIngredient.NESTED_CODEC.fieldOf("sand_in").forGetter(CementMixerRecipe::sandIn),
            SizedIngredient.NESTED_CODEC.optionalFieldOf("gravel_in").forGetter(CementMixerRecipe::gravelIn),
            Codec.INT.fieldOf("water_mb").forGetter(CementMixerRecipe::waterMb),
            ChemistryBenchRecipe.ItemOutput.CODEC.fieldOf("output").forGetter(CementMixerRecipe::output),
            Codec.INT.optionalFieldOf("process_ticks", 60).forGetter(CementMixerRecipe::processTicks)
    ).apply(i, CementMixerRecipe::new));

    /**
     * Its apply is the only place byKey is filled, so before a reload all() is empty.
     */
    public static final Loader LOADER = new Loader();

    public static Map<Identifier, CementMixerRecipe> all() {
        return Collections.unmodifiableMap(LOADER.byKey);
    }

    /**
     * True exactly when gravel_in was present in the JSON.
     */
    public boolean requiresGravel() { return gravelIn.isPresent(); }

    public static final class Loader extends SimpleJsonResourceReloadListener<CementMixerRecipe> {
        final Map<Identifier, CementMixerRecipe> byKey = new HashMap<>();

        Loader() {
            super(CODEC, FileToIdConverter.json("cement_mixer_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, CementMixerRecipe> loaded, ResourceManager manager, ProfilerFiller profiler) {
            // Clearing first makes each reload replace the set, so recipes from removed files
            // vanish.
            byKey.clear();
            for (var entry : loaded.entrySet()) {
                byKey.put(entry.getKey(), entry.getValue());
            }
            Sylenix.LOGGER.info("Loaded {} cement mixer recipe(s)", byKey.size());
        }
    }
}
