/*
 * Describes Ironworks Mk1 recipes decoded from JSON files under ironworks_mk1_recipe. Each recipe
 * holds a list of sized item inputs, an item output, an optional byproduct, a process time, and
 * per-tick air and water rates. The output and byproduct reuse ChemistryBenchRecipe.ItemOutput and
 * its codec. The Loader clears its map on each reload and stores every decoded recipe under its
 * file identifier without validation, and all() returns a read-only live view.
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

/**
 * Ironworks (Mk1) multi-fluid charge recipe — loaded from
 * {@code data/<namespace>/ironworks_mk1_recipe/<name>.json}.
 *
 * <p>It combines an item charge, air, and process water into one output plus
 * optional byproduct.
 */
public record IronworksMk1Recipe(
    List<SizedIngredient> itemInputs,
    ChemistryBenchRecipe.ItemOutput itemOutput,
    Optional<ChemistryBenchRecipe.ItemOutput> byproduct,
    int processTimeTicks,
    int airMbPerTick,
    int waterMbPerTick
) {

    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:ironworks_mk1_recipes");

    /**
     * item_inputs and item_output are required, and an empty inputs list still decodes. A missing
     * byproduct decodes as Optional.empty(). The defaults are 320 ticks, 4 mB of air per tick and
     * 1 mB of water per tick.
     */
    public static final Codec<IronworksMk1Recipe> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        SizedIngredient.NESTED_CODEC.listOf().fieldOf("item_inputs").forGetter(IronworksMk1Recipe::itemInputs),
        ChemistryBenchRecipe.ItemOutput.CODEC.fieldOf("item_output").forGetter(IronworksMk1Recipe::itemOutput),
        ChemistryBenchRecipe.ItemOutput.CODEC.optionalFieldOf("byproduct").forGetter(IronworksMk1Recipe::byproduct),
        Codec.INT.optionalFieldOf("process_time_ticks", 320).forGetter(IronworksMk1Recipe::processTimeTicks),
        Codec.INT.optionalFieldOf("air_mb_per_tick", 4).forGetter(IronworksMk1Recipe::airMbPerTick),
        Codec.INT.optionalFieldOf("water_mb_per_tick", 1).forGetter(IronworksMk1Recipe::waterMbPerTick)
    ).apply(inst, IronworksMk1Recipe::new));

    public static Map<Identifier, IronworksMk1Recipe> all() {
        return Collections.unmodifiableMap(LOADER.byKey);
    }

    public static final Loader LOADER = new Loader();

    public static final class Loader extends SimpleJsonResourceReloadListener<IronworksMk1Recipe> {

        final Map<Identifier, IronworksMk1Recipe> byKey = new HashMap<>();

        Loader() {
            // Maps data/<namespace>/ironworks_mk1_recipe/<path>.json to the key
            // <namespace>:<path>.
            super(CODEC, FileToIdConverter.json("ironworks_mk1_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, IronworksMk1Recipe> loaded,
                              ResourceManager manager,
                              ProfilerFiller profiler) {
            // Clearing first means recipes from removed files do not survive the reload.
            byKey.clear();
            for (var e : loaded.entrySet()) {
                // Entries are stored exactly as decoded, with no check on output ids or rates.
                byKey.put(e.getKey(), e.getValue());
            }
            Sylenix.LOGGER.info("Loaded {} ironworks Mk1 recipe(s)", byKey.size());
        }
    }
}
