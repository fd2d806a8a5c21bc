/*
 * Describes canning recipes read from JSON under canning_recipe, each taking three item
 * ingredients and producing one item, and keeps the current set in a static map that each resource
 * reload replaces. food, sugar, can_blank and output are mandatory keys, so a file lacking any of
 * them does not decode, while process_time_ticks defaults to 100. The output stays an id and count
 * until output() looks it up in the item registry.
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
 * A canning recipe: food + sugar + can blank → output item.
 *
 * <p>Inputs use {@link SizedIngredient} so recipe JSON can reference
 * tagged items.
 */
public record CanningRecipe(
        SizedIngredient food,
        SizedIngredient sugar,
        SizedIngredient canBlank,
        ItemOutput outputDef,
        int processTimeTicks
) {
    public static final Identifier LISTENER_ID = Identifier.parse("sylenix:canning_recipes");

    /**
     * Same shape as the other recipes' output records: a registry id plus a count that defaults to
     * 1.
     */
    public record ItemOutput(Identifier id, int count) {
        public static final Codec<ItemOutput> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(ItemOutput::id),
                Codec.INT.optionalFieldOf("count", 1).forGetter(ItemOutput::count)
        ).apply(i, ItemOutput::new));

        /**
         * A null lookup or air gives ItemStack.EMPTY; any other item gives a new stack of count
         * items.
         */
        public ItemStack resolve() {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (item == null || item == Items.AIR) return ItemStack.EMPTY;
            return new ItemStack(item, count);
        }
    }

    /**
     * Resolves on each call rather than caching the stack.
     */
    public ItemStack output() {
        return outputDef.resolve();
    }

    public static final Codec<CanningRecipe> CODEC = RecordCodecBuilder.create(i -> i.group(
            SizedIngredient.NESTED_CODEC.fieldOf("food").forGetter(CanningRecipe::food),
            SizedIngredient.NESTED_CODEC.fieldOf("sugar").forGetter(CanningRecipe::sugar),
            SizedIngredient.NESTED_CODEC.fieldOf("can_blank").forGetter(CanningRecipe::canBlank),
            ItemOutput.CODEC.fieldOf("output").forGetter(CanningRecipe::outputDef),
            Codec.INT.optionalFieldOf("process_time_ticks", 100).forGetter(CanningRecipe::processTimeTicks)
    ).apply(i, CanningRecipe::new));

    public static final Loader LOADER = new Loader();

    public static Map<Identifier, CanningRecipe> all() {
        return Collections.unmodifiableMap(LOADER.byKey);
    }

    /**
     * Listener over canning_recipe files; its apply swaps the contents of byKey, which all()
     * exposes read-only.
     */
    public static final class Loader extends SimpleJsonResourceReloadListener<CanningRecipe> {
        final Map<Identifier, CanningRecipe> byKey = new HashMap<>();

        Loader() {
            super(CODEC, FileToIdConverter.json("canning_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, CanningRecipe> loaded, ResourceManager manager, ProfilerFiller profiler) {
            // Clearing before refilling makes each reload replace the recipe set rather than add
            // to it.
            byKey.clear();
            for (var entry : loaded.entrySet()) {
                byKey.put(entry.getKey(), entry.getValue());
            }
            Sylenix.LOGGER.info("Loaded {} canning recipe(s)", byKey.size());
        }
    }
}
