/*
 * Holds curing recipes decoded directly from JSON files under curing_recipe, each with a sized
 * meat ingredient, a sized salt ingredient, an output id with count, and a process time. On each
 * reload the Loader clears its map and stores every decoded recipe under its file identifier,
 * without further validation. The output stays an identifier until output() resolves it through
 * the item registry, and all() exposes a read-only live view of the map.
 */
package com.sylenix.tier.t2_steam.recipe;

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
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Curing recipe, loaded from {@code curing_recipe} data files — meat + salt → cured output.
 */
public record CuringRecipe(SizedIngredient meat, SizedIngredient salt, ItemOutput outputDef, int processTimeTicks) {

    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:curing_recipes");

    public record ItemOutput(Identifier id, int count) {
        /**
         * A missing count becomes 1.
         */
        public static final Codec<ItemOutput> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Identifier.CODEC.fieldOf("id").forGetter(ItemOutput::id),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemOutput::count)
        ).apply(inst, ItemOutput::new));

        public ItemStack resolve() {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            // An id that resolves to null or air gives an empty stack, which is also how an
            // unknown id shows up, since the loader does not check ids.
            if (item == null || item == Items.AIR) return ItemStack.EMPTY;
            return new ItemStack(item, count);
        }
    }

    public ItemStack output() {
        return outputDef.resolve();
    }

    /**
     * Meat and salt use the nested form {"ingredient": ..., "count": n}. A missing
     * process_time_ticks becomes 6000.
     */
    public static final Codec<CuringRecipe> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        SizedIngredient.NESTED_CODEC.fieldOf("meat").forGetter(CuringRecipe::meat),
        SizedIngredient.NESTED_CODEC.fieldOf("salt").forGetter(CuringRecipe::salt),
        ItemOutput.CODEC.fieldOf("output").forGetter(CuringRecipe::outputDef),
        Codec.INT.optionalFieldOf("process_time_ticks", 6000).forGetter(CuringRecipe::processTimeTicks)
    ).apply(inst, CuringRecipe::new));

    public static Map<Identifier, CuringRecipe> all() {
        return Collections.unmodifiableMap(LOADER.byKey);
    }

    public static final Loader LOADER = new Loader();

    public static final class Loader extends SimpleJsonResourceReloadListener<CuringRecipe> {

        final Map<Identifier, CuringRecipe> byKey = new HashMap<>();

        Loader() {
            super(CODEC, FileToIdConverter.json("curing_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, CuringRecipe> loaded,
                              ResourceManager manager,
                              ProfilerFiller profiler) {
            // Clearing first means recipes from removed files disappear on reload.
            byKey.clear();
            for (var e : loaded.entrySet()) {
                // Entries are stored exactly as decoded, with no validation of the output id or
                // the counts.
                byKey.put(e.getKey(), e.getValue());
            }
            Sylenix.LOGGER.info("Loaded {} curing recipe(s)", byKey.size());
        }
    }
}
