/*
 * Describes chemistry bench reactions decoded from JSON under chemistry_bench_recipe and keeps the
 * current set in a static map that each resource reload replaces. It also defines the item, fluid
 * and gas output records that the calciner and cement mixer recipes reuse. Each output holds a raw
 * id plus a quantity; item and fluid outputs become stacks only through resolve(), while GasOutput
 * has no resolver and stays an id and volume. Every top-level key is optional, with empty input
 * lists and 80 ticks as defaults.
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

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * A Chemistry Bench reaction recipe.
 *
 * <p>Inputs: item ingredients, fluid ingredients, and an optional gas.
 * Outputs: an optional item stack, fluid, gas, and byproduct item.
 * Duration is in ticks.
 */
public record ChemistryBenchRecipe(
        List<SizedIngredient> itemInputs,
        List<SizedFluidIngredient> fluidInputs,
        Optional<SizedGasIngredient> gasInput,
        Optional<ItemOutput> itemOutput,
        Optional<FluidOutput> fluidOutput,
        Optional<GasOutput> gasOutput,
        Optional<ItemOutput> byproduct,
        int processTimeTicks
) {
    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:chemistry_bench_recipes");

    /**
     * Shared item output: an id and a count defaulting to 1, resolved against the item registry
     * only on request.
     */
    public record ItemOutput(Identifier id, int count) {
        public static final Codec<ItemOutput> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(ItemOutput::id),
                Codec.INT.optionalFieldOf("count", 1).forGetter(ItemOutput::count)
        ).apply(i, ItemOutput::new));
        /**
         * A null lookup or air yields ItemStack.EMPTY; otherwise a fresh stack, so id
         * minecraft:iron_ingot with count 3 gives three iron ingots.
         */
        public ItemStack resolve() {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (item == null || item == Items.AIR) return ItemStack.EMPTY;
            return new ItemStack(item, count);
        }
    }

    /**
     * Fluid output whose amount key is required, unlike the count of ItemOutput, which falls back
     * to 1.
     */
    public record FluidOutput(Identifier id, int amount) {
        public static final Codec<FluidOutput> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(FluidOutput::id),
                Codec.INT.fieldOf("amount").forGetter(FluidOutput::amount)
        ).apply(i, FluidOutput::new));
        /**
         * A null lookup or the empty fluid gives FluidStack.EMPTY; otherwise a new stack holding
         * amount of that fluid.
         */
        public FluidStack resolve() {
            Fluid fluid = BuiltInRegistries.FLUID.getValue(id);
            if (fluid == null || fluid == Fluids.EMPTY) return FluidStack.EMPTY;
            return new FluidStack(fluid, amount);
        }
    }

    /**
     * Gas output kept as an id and a volume_ml count; no lookup happens here, so both keys are
     * required and passed through as decoded.
     */
    public record GasOutput(Identifier gas, int volumeMl) {
        public static final Codec<GasOutput> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("gas").forGetter(GasOutput::gas),
                Codec.INT.fieldOf("volume_ml").forGetter(GasOutput::volumeMl)
        ).apply(i, GasOutput::new));
    }

    /**
     * Missing item_inputs or fluid_inputs become empty lists, missing outputs and gas_input become
     * empty Optionals, and a missing process_time_ticks becomes 80.
     */
    public static final Codec<ChemistryBenchRecipe> CODEC = RecordCodecBuilder.create(i -> i.group(
            SizedIngredient.NESTED_CODEC.listOf().optionalFieldOf("item_inputs", java.util.List.of())
                    .forGetter(ChemistryBenchRecipe::itemInputs),
            SizedFluidIngredient.CODEC.listOf().optionalFieldOf("fluid_inputs", java.util.List.of())
                    .forGetter(ChemistryBenchRecipe::fluidInputs),
            SizedGasIngredient.CODEC.optionalFieldOf("gas_input").forGetter(ChemistryBenchRecipe::gasInput),
            ItemOutput.CODEC.optionalFieldOf("item_output").forGetter(ChemistryBenchRecipe::itemOutput),
            FluidOutput.CODEC.optionalFieldOf("fluid_output").forGetter(ChemistryBenchRecipe::fluidOutput),
            GasOutput.CODEC.optionalFieldOf("gas_output").forGetter(ChemistryBenchRecipe::gasOutput),
            ItemOutput.CODEC.optionalFieldOf("byproduct").forGetter(ChemistryBenchRecipe::byproduct),
            Codec.INT.optionalFieldOf("process_time_ticks", 80).forGetter(ChemistryBenchRecipe::processTimeTicks)
    ).apply(i, ChemistryBenchRecipe::new));

    public static final Loader LOADER = new Loader();

    /**
     * Live read-only view of byKey; entries change only when the apply method of the loader runs.
     */
    public static Map<Identifier, ChemistryBenchRecipe> all() {
        return Collections.unmodifiableMap(LOADER.byKey);
    }

    /**
     * Keys come from file paths under chemistry_bench_recipe, for example
     * sylenix/chemistry_bench_recipe/brine.json maps to sylenix:brine.
     */
    public static final class Loader extends SimpleJsonResourceReloadListener<ChemistryBenchRecipe> {
        final Map<Identifier, ChemistryBenchRecipe> byKey = new HashMap<>();

        Loader() {
            // Each .json under chemistry_bench_recipe is decoded with CODEC before apply gets the
            // map.
            super(CODEC, FileToIdConverter.json("chemistry_bench_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, ChemistryBenchRecipe> loaded, ResourceManager manager, ProfilerFiller profiler) {
            // Clearing first means a reload replaces the set, so the recipe of a deleted file does
            // not linger.
            byKey.clear();
            for (var entry : loaded.entrySet()) {
                byKey.put(entry.getKey(), entry.getValue());
            }
            Sylenix.LOGGER.info("Loaded {} chemistry-bench recipe(s)", byKey.size());
        }
    }
}
