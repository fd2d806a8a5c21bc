/*
 * Describes calciner recipes decoded from JSON under calciner_recipe and keeps the latest set in a
 * static map that each resource reload replaces. Inputs and outputs follow the chemistry-bench
 * shape and reuse its output records, with a steam pressure threshold, an optional air amount and
 * a forced-draft flag added. Every key is optional, so a file containing only {} decodes into a
 * recipe with no inputs or outputs, 80 ticks, pressure 0, no air requirement and forced_draft_only
 * false.
 */
package com.sylenix.tier.t2_steam.recipe;

import com.sylenix.Sylenix;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * Calciner recipe — sustained heat-driven conversion.
 *
 * <p>Outputs reuse the {@link ChemistryBenchRecipe} output records.
 */
public record CalcinerRecipe(
        List<SizedIngredient> itemInputs,
        List<SizedFluidIngredient> fluidInputs,
        Optional<SizedGasIngredient> gasInput,
        Optional<ChemistryBenchRecipe.ItemOutput> itemOutput,
        Optional<ChemistryBenchRecipe.FluidOutput> fluidOutput,
        Optional<ChemistryBenchRecipe.GasOutput> gasOutput,
        Optional<ChemistryBenchRecipe.ItemOutput> byproduct,
        int processTimeTicks,
        int minSteamPressureX10,
        Optional<Integer> airRequired,
        boolean forcedDraftOnly
) {
    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:calciner_recipes");

    /**
     * air_required stays an Optional instead of defaulting, so callers can tell a missing key from
     * an explicit 0; item_inputs and fluid_inputs fall back to empty lists.
     */
    public static final Codec<CalcinerRecipe> CODEC = RecordCodecBuilder.create(i -> i.group(
            SizedIngredient.NESTED_CODEC.listOf().optionalFieldOf("item_inputs", List.of()).forGetter(CalcinerRecipe::itemInputs),
            SizedFluidIngredient.CODEC.listOf().optionalFieldOf("fluid_inputs", List.of()).forGetter(CalcinerRecipe::fluidInputs),
            SizedGasIngredient.CODEC.optionalFieldOf("gas_input").forGetter(CalcinerRecipe::gasInput),
            ChemistryBenchRecipe.ItemOutput.CODEC.optionalFieldOf("item_output").forGetter(CalcinerRecipe::itemOutput),
            ChemistryBenchRecipe.FluidOutput.CODEC.optionalFieldOf("fluid_output").forGetter(CalcinerRecipe::fluidOutput),
            ChemistryBenchRecipe.GasOutput.CODEC.optionalFieldOf("gas_output").forGetter(CalcinerRecipe::gasOutput),
            ChemistryBenchRecipe.ItemOutput.CODEC.optionalFieldOf("byproduct").forGetter(CalcinerRecipe::byproduct),
            Codec.INT.optionalFieldOf("process_time_ticks", 80).forGetter(CalcinerRecipe::processTimeTicks),
            Codec.INT.optionalFieldOf("min_steam_pressure_x10", 0).forGetter(CalcinerRecipe::minSteamPressureX10),
            Codec.INT.optionalFieldOf("air_required").forGetter(CalcinerRecipe::airRequired),
            Codec.BOOL.optionalFieldOf("forced_draft_only", false).forGetter(CalcinerRecipe::forcedDraftOnly)
    ).apply(i, CalcinerRecipe::new));

    /**
     * Shared listener whose apply fills byKey; until a reload has run, all() returns an empty map.
     */
    public static final Loader LOADER = new Loader();

    /**
     * Read-only live view of byKey, so it reflects later reloads without being copied.
     */
    public static Map<Identifier, CalcinerRecipe> all() {
        return Collections.unmodifiableMap(LOADER.byKey);
    }

    /**
     * The keys come from file paths under calciner_recipe, for example
     * sylenix/calciner_recipe/lime.json maps to sylenix:lime.
     */
    public static final class Loader extends SimpleJsonResourceReloadListener<CalcinerRecipe> {
        final Map<Identifier, CalcinerRecipe> byKey = new HashMap<>();

        Loader() {
            // Each .json file under calciner_recipe is decoded with CODEC before apply receives
            // the results.
            super(CODEC, FileToIdConverter.json("calciner_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, CalcinerRecipe> loaded, ResourceManager manager, ProfilerFiller profiler) {
            // Clear before refilling so a reload drops recipes whose files are gone instead of
            // merging with the old set.
            byKey.clear();
            for (var entry : loaded.entrySet()) {
                byKey.put(entry.getKey(), entry.getValue());
            }
            Sylenix.LOGGER.info("Loaded {} calciner recipe(s)", byKey.size());
        }
    }
}
