package com.sylenix.npc.profession.cook;

import com.sylenix.Sylenix;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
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
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * A meal recipe: a set of item ingredients and the item it produces. Inputs are
 * {@link SizedIngredient}s, so each may ask for more than one of an item.
 *
 * <p>Loaded from JSON under the {@code meal_recipe} data directory.
 */
public record MealRecipe(List<SizedIngredient> inputs, ItemOutput output) {
    /** What a meal recipe produces. */
    public record ItemOutput(Identifier id, int count) {
        /**
         * A recipe file that leaves out "count" produces one item.
         */
        public static final Codec<ItemOutput> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(ItemOutput::id),
                Codec.INT.optionalFieldOf("count", 1).forGetter(ItemOutput::count)
        ).apply(i, ItemOutput::new));

        /** Resolves the output to an {@link ItemStack} via the registry, or {@link ItemStack#EMPTY} if the id is unknown. */
        public ItemStack resolve() {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            // Guarding both null and air means an unknown id yields no output, never a stack of
            // air.
            if (item == null || item == Items.AIR) return ItemStack.EMPTY;
            return new ItemStack(item, count);
        }
    }

    public static final Codec<MealRecipe> CODEC = RecordCodecBuilder.create(i -> i.group(
            SizedIngredient.NESTED_CODEC.listOf().fieldOf("inputs").forGetter(MealRecipe::inputs),
            ItemOutput.CODEC.fieldOf("output").forGetter(MealRecipe::output)
    ).apply(i, MealRecipe::new));

    public static final Identifier LISTENER_ID = Identifier.fromNamespaceAndPath("sylenix", "meal_recipe");
    public static final Loader LOADER = new Loader();

    /**
     * Returns whether the given container holds enough of every ingredient. This
     * is a pure query - it does not consume anything.
     */
    public boolean matches(Container container) {
        // Requirements draw from the slots in the same order consume does, so items counted for
        // one input are not counted again for another input that accepts the same item.
        int[] left = new int[container.getContainerSize()];
        for (int s = 0; s < left.length; s++) left[s] = container.getItem(s).getCount();
        for (SizedIngredient req : inputs) {
            int remaining = req.count();
            for (int s = 0; s < left.length && remaining > 0; s++) {
                ItemStack stack = container.getItem(s);
                // Counts add up across slots, so 3 in one slot and 2 in another satisfy a count of
                // 5.
                if (left[s] > 0 && !stack.isEmpty() && req.ingredient().test(stack)) {
                    int take = Math.min(remaining, left[s]);
                    left[s] -= take;
                    remaining -= take;
                }
            }
            if (remaining > 0) return false;
        }
        return true;
    }

    /**
     * Consumes this recipe's ingredients from {@code container}. Callers should
     * first verify {@link #matches(Container)}.
     */
    public void consume(Container container) {
        // Takes from the earliest matching slots first and stops at the required count. Without a
        // prior match check it takes whatever is there, leaving a partial consumption.
        for (SizedIngredient req : inputs) {
            int remaining = req.count();
            for (int s = 0; s < container.getContainerSize() && remaining > 0; s++) {
                ItemStack stack = container.getItem(s);
                if (!stack.isEmpty() && req.ingredient().test(stack)) {
                    int take = Math.min(remaining, stack.getCount());
                    stack.shrink(take);
                    // The emptied slot is set back explicitly so the container sees it cleared.
                    if (stack.isEmpty()) container.setItem(s, ItemStack.EMPTY);
                    remaining -= take;
                }
            }
        }
    }

    /** Listener that loads and indexes {@link MealRecipe}s from JSON data. */
    public static final class Loader extends SimpleJsonResourceReloadListener<MealRecipe> {
        /**
         * Keyed by the id taken from each JSON file's path. Rebuilt on every reload.
         */
        private final Map<Identifier, MealRecipe> byKey = new HashMap<>();

        Loader() {
            // Reads every JSON file under the meal_recipe data directory through this record's
            // codec.
            super(CODEC, FileToIdConverter.json("meal_recipe"));
        }

        @Override
        protected void apply(Map<Identifier, MealRecipe> loaded, ResourceManager mgr, ProfilerFiller prof) {
            // Cleared first so recipes dropped from the data no longer match after a reload.
            byKey.clear();
            byKey.putAll(loaded);
            Sylenix.LOGGER.info("Loaded {} meal recipe(s)", byKey.size());
        }

        /** Returns the first registered recipe matching the given container. */
        public Optional<MealRecipe> firstMatch(Container container) {
            // HashMap iteration order is unspecified, so when several recipes match, which one
            // wins is not defined.
            for (MealRecipe r : byKey.values()) {
                if (r.matches(container)) return Optional.of(r);
            }
            return Optional.empty();
        }

        /** Returns a copy of every loaded recipe. */
        public List<MealRecipe> all() { return new ArrayList<>(byKey.values()); }
    }
}
