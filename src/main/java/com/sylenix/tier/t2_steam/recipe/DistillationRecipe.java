/*
 * Describes distillation recipes decoded from JSON files under distillation_recipe. Each recipe
 * takes one sized fluid input and a minimum steam pressure stored in tenths, and produces a list
 * of output fractions, each tied to a low, mid or high band. The Loader clears its map on each
 * reload and stores every decoded recipe under its file identifier without further checks. Callers
 * read recipes through all(), pick a band's fraction with fractionForBand, and turn it into a
 * fluid stack with DistillationFraction.resolve.
 */
package com.sylenix.tier.t2_steam.recipe;

import com.sylenix.Sylenix;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import org.jetbrains.annotations.Nullable;

/**
 * Distillation recipe.
 *
 * <p>Single fluid input at a minimum steam pressure (×10) plus a list of
 * fractions, each tagged with a band ({@code low}/{@code mid}/{@code high}).
 *
 * <p>JSON schema example:
 *
 * <pre>{@code
 * {
 *   "fluid_input": { "fluid": "sylenix:crude_oil", "amount": 1000 },
 *   "min_steam_pressure_x10": 60,
 *   "fractions": [
 *     { "band": "low",  "fluid": "minecraft:lava",                  "amount": 400 },
 *     { "band": "mid",  "fluid": "sylenix:light_distillate",     "amount": 400 },
 *     { "band": "high", "fluid": "sylenix:heavy_distillate",     "amount": 200 }
 *   ],
 *   "process_time_ticks": 180
 * }
 * }</pre>
 */
public record DistillationRecipe(
        SizedFluidIngredient fluidInput,
        int minSteamPressureX10,
        List<DistillationFraction> fractions,
        int processTimeTicks) {

    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:distillation_recipes");

    public enum Band {
        LOW, MID, HIGH;

        /**
         * Band names are read case-insensitively, so "Mid" and "mid" both decode to MID; encoding
         * always writes the lowercase name.
         */
        public static final Codec<Band> CODEC = Codec.STRING.xmap(
                s -> Band.valueOf(s.toUpperCase(Locale.ROOT)),
                b -> b.name().toLowerCase(Locale.ROOT));
    }

    /**
     * A single output in a recipe, giving its band, the identifier of the output fluid, and its
     * amount.
     */
    public record DistillationFraction(Band band, Identifier outputFluid, int amount) {
        public static final Codec<DistillationFraction> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Band.CODEC.fieldOf("band").forGetter(DistillationFraction::band),
            Identifier.CODEC.fieldOf("fluid").forGetter(DistillationFraction::outputFluid),
            Codec.INT.fieldOf("amount").forGetter(DistillationFraction::amount)
        ).apply(inst, DistillationFraction::new));

        public FluidStack resolve() {
            Fluid fluid = BuiltInRegistries.FLUID.getValue(outputFluid);
            // An id that resolves to null or the empty fluid gives FluidStack.EMPTY rather than a
            // stack of nothing.
            if (fluid == null || fluid == Fluids.EMPTY) return FluidStack.EMPTY;
            return new FluidStack(fluid, amount);
        }
    }

    /**
     * min_steam_pressure_x10 and fractions are required; a value of 60 stands for 6.0. A missing
     * process_time_ticks becomes 80, not the 180 shown in the class comment.
     */
    public static final Codec<DistillationRecipe> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        SizedFluidIngredient.CODEC.fieldOf("fluid_input") .forGetter(DistillationRecipe::fluidInput),
        Codec.INT.fieldOf("min_steam_pressure_x10")      .forGetter(DistillationRecipe::minSteamPressureX10),
        DistillationFraction.CODEC.listOf().fieldOf("fractions") .forGetter(DistillationRecipe::fractions),
        Codec.INT.optionalFieldOf("process_time_ticks", 80).forGetter(DistillationRecipe::processTimeTicks)
    ).apply(inst, DistillationRecipe::new));

    public static Map<Identifier, DistillationRecipe> all() {
        return Collections.unmodifiableMap(LOADER.byKey);
    }

    /** Returns the fraction matching the requested band, or null if no fraction in that band exists. */
    @Nullable
    public DistillationFraction fractionForBand(Band band) {
        // The first fraction in list order whose band matches wins, so any later fraction with the
        // same band is never returned.
        for (var f : fractions) if (f.band() == band) return f;
        return null;
    }

    // ------------------------------------------------------------------ //

    public static final Loader LOADER = new Loader();

    public static final class Loader extends SimpleJsonResourceReloadListener<DistillationRecipe> {

        final Map<Identifier, DistillationRecipe> byKey = new HashMap<>();

        Loader() {
            // Maps data/<namespace>/distillation_recipe/<path>.json to the key <namespace>:<path>.
            super(CODEC, FileToIdConverter.json("distillation_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, DistillationRecipe> loaded,
                              ResourceManager manager,
                              ProfilerFiller profiler) {
            // Clearing first means recipes from removed files disappear on reload.
            byKey.clear();
            for (var e : loaded.entrySet()) {
                // Stored as decoded: fluid ids, amounts and the spread of bands are not checked.
                byKey.put(e.getKey(), e.getValue());
            }
            Sylenix.LOGGER.info("Loaded {} distillation recipe(s)", byKey.size());
        }
    }
}
